package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;
import com.shop.model.BaseData;

import java.util.List;

/**
 * Gson target for artwork lists in two shapes: "art_list" fills goods with auction-style
 * GoodsModel entries, and "artList" fills goods2 with GoodsModel2 entries that carry a numeric
 * price and type. Either list stays null when its key is missing.
 */
public class GoodsResult extends BaseData {

    @SerializedName("art_list")
    public List<GoodsModel> goods;
    @SerializedName("artList")
    public List<GoodsModel2> goods2;

    /**
     * Its image comes from "imgPathInfo", unlike GoodsModel, which reads "img_path"; counts such
     * as loveNum stay strings while price is parsed as a float.
     */
    public static class GoodsModel2 {
        public String id;
        public String title;
        @SerializedName("shop_id")
        public String shopId;
        @SerializedName("artist_name")
        public String artistName;
        @SerializedName("imgPathInfo")
        public ImageModel imgInfo;
        @SerializedName("artist_avatar")
        public ImageModel artistAvatar;
        public String standard;
        @SerializedName("love_num")
        public String loveNum;
        public String material;
        @SerializedName("produce_time")
        public String productionYear;
        public int type;
        public float price;
    }

    public static class GoodsModel {
        public String id;
        public String title;
        @SerializedName("shop_id")
        public String shopId;
        /**
         * Auction count and price are strings, not numbers, so callers must parse them before
         * comparing.
         */
        @SerializedName("auction_nums")
        public String auctionNum;
        @SerializedName("auction_price")
        public String auctionPrice;
        @SerializedName("artist_name")
        public String artistName;
        @SerializedName("create_time")
        public String createTime;
        @SerializedName("time_limit")
        public String timeLimit;
        @SerializedName("img_path")
        public ImageModel imgInfo;
        @SerializedName("artist_avatar")
        public ImageModel artistAvatar;
        public String standard;
        @SerializedName("love_num")
        public String loveNum;
        public String material;
        @SerializedName("produce_time")
        public String productionYear;
        /**
         * Unannotated, so it is filled only from a key spelled "countTime".
         */
        public String countTime;
    }
}
