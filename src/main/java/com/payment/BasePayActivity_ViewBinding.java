/*
 * Connects a BasePayActivity to the views under a given root view. The constructor finds the price
 * label, the two payment radio buttons and the pay button, and stores them in the activity's
 * fields. It then attaches debounced click listeners: one calls pay(), and the two payment rows
 * call changePayWay(). The three clickable views are also kept here so that unbind() can remove
 * their listeners. unbind() works once per instance: it clears the fields and listeners, and any
 * later call throws.
 */
package com.payment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUIButton;

public class BasePayActivity_ViewBinding implements Unbinder {
    public BasePayActivity target;

    /**
     * Kept only so unbind() can detach the listener that calls target.pay(); the other two view
     * fields serve the same purpose for their rows.
     */
    public View viewBtnPay;

    public View viewLayoutWechatPay;

    public View viewLayoutAlipay;

    @UiThread
    public BasePayActivity_ViewBinding(final BasePayActivity target, View source) {
        this.target = target;

        target.tvPayPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tvPayPrice'", AppCompatTextView.class);
        target.cbWebchatPay = Utils.findRequiredViewAsType(source, R.id.cb_webchat_pay, "field 'cbWebchatPay'", AppCompatRadioButton.class);
        target.cbAlipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'cbAlipay'", AppCompatRadioButton.class);
        View view;
        // findRequiredView throws if btn_pay is absent, and the description names both the field
        // and the method that needed it, so the error points at the right binding.
        view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'pay'");
        target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", QMUIButton.class);
        viewBtnPay = view;
        // DebouncingOnClickListener ignores clicks that arrive right after one it has just
        // handled, so a double tap does not start two payments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pay();
            }
        });
        // Both payment rows go to the same changePayWay handler, which receives the clicked row as
        // its argument.
        view = Utils.findRequiredView(source, R.id.layout_wechat_pay, "method 'changePayWay'");
        viewLayoutWechatPay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePayWay(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_alipay, "method 'changePayWay'");
        viewLayoutAlipay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePayWay(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BasePayActivity target = this.target;
        // A null target means unbind() already ran, so a second call fails with a clear message
        // instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPayPrice = null;
        target.cbWebchatPay = null;
        target.cbAlipay = null;
        target.btnPay = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer reference it.
        viewBtnPay.setOnClickListener(null);
        viewBtnPay = null;
        viewLayoutWechatPay.setOnClickListener(null);
        viewLayoutWechatPay = null;
        viewLayoutAlipay.setOnClickListener(null);
        viewLayoutAlipay = null;
    }
}
