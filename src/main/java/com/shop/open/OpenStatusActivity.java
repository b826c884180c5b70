/*
 * Shows a status layout whose btn_know button, wired in initData, finishes the activity when
 * tapped.
 */
package com.shop.open;

import android.view.View;

import com.shop.R;

import org.brisarex.activity.BaseActivity;

public class OpenStatusActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.act_open_status;
    }

    @Override
    public void initData() {
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OpenStatusActivity.this.finish();
            }
        });
    }
}
