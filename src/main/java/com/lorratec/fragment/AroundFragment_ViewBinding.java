/*
 * Binds the fragment's top bar and view pager from an inflated view by id, and clears both again
 * on unbind.
 */
package com.lorratec.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class AroundFragment_ViewBinding implements Unbinder {
  public AroundFragment target;

  @UiThread
  public AroundFragment_ViewBinding(AroundFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.mTopBar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AroundFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    this.target = null;

    target.mTopBar = null;
    target.mViewPager = null;
  }
}
