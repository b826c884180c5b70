/*
 * Binds DealFragment's refresh layout and recycler view from the inflated layout, and fails when
 * an id is missing or has another type. unbind sets both fields and the fragment reference to
 * null; calling it twice throws IllegalStateException.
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

public class DealFragment_ViewBinding implements Unbinder {
  public DealFragment fragment;

  @UiThread
  public DealFragment_ViewBinding(DealFragment fragment, View source) {
    this.fragment = fragment;
    fragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    fragment.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper public void unbind() {
    DealFragment fragment = this.fragment;
    // A cleared fragment reference marks an earlier unbind.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.mSwipeRefreshLayout = null;
    fragment.mSuperRecyclerView = null;
  }
}
