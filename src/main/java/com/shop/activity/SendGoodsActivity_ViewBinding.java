/*
 * Connects SendGoodsActivity to its layout. It stores the courier label and tracking number field
 * in the activity, and routes clicks on the courier row to choseExpress and on the send button to
 * confirmSend. unbind clears those fields and detaches both listeners, and may run only once.
 */
package com.shop.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shop.R;

public class SendGoodsActivity_ViewBinding implements Unbinder {
    public SendGoodsActivity target;
    public View expressView;
    public View confirmSendView;

    @UiThread
    public SendGoodsActivity_ViewBinding(SendGoodsActivity target, View source) {
        this.target = target;

        target.tvExpress = Utils.findRequiredViewAsType(source, R.id.tv_express, "field 'tvExpress'", AppCompatTextView.class);
        target.etExpressNo = Utils.findRequiredViewAsType(source, R.id.et_express_no, "field 'etExpressNo'", AppCompatEditText.class);
        View layout_express = Utils.findRequiredView(source, R.id.layout_express, "method 'choseExpress'");
        expressView = layout_express;
        // Debounced, so a quick double tap does not open the courier list twice.
        layout_express.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choseExpress();
            }
        });

        View confirm_send = Utils.findRequiredView(source, R.id.btn_confirm_send, "method 'confirmSend'");
        confirmSendView = confirm_send;
        // The debounce drops a repeat tap that follows at once, so confirmSend is not started
        // twice by a double tap.
        confirm_send.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmSend();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SendGoodsActivity target = this.target;
        // A second unbind finds target null and throws rather than clearing again.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvExpress = null;
        target.etExpressNo = null;
        expressView.setOnClickListener(null);
        expressView = null;
        confirmSendView.setOnClickListener(null);
        confirmSendView = null;
    }
}
