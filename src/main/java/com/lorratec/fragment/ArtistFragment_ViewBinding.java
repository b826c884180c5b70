/*
 * Binds ArtistFragment's three views from the inflated layout by id and type, and fills its colors
 * and pixel sizes from the resources of the view's context. unbind sets the view fields back to
 * null, while the color and size ints stay set. A second unbind throws IllegalStateException.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;

import org.brisarex.widget.MultiSwipeRefreshLayout;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ArtistFragment_ViewBinding implements Unbinder {
  public ArtistFragment fragment;

  @UiThread
  public ArtistFragment_ViewBinding(ArtistFragment fragment, View source) {
    this.fragment = fragment;
    // findRequiredViewAsType fails when the id is missing or the view has another type, and its
    // message names the field.
    fragment.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    fragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", MultiSwipeRefreshLayout.class);
    fragment.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    fragment.colorBlack = ContextCompat.getColor(context, R.color.main_black);
    fragment.colorRed = ContextCompat.getColor(context, R.color.main_red);
    fragment.dimen_56dp = res.getDimensionPixelSize(R.dimen.dimen_56dp);
    fragment.dimen_4dp = res.getDimensionPixelSize(R.dimen.dimen_4dp);
  }

  @Override
  @CallSuper public void unbind() {
    ArtistFragment fragment = this.fragment;
    // The fragment reference is cleared first, so any later unbind fails this check.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.tabs = null;
    fragment.mSwipeRefreshLayout = null;
    fragment.mSuperRecyclerView = null;
  }
}
