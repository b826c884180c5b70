/*
 * Binds OpenResultActivity's views, click handlers and thumbnail sizes from the inflated layout,
 * and clears them on unbind. The constructor looks up each required view by id, casts it to the
 * field's type and writes it into the activity. It also wires the submit button to openShop and
 * the five layout rows to onClickListener, and reads the 60dp and 40dp dimensions into dp_60 and
 * dp_40. Each clickable view is also kept here so that unbind can detach its listener.
 */
package com.shop.open;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.shop.R;

public class OpenResultActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a later unbind finds it null and throws.
     */
    private OpenResultActivity target;

    /**
     * Clickable views held only so that unbind can remove their listeners.
     */
    private View viewBtnOpenShop;
    private View viewLayoutIdCardOn;
    private View viewLayoutIdCardOff;
    private View viewLayoutIdCardHand;
    private View viewLayoutOtherAuth;
    private View viewLayoutBankName;

    /**
     * Runs on the UI thread. A view missing from the layout, or of the wrong type, makes the
     * lookup throw with the quoted field or method description in the message.
     */
    @UiThread
    public OpenResultActivity_ViewBinding(OpenResultActivity target, View source) {
        this.target = target;

        target.etArtistName = Utils.findRequiredViewAsType(source, R.id.et_artist_name, "field 'etArtistName'", AppCompatEditText.class);
        target.ivIdCardOn = Utils.findRequiredViewAsType(source, R.id.iv_id_card_on, "field 'ivIdCardOn'", AppCompatImageView.class);
        target.ivIdCardOff = Utils.findRequiredViewAsType(source, R.id.iv_id_card_off, "field 'ivIdCardOff'", AppCompatImageView.class);
        target.ivIdCardHand = Utils.findRequiredViewAsType(source, R.id.iv_id_card_hand, "field 'ivIdCardHand'", AppCompatImageView.class);
        target.tvOtherAuthTitle = Utils.findRequiredViewAsType(source, R.id.tv_other_auth_title, "field 'tvOtherAuthTitle'", AppCompatTextView.class);
        target.tOtherAuthTips = Utils.findRequiredViewAsType(source, R.id.t_other_auth_tips, "field 'tOtherAuthTips'", AppCompatTextView.class);
        target.ivOtherAuth = Utils.findRequiredViewAsType(source, R.id.iv_other_auth, "field 'ivOtherAuth'", AppCompatImageView.class);
        target.tvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tvBankName'", AppCompatTextView.class);
        target.etBankCardNo = Utils.findRequiredViewAsType(source, R.id.et_bank_card_no, "field 'etBankCardNo'", AppCompatEditText.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", AppCompatTextView.class);

        // The button is both a bound field and a click target, so it is found once, cast, and the
        // same view receives the listener.
        View view = Utils.findRequiredView(source, R.id.btn_open_shop, "field 'btnOpenShop' and method 'openShop'");
        target.btnOpenShop = Utils.castView(view, R.id.btn_open_shop, "field 'btnOpenShop'", QMUIAlphaButton.class);
        viewBtnOpenShop = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, cutting
        // down duplicate submits on top of openShop disabling the button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openShop();
            }
        });

        // All four photo rows and the bank row share onClickListener, which tells them apart by
        // view id.
        viewLayoutIdCardOn = Utils.findRequiredView(source, R.id.layout_id_card_on, "method 'onClickListener'");
        viewLayoutIdCardOn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });

        viewLayoutIdCardOff = Utils.findRequiredView(source, R.id.layout_id_card_off, "method 'onClickListener'");
        viewLayoutIdCardOff.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });

        viewLayoutIdCardHand = Utils.findRequiredView(source, R.id.layout_id_card_hand, "method 'onClickListener'");
        viewLayoutIdCardHand.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });

        viewLayoutOtherAuth = Utils.findRequiredView(source, R.id.layout_other_auth, "method 'onClickListener'");
        viewLayoutOtherAuth.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });

        viewLayoutBankName = Utils.findRequiredView(source, R.id.layout_bank_name, "method 'onClickListener'");
        viewLayoutBankName.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });

        // Resources come from the source view's context, and each dimension is converted to whole
        // pixels for the thumbnail size.
        Resources res = source.getContext().getResources();
        target.dp_60 = res.getDimensionPixelSize(R.dimen.dimen_60dp);
        target.dp_40 = res.getDimensionPixelSize(R.dimen.dimen_40dp);
    }

    /**
     * A second call throws IllegalStateException. Subclasses that override this must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        OpenResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound view field is nulled, so the activity holds no views afterwards; dp_60 and
        // dp_40 keep their values.
        target.etArtistName = null;
        target.ivIdCardOn = null;
        target.ivIdCardOff = null;
        target.ivIdCardHand = null;
        target.tvOtherAuthTitle = null;
        target.tOtherAuthTips = null;
        target.ivOtherAuth = null;
        target.tvBankName = null;
        target.etBankCardNo = null;
        target.tvAgreement = null;
        target.btnOpenShop = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // back into the activity.
        viewBtnOpenShop.setOnClickListener(null);
        viewBtnOpenShop = null;
        viewLayoutIdCardOn.setOnClickListener(null);
        viewLayoutIdCardOn = null;
        viewLayoutIdCardOff.setOnClickListener(null);
        viewLayoutIdCardOff = null;
        viewLayoutIdCardHand.setOnClickListener(null);
        viewLayoutIdCardHand = null;
        viewLayoutOtherAuth.setOnClickListener(null);
        viewLayoutOtherAuth = null;
        viewLayoutBankName.setOnClickListener(null);
        viewLayoutBankName = null;
    }
}
