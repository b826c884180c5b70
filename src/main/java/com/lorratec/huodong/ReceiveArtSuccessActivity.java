/*
 * Screen with two buttons: one just closes it, the other opens OrderDetailActivity with the order
 * id this screen was started with and then closes itself.
 */
package com.lorratec.huodong;

import android.os.Bundle;

import com.lorratec.R;
import com.lorratec.activity.OrderDetailActivity;

import org.brisarex.activity.BaseActivity;

public class ReceiveArtSuccessActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.act_receive_art_success;
    }

    @Override
    public void initData() {
        findViewById(R.id.btn_i_know).setOnClickListener(view -> finish());
        findViewById(R.id.btn_go_order).setOnClickListener(view -> {
            Bundle bundle = new Bundle(1);
            // The id is copied from the launching intent; when that extra is missing the bundle
            // carries null.
            bundle.putString("order_id", getIntent().getStringExtra("order_id"));
            openActivity(OrderDetailActivity.class, bundle);
            finish();
        });
    }
}
