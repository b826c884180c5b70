/*
 * Mutable holder for the inputs of a charge: channel, notify URL, body, order number and an int
 * total fee. Each setter stores its value and returns the same object, so calls chain, as in new
 * ChargeParams().setOrderNo(n).setTotalFee(100). The fields are public as well, and no value is
 * validated.
 */
package com.payment.model;

public class ChargeParams {
    public String channel;
    public String notifyUrl;
    public String body;
    public String orderNo;
    public int totalFee;

    public String getBody() {
        return body;
    }

    public String getChannel() {
        return channel;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public ChargeParams setBody(String body) {
        this.body = body;
        return this;
    }

    public ChargeParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public ChargeParams setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public ChargeParams setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public ChargeParams setTotalFee(int totalFee) {
        this.totalFee = totalFee;
        return this;
    }
}
