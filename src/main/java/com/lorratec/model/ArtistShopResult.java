/*
 * Gson target listing shops with their artworks; it reads the same "artistList" key as
 * ArtistResult but maps each entry to ArtistShop.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;
import com.shop.model.ArtModel;
import com.shop.model.BaseData;

import java.util.List;

public class ArtistShopResult extends BaseData {

    @SerializedName("artistList")
    public List<ArtistShop> shops;

    public static class ArtistShop {
        public String id;
        @SerializedName("shop_title")
        public String shopName;
        @SerializedName("shop_id")
        public String shopId;
        @SerializedName("imgPathInfo")
        public ImageModel artistAvatar;
        public int type;
        /**
         * Has no annotation, so Gson matches the JSON key "artList" exactly.
         */
        public List<ArtModel> artList;
    }
}
