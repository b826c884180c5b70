package com.payment;

/**
 * 支付常量
 */
public interface Constants {

    /**
     * 微信支付常量
     */
    interface Wechat {

    }

    /**
     * 支付宝常量
     */
    interface Alipay {

    }

}
