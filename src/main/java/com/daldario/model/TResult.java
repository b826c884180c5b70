package com.daldario.model;

/**
 * What the photo picker hands back.
 */
public class TResult {
    /**
     * TakePhoto always sets it; compressPath may still be null.
     */
    public TImage tImage;

    public TResult(TImage tImage) {
        this.tImage = tImage;
    }
}
