/*
 * Gson-mapped page of fans. The paging counters come from BaseData, and the "fans_list" array
 * fills a list of nested Fans entries.
 */
package com.shop.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;

import java.util.ArrayList;

public class FansResult extends BaseData {
    @SerializedName("fans_list")
    public ArrayList<Fans> fans;

    public static class Fans {
        @SerializedName("fans_id")
        public String fansId;

        public String name;
        public String mobile;

        @SerializedName("img_path")
        public ImageModel imgInfo;

        @SerializedName("shop_id")
        public String shopId;
    }
}
