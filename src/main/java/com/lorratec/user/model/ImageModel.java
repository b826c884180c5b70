package com.lorratec.user.model;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded image: its id, and the urls of its small and full size.
 */
public class ImageModel {
    public String id;
    /**
     * Gson fills these from mini_url and max_url; a missing key leaves null.
     */
    @SerializedName("mini_url")
    public String miniUrl;
    @SerializedName("max_url")
    public String maxUrl;
}
