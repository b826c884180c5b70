/*
 * Gson target for a list of saved goods; the list has no annotation, so it is read from the key
 * "collectionList", and each entry renames the goods_* keys.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;
import com.shop.model.BaseData;
import com.shop.model.ShareInfo;

import java.util.ArrayList;

public class CollectionResult extends BaseData {

    public ArrayList<Collection> collectionList;

    public static class Collection {
        public String id;
        @SerializedName("goods_id")
        public String artId;
        @SerializedName("goods_name")
        public String artName;
        @SerializedName("artist_name")
        public String artistName;
        @SerializedName("shop_id")
        public String shopId;
        @SerializedName("imgPathInfo")
        public ImageModel imgInfo;
        @SerializedName("goods_price")
        public String price;
        @SerializedName("goods_type")
        public int artType;
        /**
         * Read from "status" as a number, while displayStatus holds the text label from
         * "goods_status_name".
         */
        public int status;
        @SerializedName("goods_status_name")
        public String displayStatus;
        public String time;
        /**
         * Sharing data arrives under the key "share" here.
         */
        @SerializedName("share")
        public ShareInfo shareInfo;
    }
}
