/*
 * Plain holder of public string fields for a charge: the channel and order info, plus prepay,
 * signing, return, result and error-code fields.
 */
package com.payment.model;

public class Charge {

    public String channel;
    public String orderInfo;

    public String prepayId;
    public String partnerId;
    public String appId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String returnCode;
    public String returnMsg;
    public String resultCode;
    public String errCode;
    public String errCodeDes;
}
