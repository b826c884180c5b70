/*
 * Binds the list fragment's swipe layout and recycler view by id and stores the 48dp dimension in
 * pixels; unbind clears only the two views.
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

public class AroundListFragment_ViewBinding implements Unbinder {
  public AroundListFragment target;

  @UiThread
  public AroundListFragment_ViewBinding(AroundListFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    // The size is read from the source view's resources; unbind leaves it in place because it
    // holds no view.
    target.dimen_48dp = source.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
  }

  @Override
  @CallSuper
  public void unbind() {
    AroundListFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
