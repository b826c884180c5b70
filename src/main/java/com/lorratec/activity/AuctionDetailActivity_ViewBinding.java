/*
 * Binds the auction page's own views on top of the shared art bindings. The constructor lets the
 * parent bind first, then finds the limit-time text and wires the order button and the records
 * link to placeOrder and lookRecords. unbind clears these views and then hands on to the parent's
 * unbind.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

public class AuctionDetailActivity_ViewBinding extends BaseArtActivity_ViewBinding {
  public AuctionDetailActivity target;

  /**
   * Kept so unbind can remove the click listener.
   */
  public View placeOrderView;

  public View lookRecordsView;

  @UiThread
  public AuctionDetailActivity_ViewBinding(final AuctionDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvAuctionLimitTime = Utils.findRequiredViewAsType(source, R.id.tv_auction_limit_time, "field 'tvAuctionLimitTime'", AppCompatTextView.class);

    // The parent binding also finds btn_place_order, as btnPlaceOrder; only its click is wired
    // here.
    View view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
    placeOrderView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.placeOrder();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_look_records, "method 'lookRecords'");
    lookRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lookRecords();
      }
    });
  }

  @Override
  public void unbind() {
    AuctionDetailActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAuctionLimitTime = null;

    placeOrderView.setOnClickListener(null);
    placeOrderView = null;
    lookRecordsView.setOnClickListener(null);
    lookRecordsView = null;

    // The parent clears the shared fields last.
    super.unbind();
  }
}
