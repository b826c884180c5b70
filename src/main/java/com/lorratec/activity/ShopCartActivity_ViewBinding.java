/*
 * Binds ShopCartActivity's views. The constructor looks up the section layout, price text and pay
 * button in source by id, casts them and assigns them to the activity's fields. It also wires the
 * pay button to goPay through a debouncing click listener. The Utils lookups throw if a view is
 * missing or has the wrong type. unbind clears the fields and the listener and may run only once.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout;

public class ShopCartActivity_ViewBinding implements Unbinder {
  public ShopCartActivity target;

  public View goPayView;

  @UiThread
  public ShopCartActivity_ViewBinding(ShopCartActivity activity, View source) {
    target = activity;
    activity.mSectionLayout = Utils.findRequiredViewAsType(source, R.id.section_layout, "field 'mSectionLayout'", QMUIStickySectionLayout.class);
    activity.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", AppCompatTextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_goto_pay, "field 'btnGoPay' and method 'goPay'");
    activity.btnGoPay = Utils.castView(view, R.id.btn_goto_pay, "field 'btnGoPay'", QMUIButton.class);
    // The view is kept so unbind can detach the click listener later.
    goPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.goPay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopCartActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSectionLayout = null;
    target.tvOrderPrice = null;
    target.btnGoPay = null;

    goPayView.setOnClickListener(null);
    goPayView = null;
  }
}
