/*
 * Connects MineFragment's layout to the fragment. The constructor looks up views in the given
 * root, writes four of them into the fragment's public fields and gives eight of them a listener
 * that passes the tapped view to target.onClickListener. The header layout is both a field and a
 * click source. Views found only for clicks stay in this object. After unbind() the fragment is
 * dropped, so a second unbind() throws.
 */
package com.lorratec.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Binds the views of MineFragment and routes all listed clicks to onClickListener. unbind()
 * undoes every reference and listener set here.
 */
public class MineFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind() clears it first and treats null as already unbound.
     */
    public MineFragment target;

    public View userHeaderView;
    public View myShopView;
    public View myFocusView;
    public View myCollectionView;
    public View myShopCartView;
    public View myOrderView;
    public View newActivityView;
    public View userFeedbackView;

    @UiThread
    public MineFragment_ViewBinding(final MineFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.layout_user_header, "field 'layout_user_header' and method 'onClickListener'");
        // castView fails with an error if the header view is not a LinearLayout.
        target.layout_user_header = Utils.castView(view, R.id.layout_user_header, "field 'layout_user_header'", LinearLayout.class);
        userHeaderView = view;
        // The debouncing listener ignores extra taps until its posted reset runs, so a quick
        // double tap starts one screen, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // These three views are fields only and get no click listener.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.mTopBar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivAvatar'", QMUIRadiusImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", AppCompatTextView.class);
        // Click-only views are kept in this class so unbind() can detach their listeners. The
        // fragment gets no field for them.
        view = Utils.findRequiredView(source, R.id.layout_my_shop, "method 'onClickListener'");
        myShopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_my_focus, "method 'onClickListener'");
        myFocusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_my_collection, "method 'onClickListener'");
        myCollectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_my_shop_cart, "method 'onClickListener'");
        myShopCartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_my_order, "method 'onClickListener'");
        myOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_new_activity, "method 'onClickListener'");
        newActivityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_user_feedback, "method 'onClickListener'");
        userFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the field can be cleared before the rest of the teardown.
        MineFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this, fragment code touching these fields finds null, so it must not run once the
        // view is unbound.
        target.layout_user_header = null;
        target.mTopBar = null;
        target.ivAvatar = null;
        target.tvUserName = null;

        // Removing each listener drops the anonymous classes that capture target, so the views
        // stop referencing the fragment.
        userHeaderView.setOnClickListener(null);
        userHeaderView = null;
        myShopView.setOnClickListener(null);
        myShopView = null;
        myFocusView.setOnClickListener(null);
        myFocusView = null;
        myCollectionView.setOnClickListener(null);
        myCollectionView = null;
        myShopCartView.setOnClickListener(null);
        myShopCartView = null;
        myOrderView.setOnClickListener(null);
        myOrderView = null;
        newActivityView.setOnClickListener(null);
        newActivityView = null;
        userFeedbackView.setOnClickListener(null);
        userFeedbackView = null;
    }
}
