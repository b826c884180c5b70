/*
 * Gson target for an artist list response carrying either of two lists under different keys; a
 * list whose key is absent stays null.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;
import com.shop.model.BaseData;
import com.shop.model.ShareInfo;

import java.util.List;

public class ArtistResult extends BaseData {
    @SerializedName("artistList")
    public List<Artist> artists;
    @SerializedName("fans_list")
    public List<Artist2> artists2;

    public static class Artist {
        public String id;
        public String name;
        @SerializedName("art_num")
        public int artNum;
        @SerializedName("shop_id")
        public String shopId;
        @SerializedName("imgPathInfo")
        public ImageModel artistAvatar;
    }

    /**
     * Its artNum and artistAvatar hide the inherited fields, so "art_nums" and "img_path" fill
     * these, while "art_num" and "imgPathInfo" still fill the Artist copies seen through an Artist
     * reference.
     */
    public static class Artist2 extends Artist{
        public String title;
        @SerializedName("art_nums")
        public int artNum;
        @SerializedName("img_path")
        public ImageModel artistAvatar;
        @SerializedName("share_info")
        public ShareInfo shareInfo;
    }
}
