/*
 * Looks up the order detail screen's recycler, footer container and three footer buttons by
 * resource id and stores them in the activity's public fields, then sets them back to null on
 * unbind.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class OrderDetailActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    public OrderDetailActivity target;

    /**
     * Each required lookup throws, naming the field, when the view is missing from source or has
     * the wrong type.
     */
    @UiThread
    public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
        this.target = target;

        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.layout_order_footer = Utils.findRequiredView(source, R.id.layout_order_footer, "field 'layout_order_footer'");
        target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLeft'", QMUIRoundButton.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", QMUIRoundButton.class);
        target.btnRemind = Utils.findRequiredViewAsType(source, R.id.btn_remind, "field 'btnRemind'", QMUIRoundButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        OrderDetailActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSuperRecyclerView = null;
        target.layout_order_footer = null;
        target.btnLeft = null;
        target.btnRight = null;
        target.btnRemind = null;
    }
}
