/*
 * Binds LoginActivity's input, button and agreement fields from a root view by id. It routes taps
 * on the get-code and login buttons to getCode and login through debouncing listeners, and unbind
 * reverses the wiring. The constructor has to run before the activity uses any of these fields.
 * unbind may run only once, because a second call throws IllegalStateException.
 */
package com.lorratec.user.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.user.R;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.brisarex.widget.materialedittext.MaterialEditText;

public class LoginActivity_ViewBinding implements Unbinder {

    public LoginActivity target;

    /**
     * The two clickable views are kept so unbind can detach their listeners.
     */
    public View getCodeView;
    public View loginView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View view) {
        this.target = target;

        target.etMobile = Utils.findRequiredViewAsType(view, R.id.et_mobile, "field 'etMobile'", MaterialEditText.class);
        target.etCode = Utils.findRequiredViewAsType(view, R.id.et_code, "field 'etCode'", MaterialEditText.class);
        target.etRecommendPerson = Utils.findRequiredViewAsType(view, R.id.et_recommend_person, "field 'etRecommendPerson'",
                MaterialEditText.class);
        // findRequiredView throws if the id is missing from the layout. The description string
        // names the binding in that error, and castView then checks the button type.
        getCodeView = Utils.findRequiredView(view, R.id.btn_get_code, "field 'btnGetCode' and method 'getCode'");
        target.btnGetCode = Utils.castView(getCodeView, R.id.btn_get_code, "field 'btnGetCode'", QMUIRoundButton.class);
        // DebouncingOnClickListener drops clicks that arrive right after a previous one, which
        // limits duplicate getCode requests.
        getCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getCode();
            }
        });
        loginView = Utils.findRequiredView(view, R.id.btn_login, "field 'btnLogin' and method 'login'");
        target.btnLogin = Utils.castView(loginView, R.id.btn_login, "field 'btnLogin'", QMUIButton.class);
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.login();
            }
        });
        target.tvAgreement = Utils.findRequiredViewAsType(view, R.id.tv_agreement, "field 'tvAgreement'", AppCompatTextView.class);
    }


    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // target is cleared first, so a repeated unbind is detected by the null check above.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etMobile = null;
        target.etCode = null;
        target.etRecommendPerson = null;
        target.btnGetCode = null;
        target.btnLogin = null;
        target.tvAgreement = null;

        // Removing the listeners drops their references to the activity before the view fields are
        // cleared.
        getCodeView.setOnClickListener(null);
        getCodeView = null;
        loginView.setOnClickListener(null);
        loginView = null;
    }
}
