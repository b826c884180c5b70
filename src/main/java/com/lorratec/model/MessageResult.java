/*
 * Gson target for a message list: each Message holds header fields plus a nested MessageData
 * describing the linked artwork or order.
 */
package com.lorratec.model;

import com.google.gson.annotations.SerializedName;
import com.lorratec.user.model.ImageModel;
import com.shop.model.BaseData;

import java.util.ArrayList;

public class MessageResult extends BaseData {

    @SerializedName("message_list")
    public ArrayList<Message> messageList;

    public static class Message {
        /**
         * Parsed as a long rather than a string.
         */
        @SerializedName("create_time")
        public long createTime;
        @SerializedName("message_id")
        public String id;
        /**
         * The text kept as title comes from "message_body".
         */
        @SerializedName("message_body")
        public String title;
        /**
         * Message kind from "message_type"; MessageData has its own separate type read from
         * "type".
         */
        @SerializedName("message_type")
        public int type;
        @SerializedName("message_data")
        public MessageData data;
        @SerializedName("default_avatar")
        public ImageModel avatar;
    }

    public static class MessageData {
        @SerializedName("art_id")
        public String artId;
        public String material;
        public String standard;
        @SerializedName("img_path")
        public ImageModel imgInfo;
        @SerializedName("artist_name")
        public String artistName;
        @SerializedName("produce_time")
        public String productionYear;
        public String title;
        /**
         * Either id stays null when its key is absent.
         */
        @SerializedName("order_id")
        public String orderId;
        public int type;
    }
}
