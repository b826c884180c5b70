/*
 * Connects ShopOrderActivity to its layout. The constructor assigns the footer container and both
 * round buttons, then wires debounced clicks on the buttons to clickLeft and clickRight. unbind
 * clears those fields and listeners and can succeed only once.
 */
package com.shop.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shop.R;

public class ShopOrderActivity_ViewBinding implements Unbinder {

	public ShopOrderActivity target;

	/**
	 * The button views are kept so unbind can detach their listeners.
	 */
	public View leftButtonView;

	public View rightButtonView;

	@UiThread
	public ShopOrderActivity_ViewBinding(ShopOrderActivity target, View source) {
		this.target = target;


		target.layout_order_footer = Utils.findRequiredView(source, R.id.layout_order_footer, "field 'layout_order_footer'");

		// Throws if btn_left is missing from the layout; the description names the field and
		// method for the error message.
		View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickLeft'");

		target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", QMUIRoundButton.class);

		this.leftButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickLeft();
			}
		});

		view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'clickRight'");

		target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", QMUIRoundButton.class);

		this.rightButtonView = view;
		// Rapid repeat clicks are filtered before clickRight runs.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickRight();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {

		ShopOrderActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// Cleared before the fields so a repeated unbind hits the check above.
		this.target = null;

		target.layout_order_footer = null;

		target.btnLeft = null;

		target.btnRight = null;

		this.leftButtonView.setOnClickListener(null);
		this.leftButtonView = null;

		this.rightButtonView.setOnClickListener(null);
		this.rightButtonView = null;
	}
}
