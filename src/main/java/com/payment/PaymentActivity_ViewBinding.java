/*
 * Adds the payment-time label to the base binding. The constructor binds the base views through
 * super first, then tv_pay_time. unbind clears tvPayTime before letting the base class clear the
 * rest, and a repeated call throws.
 */
package com.payment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.Utils;

public class PaymentActivity_ViewBinding extends BasePayActivity_ViewBinding {
    public PaymentActivity target;

    @UiThread
    public PaymentActivity_ViewBinding(PaymentActivity target, View source) {
        super(target, source);
        this.target = target;

        target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tvPayTime'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        PaymentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPayTime = null;

        // Runs after this class clears its own target, and the base class checks its own separate
        // target field.
        super.unbind();
    }
}
