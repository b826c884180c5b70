/*
 * Connects OrderListActivity's two view fields to views found by id under a given root view and
 * later clears them. unbind can run only once, and a second call throws IllegalStateException.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class OrderListActivity_ViewBinding implements Unbinder {
  public OrderListActivity target;

  @UiThread
  public OrderListActivity_ViewBinding(OrderListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is missing or the
    // view has another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
