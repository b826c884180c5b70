/*
 * The constructor looks up required views in source, so a layout missing any of these ids fails at
 * bind time, and it stores them into the target's fields. The two toggles get debounced clicks
 * that call toggleFocus and toggleCollection. unbind nulls those fields and listeners and can run
 * only once. Subclass bindings bind after this constructor and clear their own views before
 * calling it.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

/**
 * Binds the views both art pages share: the order button, and the follow and collect toggles
 * with their clicks.
 */
public class BaseArtActivity_ViewBinding implements Unbinder {
  public BaseArtActivity target;

  /**
   * The raw views are kept so unbind can remove their listeners.
   */
  public View focusView;

  public View collectionView;

  @UiThread
  public BaseArtActivity_ViewBinding(final BaseArtActivity target, View source) {
    this.target = target;

    // Only the field is set here; subclass bindings such as the auction page's handle this
    // button's click.
    target.btnPlaceOrder = Utils.findRequiredViewAsType(source, R.id.btn_place_order, "field 'btnPlaceOrder'", AppCompatButton.class);

    View view = Utils.findRequiredView(source, R.id.tv_focus, "field 'tvFocus' and method 'toggleFocus'");
    // castView checks that the found view is an AppCompatTextView before storing it.
    target.tvFocus = Utils.castView(view, R.id.tv_focus, "field 'tvFocus'", AppCompatTextView.class);
    focusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleFocus();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_collection, "field 'tvCollection' and method 'toggleCollection'");
    target.tvCollection = Utils.castView(view, R.id.tv_collection, "field 'tvCollection'", AppCompatTextView.class);
    collectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleCollection();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseArtActivity target = this.target;
    // A second call throws, so unbind must run once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPlaceOrder = null;
    target.tvFocus = null;
    target.tvCollection = null;

    // Removing the listeners drops their reference to the target.
    focusView.setOnClickListener(null);
    focusView = null;
    collectionView.setOnClickListener(null);
    collectionView = null;
  }
}
