/*
 * Binds ActivitiesActivity's swipe-refresh layout and recycler view from the inflated root view
 * onto its fields, which initData then uses. unbind nulls both fields and may only run once per
 * binding.
 */
package com.lorratec.huodong;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ActivitiesActivity_ViewBinding implements Unbinder {
  public ActivitiesActivity target;

  @UiThread
  public ActivitiesActivity_ViewBinding(ActivitiesActivity target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitiesActivity target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
