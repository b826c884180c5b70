/*
 * Gson target for one shop's group of cart entries; goodsNum stays a string, and goodsList is read
 * from the unannotated key "goodsList".
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;

import java.util.List;

public class ShopCart {
    @SerializedName("shop_id")
    public String shopId;
    @SerializedName("shop_name")
    public String shopName;
    @SerializedName("goods_num")
    public String goodsNum;

    public List<Cart> goodsList;

    public static class Cart {

        /**
         * The alternate names let Gson fill id, goodsName and goodsPrice from either spelling, so
         * payloads naming them differently share this class.
         */
        @SerializedName(value = "id", alternate = "cart_id")
        public String id;
        @SerializedName("goods_id")
        public String goodsId;
        @SerializedName(value = "goods_name", alternate = "title")
        public String goodsName;
        @SerializedName(value = "goods_price", alternate = "price")
        public float goodsPrice;
        @SerializedName("artist_name")
        public String artistName;
        public String time;
        /**
         * Unannotated, so it is read from "isChecked" and is false when that key is absent.
         */
        public boolean isChecked;
        @SerializedName("imgPathInfo")
        public ImageModel imgInfo;
    }
}
