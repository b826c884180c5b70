/*
 * ButterKnife-style binding that wires ArtDetailActivity's order button to placeOrder through a
 * debouncing click listener, on top of the bindings that BaseArtActivity_ViewBinding sets up.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

public class ArtDetailActivity_ViewBinding extends BaseArtActivity_ViewBinding {
  public ArtDetailActivity target;

  public View placeOrderView;

  @UiThread
  public ArtDetailActivity_ViewBinding(final ArtDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with this description if the layout has no btn_place_order view.
    view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
    placeOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.placeOrder();
      }
    });
  }

  @Override
  public void unbind() {
    ArtDetailActivity target = this.target;
    // target is cleared first, so a second unbind throws. The click listener is removed before the
    // base class unbinds its own views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    placeOrderView.setOnClickListener(null);
    placeOrderView = null;

    super.unbind();
  }
}
