/*
 * Connects ShopActivity to its inflated layout. The constructor looks up required views, stores
 * the collapsing bar, top bar and follow text view in the activity's fields, and routes clicks on
 * the follow, artist-intro and private-chat views to ShopActivity.onClickListener. unbind undoes
 * this by clearing the activity fields and detaching the listeners, and it can succeed only once.
 */
package com.shop.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.shop.R;

public class ShopActivity_ViewBinding implements Unbinder {

	public ShopActivity target;

	/**
	 * These three view references are kept only so unbind can detach their click listeners.
	 */
	public View focusView;

	public View artistIntroView;

	public View privateChatView;

	@UiThread
	public ShopActivity_ViewBinding(ShopActivity target, View source) {
		this.target = target;


		target.mCollapsingTopBarLayout =
			Utils.findRequiredViewAsType(source, R.id.collapsing_topbar_layout, "field 'mCollapsingTopBarLayout'",
				QMUICollapsingTopBarLayout.class);

		target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBar.class);

		// findRequiredView throws if the id is missing from the layout; the description string is
		// used in that error message.
		View view = Utils.findRequiredView(source, R.id.tv_focus, "field 'tvFocus' and method 'onClickListener'");

		target.tvFocus = Utils.castView(view, R.id.tv_focus, "field 'tvFocus'", AppCompatTextView.class);

		this.focusView = view;
		// DebouncingOnClickListener filters rapid repeat clicks and then forwards the clicked
		// view, and onClickListener dispatches on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
			}
		});

		view = Utils.findRequiredView(source, R.id.tv_artist_intro, "method 'onClickListener'");

		this.artistIntroView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
			}
		});

		view = Utils.findRequiredView(source, R.id.tv_private_chat, "method 'onClickListener'");

		this.privateChatView = view;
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

		ShopActivity target = this.target;
		// target is nulled just below, so a second unbind call fails here instead of touching
		// cleared fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.mCollapsingTopBarLayout = null;

		target.topBar = null;

		target.tvFocus = null;

		this.focusView.setOnClickListener(null);
		this.focusView = null;

		this.artistIntroView.setOnClickListener(null);
		this.artistIntroView = null;

		this.privateChatView.setOnClickListener(null);
		this.privateChatView = null;
	}
}
