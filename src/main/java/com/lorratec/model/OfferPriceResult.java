/*
 * Gson target for a list of bids; it reads the same keys as AuctionModel but parses state as an
 * int and creation time as a long.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.shop.model.BaseData;

import java.util.ArrayList;

public class OfferPriceResult extends BaseData {

    @SerializedName("offer_list")
    public ArrayList<OfferPrice> offerList;

    public static class OfferPrice {
        @SerializedName("user_mobile")
        public String mobile;
        @SerializedName("auction_price")
        public String price;
        @SerializedName("detail_state")
        public int state;
        @SerializedName("create_time")
        public long time;
    }
}
