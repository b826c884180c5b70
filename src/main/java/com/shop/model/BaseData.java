/*
 * Paging counters that the fans, order and artwork list results inherit from the same response
 * object.
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;

public class BaseData {
    // 当前页
    public int page;
    // 每页记录数
    @SerializedName("page_size")
    public int pageSize;
    // 总页数
    @SerializedName("total_page")
    public int totalPage;
    // 总记录数
    public int total;
}
