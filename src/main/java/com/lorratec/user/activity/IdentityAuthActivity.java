/*
 * Supplies the identity-authentication layout to the TakePhotoActivity base, and leaves data setup
 * and every photo result callback (success, failure and cancel) with empty bodies.
 */
package com.lorratec.user.activity;

import com.lorratec.user.R;
import com.daldario.TakePhotoActivity;
import com.daldario.model.TResult;

public class IdentityAuthActivity extends TakePhotoActivity {
    @Override
    public int getLayoutId() {
        return R.layout.act_auth_identity;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onTakeSuccess(TResult result) {

    }

    @Override
    public void onTakeFail(TResult result, String msg) {

    }

    @Override
    public void onTakeCancel() {

    }
}
