/*
 * Gson target for one bid record; price, state and creation time are all kept as strings.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;

public class AuctionModel {
    @SerializedName("user_mobile")
    public String mobile;
    @SerializedName("detail_state")
    public String state;
    @SerializedName("auction_price")
    public String price;
    @SerializedName("create_time")
    public String createTime;
}
