package com.daldario.model;

/**
 * A photo the user took or picked: where it came from and the compressed JPEG file made of it.
 */
public class TImage {
    public String originalPath;
    /**
     * Null until compression succeeds; a failed photo carries only originalPath.
     */
    public String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
