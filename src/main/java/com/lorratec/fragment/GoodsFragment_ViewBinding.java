/*
 * Binds GoodsFragment's swipe layout, list view and avatar pixel size from the inflated layout,
 * and clears the view references on unbind.
 */
package com.lorratec.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class GoodsFragment_ViewBinding implements Unbinder {
  public GoodsFragment target;

  @UiThread
  public GoodsFragment_ViewBinding(GoodsFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    // Converted to whole pixels from the dimension resource, using the source view's context.
    target.dimen_36dp = source.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_36dp);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsFragment target = this.target;
    // A second unbind throws, since target is nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two view fields are cleared; dimen_36dp keeps its value.
    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
