/*
 * Runs a login screen that uses a mobile number and an SMS-style verification code. initData
 * creates the LoginApi service shared by getCode and login, and makes the agreement title in the
 * footer text clickable. getCode checks the number, asks the server to send a code, and on success
 * starts a 60-second countdown that keeps the code button disabled. login posts the mobile, code
 * and optional recommender mobile. When the reply carries userInfo, it stores the user, opens the
 * main screen and finishes. LoginActivity_ViewBinding fills the view fields and wires the two
 * buttons, and the countdown timer is the one piece of state that onDestroy has to release.
 */
package com.lorratec.user.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.lorratec.user.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.LoginApi;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.AgreementActivity;
import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.User;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.materialedittext.MaterialEditText;

@SuppressWarnings({"unused", "WeakerAccess"})
@Route(path = "/user/login")
public class LoginActivity extends BaseActivity {
    public MaterialEditText etMobile;
    public MaterialEditText etCode;
    public MaterialEditText etRecommendPerson;
    public QMUIRoundButton btnGetCode;
    public QMUIButton btnLogin;
    public AppCompatTextView tvAgreement;

    public LoginApi loginApi;
    public CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    public void initData() {
        // getCode and login both dereference loginApi, so neither may run before initData has set
        // it.
        this.loginApi = MyRetrofit.get().createService(LoginApi.class);

        // Without LinkMovementMethod the spans would still be coloured, but taps on them would
        // never reach onSpanClick.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(linkAgreement(getResources().getString(R.string.login_user_agreement)));
    }

    // Wraps every occurrence of the fixed agreement title in its own touchable span. If the title
    // is absent, the text comes back with no spans.
    public final SpannableString linkAgreement(String text) {
        // 需要变色的字段
        final int textColor = ContextCompat.getColor(this, R.color.qmui_config_color_blue);
        // The normal and pressed backgrounds are both transparent, so only the text colour marks
        // the link.
        final int backgroundColor = ContextCompat.getColor(this, android.R.color.transparent);

        final SpannableString spannableString = new SpannableString(text);

        // startIndex jumps past each match, so matches never overlap and the loop ends once
        // indexOf returns -1. Example: a 13-character title found at index 5 gets the span [5,
        // 18), and the next search starts at 18.
        int startIndex = 0;
        while (true) {
            int index = text.indexOf("《青禾文创坊用户使用协议》", startIndex);
            if (index > -1) {
                startIndex = index + "《青禾文创坊用户使用协议》".length();
                final QMUITouchableSpan userAgreementSpan = new QMUITouchableSpan(textColor, textColor, backgroundColor, backgroundColor) {
                    @Override
                    public void onSpanClick(View view) {
                        // AgreementActivity reads the "title" and "agreement" keys to choose what
                        // it displays.
                        Bundle bundle = new Bundle(2);
                        bundle.putString("title", "用户协议");
                        bundle.putString("agreement", "user_agreement");
                        openActivity(AgreementActivity.class, bundle);
                    }
                };
                // 添加点击事件
                spannableString.setSpan(userAgreementSpan, index, startIndex,
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                continue;
            }
            break;
        }
        return spannableString;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching btnGetCode after the activity is
        // gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        super.onDestroy();
    }

    // Called only after the server accepts a send request. Disabling the button blocks a second
    // request while the timer runs, and focus moves to the code field.
    public final void startCountDown() {
        UIHelper.updateToast("验证码正在穿越");
        btnGetCode.setEnabled(false);
        etCode.requestFocus();

        // Runs 60000 ms in 1000 ms ticks. onTick shows whole seconds left through integer
        // division, so 59500 ms displays as "59s". onFinish re-enables the button and restores its
        // label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.get_ver_code);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(String.format("%ss", millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
    }

    // The only checks are a non-empty mobile of exactly 11 characters. Each failed check shows a
    // toast and sends nothing.
    public void getCode() {
        String mobile = ViewUtils.getText(etMobile);
        if (TextUtils.isEmpty(mobile)) {
            UIHelper.updateToast("请输入手机号");
            return;
        }
        if (mobile.length() != 11) {
            UIHelper.updateToast("手机号格式不正确");
            return;
        }
        showWaitingDialog();

        // Common parameters come from ApiFactory. The action "sendCheckCode" with type "login"
        // selects the code-sending request.
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "sendCheckCode");
        params.put("type", "login");
        params.put("mobile", mobile);

        // addDisposables registers the subscription with the base activity. Results are moved to
        // the main thread because both handlers touch views, and each path dismisses the waiting
        // dialog.
        addDisposables(this.loginApi.postForResult(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        startCountDown();
                    } else {
                        UIHelper.updateToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    // Only the code is required here. The recommender mobile is sent as read, even when it is
    // empty.
    public void login() {
        String code = ViewUtils.getText(etCode);
        if (TextUtils.isEmpty(code)) {
            UIHelper.updateToast("请输入验证码");
            return;
        }

        // The button stays disabled while the request is in flight. Every non-success path below
        // re-enables it.
        btnLogin.setEnabled(false);

        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "loginCheck");
        params.put("mobile", ViewUtils.getText(etMobile));
        params.put("code", code);
        params.put("recommend_mobile", ViewUtils.getText(etRecommendPerson));

        addDisposables(this.loginApi.postForJson(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // Only a success reply whose data object contains "userInfo" counts as a
                        // login. Any other reply falls through to the toast with the server's
                        // message.
                        JsonObject jsonObject = result.data.getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("userInfo")) {
                            // The parsed User is handed to BaseApplication.login before
                            // navigating, so the main screen can see the logged-in user.
                            BaseApplication.login(GsonUtils.fromJson(jsonObject.get("userInfo"), User.class));
                            dismissProgressDialog();
                            RouterFactory.navigateToMain();
                            finish();
                            return;
                        }
                    }
                    dismissProgressDialog();
                    UIHelper.updateToast(result.message);
                    btnLogin.setEnabled(true);
                }, e -> {
                    dismissProgressDialog();
                    // A fixed retry message is shown here instead of the network error text that
                    // getCode shows.
                    UIHelper.updateToast("登录失败，请重试");
                    btnLogin.setEnabled(true);
                    L.e(e, e.getMessage());
                }));
    }
}
