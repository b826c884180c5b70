package com.shop.activity;

/**
 * Desc:选择快递公司; the tapped express company goes back to the caller as the "express" extra.
 */
public class ExpressListActivity extends BankListActivity {

    /**
     * Only the four inherited settings change; the screen itself is BankListActivity's.
     */
    public ExpressListActivity() {
        title = "选择快递公司";
        action = "getExpressList";
        listKey = "expressList";
        extra = "express";
    }
}
