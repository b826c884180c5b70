/*
 * Receives WeChat Pay results. It is created with a null app id and passes each incoming intent to
 * `handleIntent`, which calls `onResp` with the answer. Pay answers are passed on to the paying
 * screen with `PayCallback`, and the activity always finishes after an answer.
 */
package com.lorratec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payment.PayCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the answer to a payment; the answer is handed on to the paying
 * screen with PayCallback and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null app id is used because this screen only handles answers and sends no requests.
        api = WXAPIFactory.createWXAPI(this, null);
        // An intent that the SDK cannot handle closes the screen at once, so nothing is left open
        // with no content.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so later `getIntent` calls see it, rather than the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay answers are passed on. `errCode` is sent as a string, the same form
        // `BasePayActivity`'s receiver compares against `ERR_OK` and `ERR_USER_CANCEL`.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayCallback.sendPayResult(this, String.valueOf(resp.errCode), resp.errStr);
        }
        finish();
    }
}
