/*
 * Looks up the fragment's swipe-refresh layout and recycler view by id in the given root view and
 * assigns them to its public fields. ButterKnife's required lookup fails if either view is missing
 * or of another type, and unbind nulls both fields again.
 */
package com.shop.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.user.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class MineShopFragment_ViewBinding implements Unbinder {
    public MineShopFragment target;

    @UiThread
    public MineShopFragment_ViewBinding(MineShopFragment target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MineShopFragment target = this.target;
        // The target is cleared just below, so a second unbind finds null and throws instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mSuperRecyclerView = null;
    }
}
