/*
 * Gson-mapped page of orders, each carrying its status, totals and purchased artworks, on top of
 * the inherited paging counters.
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderResult extends BaseData {

    /**
     * With no annotation, Gson fills this only from the exact key "orderList".
     */
    public ArrayList<OrderModel> orderList;

    public static class OrderModel {

        @SerializedName("order_id")
        public String id;
        /***
         * 订单状态
         */
        public int status;
        /***
         * 状态标签
         */
        @SerializedName("status_desc")
        public String statusDesc;
        @SerializedName("shop_title")
        public String title;
        @SerializedName("goods_num")
        public int goodsNum;
        public float price;

        public String time;

        public ArrayList<ArtModel> goodsList;
    }
}
