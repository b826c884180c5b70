/*
 * Share payload for an artwork; the title is read from "title" or "title1".
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {

    @SerializedName(value = "title", alternate = "title1")
    public String title;
    public String content;
    public String url;
    public String imgUrl;
}
