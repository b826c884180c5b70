/*
 * Gson model of the payment details that fetchPayInfo returns; annotated fields read snake_case
 * JSON names, and the rest match their own field names.
 */
package com.payment.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {
    //  订单号
    @SerializedName("order_code")
    public String orderCode;

    //  订单ID
    @SerializedName("order_id")
    public String orderId;

    public int time;

    public String body;
    //  价格
    public float price;
    public int type;

    //  微信支付成功后回调
    @SerializedName("wechat_app_notify")
    public String wechatNotify;

    //  支付宝支付成功后回调
    @SerializedName("alipay_notify")
    public String alipayNotify;
}
