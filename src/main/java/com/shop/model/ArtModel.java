/*
 * Gson-mapped artwork record, used both in artwork list pages and in the goods of an order.
 * Alternate names let one class read responses that spell the id or image key differently.
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;

public class ArtModel {

    /**
     * On read, either "id" or "art_id" fills this field. On write, it is always emitted as "id".
     */
    @SerializedName(value = "id", alternate = "art_id")
    public String id;
    public String material;
    public String standard;
    public String title;
    public int stock;
    public String price;
    @SerializedName(value = "image_info", alternate = "imgPathInfo")
    public ImageModel imgInfo;

    public int type;
    @SerializedName("share")
    public ShareInfo shareInfo; // 分享的内容
    @SerializedName("auction_info")
    public AuctionInfo auctionInfo; // 拍卖信息
    @SerializedName("artist_name")
    public String artistName; // 画家名称
    @SerializedName("artist_avatar")
    public ImageModel artistAvatar;
    @SerializedName("produce_time")
    public String productionYear;
    @SerializedName("love_num")
    public String loveNum;
    public int status;
}
