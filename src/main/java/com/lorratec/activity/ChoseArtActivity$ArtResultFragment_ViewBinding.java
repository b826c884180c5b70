/*
 * Butter Knife view binding for ArtResultFragment. The constructor finds the swipe refresh layout
 * and the recycler view in the source view and writes them into the fragment's public fields; it
 * throws if either id is missing or has the wrong type. unbind nulls both fields. unbind may run
 * once per binding, because a second call finds target already null and throws.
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

public class ChoseArtActivity$ArtResultFragment_ViewBinding implements Unbinder {
  public ChoseArtActivity.ArtResultFragment target;

  @UiThread
  public ChoseArtActivity$ArtResultFragment_ViewBinding(ChoseArtActivity.ArtResultFragment target,
      View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoseArtActivity.ArtResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
