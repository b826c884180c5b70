/*
 * Binds the identity-info form of the shop-opening screen to its layout in ButterKnife style. The
 * constructor looks up each required view by id, stores it in the fragment's public fields, and
 * hooks six clickable views to the fragment's handlers. The button and five layout rows are also
 * kept in this object so that unbind can detach their listeners. unbind then clears both the
 * fragment fields and these references. It may run only once; a second call throws.
 */
package com.shop.open;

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

public class OpenShopActivity$IdentityInfoFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled; unbind sets this to null, which is how a repeated unbind
     * is detected.
     */
    public OpenShopActivity.IdentityInfoFragment target;
    /**
     * Clickable views are kept here only so unbind can remove their listeners; the fragment itself
     * holds no field for the five layout rows.
     */
    public View viewOpenShop;
    public View viewIdCardOn;
    public View viewIdCardOff;
    public View viewIdCardHand;
    public View viewOtherAuth;
    public View viewBankName;

    @UiThread
    public OpenShopActivity$IdentityInfoFragment_ViewBinding(final OpenShopActivity.IdentityInfoFragment identityInfoFragment, View view) {
        this.target = identityInfoFragment;
        // Each lookup throws an exception naming the quoted field if the id is missing from the
        // view or has another type, so the layout must contain every one of these ids.
        identityInfoFragment.etArtistName = Utils.findRequiredViewAsType(view, R.id.et_artist_name, "field 'etArtistName'", AppCompatEditText.class);
        identityInfoFragment.ivIdCardOn = Utils.findRequiredViewAsType(view, R.id.iv_id_card_on, "field 'ivIdCardOn'", AppCompatImageView.class);
        identityInfoFragment.ivIdCardOff = Utils.findRequiredViewAsType(view, R.id.iv_id_card_off, "field 'ivIdCardOff'", AppCompatImageView.class);
        identityInfoFragment.ivIdCardHand = Utils.findRequiredViewAsType(view, R.id.iv_id_card_hand, "field 'ivIdCardHand'", AppCompatImageView.class);
        identityInfoFragment.tvOtherAuthTitle = Utils.findRequiredViewAsType(view, R.id.tv_other_auth_title, "field 'tvOtherAuthTitle'", AppCompatTextView.class);
        identityInfoFragment.tOtherAuthTips = Utils.findRequiredViewAsType(view, R.id.t_other_auth_tips, "field 'tOtherAuthTips'", AppCompatTextView.class);
        identityInfoFragment.ivOtherAuth = Utils.findRequiredViewAsType(view, R.id.iv_other_auth, "field 'ivOtherAuth'", AppCompatImageView.class);
        identityInfoFragment.tvBankName = Utils.findRequiredViewAsType(view, R.id.tv_bank_name, "field 'tvBankName'", AppCompatTextView.class);
        identityInfoFragment.etBankCardNo = Utils.findRequiredViewAsType(view, R.id.et_bank_card_no, "field 'etBankCardNo'", AppCompatEditText.class);
        identityInfoFragment.tvAgreement = Utils.findRequiredViewAsType(view, R.id.tv_agreement, "field 'tvAgreement'", AppCompatTextView.class);
        // The open button is both a field and a click target, so it is found once as a plain View
        // and then cast, and the same instance gets the listener.
        View view1 = Utils.findRequiredView(view, R.id.btn_open_shop, "field 'btnOpenShop' and method 'openShop'");
        identityInfoFragment.btnOpenShop = Utils.castView(view1, R.id.btn_open_shop, "field 'btnOpenShop'", QMUIAlphaButton.class);
        this.viewOpenShop = view1;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so one tap calls openShop once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.openShop();
            }
        });
        // The five layout rows share one handler, which tells them apart by the clicked view's id.
        View view2 = Utils.findRequiredView(view, R.id.layout_id_card_on, "method 'onClickListener'");
        this.viewIdCardOn = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.onClickListener(view);
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.layout_id_card_off, "method 'onClickListener'");
        this.viewIdCardOff = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.onClickListener(view);
            }
        });
        View view4 = Utils.findRequiredView(view, R.id.layout_id_card_hand, "method 'onClickListener'");
        this.viewIdCardHand = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.onClickListener(view);
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.layout_other_auth, "method 'onClickListener'");
        this.viewOtherAuth = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.onClickListener(view);
            }
        });
        View view6 = Utils.findRequiredView(view, R.id.layout_bank_name, "method 'onClickListener'");
        this.viewBankName = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                identityInfoFragment.onClickListener(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Target is read into a local first, so the null check and the clearing act on the same
        // object.
        OpenShopActivity.IdentityInfoFragment identityInfoFragment = this.target;
        if (identityInfoFragment != null) {
            this.target = null;
            identityInfoFragment.etArtistName = null;
            identityInfoFragment.ivIdCardOn = null;
            identityInfoFragment.ivIdCardOff = null;
            identityInfoFragment.ivIdCardHand = null;
            identityInfoFragment.tvOtherAuthTitle = null;
            identityInfoFragment.tOtherAuthTips = null;
            identityInfoFragment.ivOtherAuth = null;
            identityInfoFragment.tvBankName = null;
            identityInfoFragment.etBankCardNo = null;
            identityInfoFragment.tvAgreement = null;
            identityInfoFragment.btnOpenShop = null;
            // Listeners are removed so these views stop holding the anonymous listeners, each of
            // which references the fragment.
            this.viewOpenShop.setOnClickListener(null);
            this.viewOpenShop = null;
            this.viewIdCardOn.setOnClickListener(null);
            this.viewIdCardOn = null;
            this.viewIdCardOff.setOnClickListener(null);
            this.viewIdCardOff = null;
            this.viewIdCardHand.setOnClickListener(null);
            this.viewIdCardHand = null;
            this.viewOtherAuth.setOnClickListener(null);
            this.viewOtherAuth = null;
            this.viewBankName.setOnClickListener(null);
            this.viewBankName = null;
            return;
        }
        // Reached only when target is already null, that is, on a second unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
