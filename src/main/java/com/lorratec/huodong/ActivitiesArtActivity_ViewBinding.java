/*
 * Wires the go-shop text and the share button of an ActivitiesArtActivity to its onClickListener,
 * and undoes that wiring on unbind. It does not assign the activity's shareButton field, because
 * the activity looks that view up itself.
 */
package com.lorratec.huodong;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

public class ActivitiesArtActivity_ViewBinding implements Unbinder {
    public ActivitiesArtActivity target;

    public View goShopView;
    public View shareView;

    @UiThread
    public ActivitiesArtActivity_ViewBinding(final ActivitiesArtActivity activity, View source) {
        target = activity;

        View view;
        // Bindings for R.id.tv_go_shop
        view = Utils.findRequiredView(source, R.id.tv_go_shop, "method 'onClickListener'");
        goShopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onClickListener(p0);
            }
        });

        // Bindings for R.id.btn_share
        view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClickListener'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws because the first one clears target. The listeners are removed so
        // the views no longer call into the activity.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        goShopView.setOnClickListener(null);
        goShopView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
