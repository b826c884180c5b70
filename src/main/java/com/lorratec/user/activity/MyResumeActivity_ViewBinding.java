/*
 * Binds six MyResumeActivity view fields by id, and routes taps on the gender, common-address and
 * personal-details layouts into the activity's single onClickListener. That handler tells the
 * three apart by the clicked view's id. unbind clears the fields and detaches the listeners. The
 * constructor must run before the activity reads these fields. unbind may run only once, because a
 * second call throws IllegalStateException.
 */
package com.lorratec.user.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.user.R;

public class MyResumeActivity_ViewBinding implements Unbinder {

    public MyResumeActivity target;

    /**
     * The three clickable layouts are kept only so unbind can remove their listeners.
     */
    public View genderView;
    public View commonAddressView;
    public View personalDetailsView;

    @UiThread
    public MyResumeActivity_ViewBinding(MyResumeActivity target, View view) {
        this.target = target;

        target.tvGender = Utils.findRequiredViewAsType(view, R.id.tv_gender, "field 'tvGender'", AppCompatTextView.class);
        target.etWord = Utils.findRequiredViewAsType(view, R.id.et_word, "field 'etWord'", AppCompatEditText.class);
        target.etHao = Utils.findRequiredViewAsType(view, R.id.et_hao, "field 'etHao'", AppCompatEditText.class);
        target.tvCommonAddress = Utils.findRequiredViewAsType(view, R.id.tv_common_address, "field 'tvCommonAddress'", AppCompatTextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", AppCompatTextView.class);
        target.tvPersonalDetails = Utils.findRequiredViewAsType(view, R.id.tv_personal_details, "field 'tvPersonalDetails'", AppCompatTextView.class);

        // findRequiredView throws if the id is absent, and the description string names the
        // binding in that error. No field is stored in the activity for these layouts.
        genderView = Utils.findRequiredView(view, R.id.layout_gender, "method 'onClickListener'");
        genderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through because onClickListener dispatches on its id.
                // Each of these layout ids must match a branch there, or the tap does nothing.
                target.onClickListener(p0);
            }
        });
        commonAddressView = Utils.findRequiredView(view, R.id.layout_common_address, "method 'onClickListener'");
        commonAddressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        personalDetailsView = Utils.findRequiredView(view, R.id.layout_personal_details, "method 'onClickListener'");
        personalDetailsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyResumeActivity target = this.target;
        // target is cleared first, so a second unbind fails at this check instead of clearing
        // already-null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvGender = null;
        target.etWord = null;
        target.etHao = null;
        target.tvCommonAddress = null;
        target.tvTitle = null;
        target.tvPersonalDetails = null;

        // Detaching each listener drops its reference to the activity before the view reference is
        // cleared.
        genderView.setOnClickListener(null);
        genderView = null;
        commonAddressView.setOnClickListener(null);
        commonAddressView = null;
        personalDetailsView.setOnClickListener(null);
        personalDetailsView = null;
    }
}
