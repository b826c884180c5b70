/*
 * Connects EditAddressActivity's view fields to layout views by id, and routes taps on the save
 * button and the city row to save and choseCity. The constructor must run before the activity
 * touches those fields. unbind nulls them and removes both click listeners, and a second unbind
 * throws.
 */
package com.lorratec.user.address;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.user.R;
import com.qmuiteam.qmui.layout.QMUIButton;

import org.brisarex.widget.materialedittext.MaterialEditText;
import org.brisarex.widget.mobile.MobileLayout;

public class EditAddressActivity_ViewBinding implements Unbinder {
    public EditAddressActivity target;

    @UiThread
    public EditAddressActivity_ViewBinding(EditAddressActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing from the layout or has the wrong type,
        // using the quoted field name in its message.
        target.etReceiverName = Utils.findRequiredViewAsType(source, R.id.et_receiver_name, "field 'etReceiverName'", MaterialEditText.class);
        target.radioBtnMan = Utils.findRequiredViewAsType(source, R.id.radio_btn_man, "field 'radioBtnMan'", AppCompatRadioButton.class);
        target.radioBtnWoman = Utils.findRequiredViewAsType(source, R.id.radio_btn_woman, "field 'radioBtnWoman'", AppCompatRadioButton.class);
        target.radioReceiverGender = Utils.findRequiredViewAsType(source, R.id.radio_receiver_gender, "field 'radioReceiverGender'", RadioGroup.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_address_city, "field 'tvCity'", AppCompatTextView.class);
        target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", MaterialEditText.class);
        target.mSwitchCompat = Utils.findRequiredViewAsType(source, R.id.mSwitchCompat, "field 'mSwitchCompat'", SwitchCompat.class);
        View view;
        // One view serves as both the btnSave field and the save click target, and it is kept in
        // saveButtonView so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'save'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", QMUIButton.class);
        saveButtonView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks before calling save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        // The city row is bound only for its click. It has no field on the activity, so only
        // cityLayoutView keeps a reference.
        view = Utils.findRequiredView(source, R.id.layout_address_city, "method 'choseCity'");
        cityLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choseCity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditAddressActivity target = this.target;
        // A null target marks bindings that are already cleared, so a repeated unbind fails
        // instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.etReceiverName = null;
        target.radioBtnMan = null;
        target.radioBtnWoman = null;
        target.radioReceiverGender = null;
        target.mMobileLayout = null;
        target.tvCity = null;
        target.etAddress = null;
        target.mSwitchCompat = null;
        target.btnSave = null;
        // Removing the listeners stops the views from keeping the activity reachable after
        // unbinding.
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        cityLayoutView.setOnClickListener(null);
        cityLayoutView = null;
    }

    public View saveButtonView;
    public View cityLayoutView;
}
