/*
 * Gson-mapped auction details nested in an artwork record. Every value, times included, stays the
 * raw string received.
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;

public class AuctionInfo {
    // 拍卖价格
    @SerializedName("auction_price")
    public String price;
    // 拍卖次数
    @SerializedName("auction_nums")
    public String nums;
    // 创建时间
    @SerializedName("create_time")
    public String createTime;
    // 拍卖限定时间
    @SerializedName("time_limit")
    public String timeLimit;
    // 倒计时
    public String countTime;
}
