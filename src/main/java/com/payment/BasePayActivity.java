/*
 * Base screen for paying for one charge. A subclass supplies `createChargeParams` and
 * `onPaySucceeded`. `pay` sends the charge parameters, tagged with the checked channel, to the
 * server, then sends the returned charge to WeChat or Alipay according to the charge's own
 * channel. WeChat results arrive later through a local broadcast, which is registered in
 * `onCreate` and removed in `onDestroy`. Alipay results come straight back from a blocking
 * `PayTask` run on the io scheduler. Both paths end in the same outcomes: success, a cancel toast,
 * or a failure toast with the SDK's message when it has one.
 */
package com.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.payment.api.ApiFactory;
import com.payment.api.PayApi;
import com.payment.model.Charge;
import com.payment.model.ChargeParams;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;

/**
 * 支付基类: the price, the choice of WeChat Pay or Alipay, and pay(), which asks the server for the
 * charge of createChargeParams() and hands it to the chosen payment app. WeChat answers through
 * wxapi.WXPayEntryActivity and PayCallback, Alipay through PayTask; only a paid answer reaches
 * onPaySucceeded().
 */
public abstract class BasePayActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String CHANNEL_WECHAT = "wechat";
    public static final String CHANNEL_ALIPAY = "alipay";

    /**
     * Assigned by BasePayActivity_ViewBinding.
     */
    public AppCompatTextView tvPayPrice;
    /**
     * These two are kept mutually exclusive by `onCheckedChanged`. `pay` looks only at the WeChat
     * one, so any other state means Alipay.
     */
    public AppCompatRadioButton cbWebchatPay;
    public AppCompatRadioButton cbAlipay;
    public QMUIButton btnPay;

    /**
     * WeChat's answer, handed on by WXPayEntryActivity with PayCallback.
     */
    public final BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        // Compares the string result with the string forms of the SDK codes. Anything that is
        // neither success nor cancel, including a missing extra, shows "pay_msg" or a generic
        // failure text.
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("pay_result");
            if (String.valueOf(BaseResp.ErrCode.ERR_OK).equals(result)) {
                onPaySucceeded();
            } else if (String.valueOf(BaseResp.ErrCode.ERR_USER_CANCEL).equals(result)) {
                UIHelper.showToast("支付已取消");
            } else {
                String message = intent.getStringExtra("pay_msg");
                UIHelper.showToast(TextUtils.isEmpty(message) ? "支付失败，请重试" : message);
            }
        }
    };

    /**
     * What is to be paid; null while it is not known yet.
     */
    public abstract ChargeParams createChargeParams();

    /**
     * Called on the main thread for a WeChat `ERR_OK` answer or an Alipay "9000" status.
     */
    public abstract void onPaySucceeded();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life, not just while it is visible, because the
        // WeChat answer arrives while another app or screen is in front.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(payResultReceiver, new IntentFilter("com.action.lorratec.PAY_RESULT"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    /**
     * The WeChat and Alipay rows pick their own choice.
     */
    public void changePayWay(View v) {
        // Any view other than the WeChat row selects Alipay.
        if (v.getId() == R.id.layout_wechat_pay) {
            cbWebchatPay.setChecked(true);
        } else {
            cbAlipay.setChecked(true);
        }
    }

    /**
     * The two choices sit in rows of their own, so checking one unchecks the other here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button fires this listener again with `isChecked` false, if it is
        // attached to that button, and that call does nothing, so there is no loop.
        if (isChecked) {
            (buttonView == cbWebchatPay ? cbAlipay : cbWebchatPay).setChecked(false);
        }
    }

    public void pay() {
        ChargeParams chargeParams = createChargeParams();
        // Returns silently, with no message, so the subclass decides what the user sees when the
        // charge isn't ready.
        if (chargeParams == null) {
            return;
        }
        // The channel is set on the params object itself before it is read back for the request.
        chargeParams.setChannel(cbWebchatPay.isChecked() ? CHANNEL_WECHAT : CHANNEL_ALIPAY);

        ArrayMap<String, Object> params = ApiFactory.buildCommonParams();
        params.put("action", "createCharge");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("channel", chargeParams.getChannel());
        params.put("body", chargeParams.getBody());
        params.put("order_no", chargeParams.getOrderNo());
        params.put("total_fee", chargeParams.getTotalFee());
        params.put("notify_url", chargeParams.getNotifyUrl());
        showWaitingDialog();
        addDisposables(MyRetrofit.get().createService(PayApi.class).postJson(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        Charge charge = GsonUtils.fromJson(result.data, Charge.class);
                        // The path is chosen by the channel in the server's charge, not by the
                        // radio button. Any channel other than "wechat" goes to Alipay.
                        if (CHANNEL_WECHAT.equals(charge.channel)) {
                            payByWechat(charge);
                        } else {
                            payByAlipay(charge);
                        }
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Opens WeChat with the prepaid order; its answer comes back to WXPayEntryActivity.
     */
    public final void payByWechat(Charge charge) {
        // The API is created and registered with the app id from the charge, so it uses whatever
        // app the server charged for.
        IWXAPI api = WXAPIFactory.createWXAPI(this, charge.appId);
        api.registerApp(charge.appId);
        PayReq req = new PayReq();
        req.appId = charge.appId;
        req.partnerId = charge.partnerId;
        req.prepayId = charge.prepayId;
        req.nonceStr = charge.nonceStr;
        req.timeStamp = charge.timeStamp;
        // Fixed package value that WeChat Pay expects for app payments.
        req.packageValue = "Sign=WXPay";
        req.sign = charge.sign;
        // `sendReq` returns false when WeChat can't be reached, and that case is reported as "not
        // installed".
        if (!api.sendReq(req)) {
            UIHelper.showToast("请先安装微信");
        }
    }

    /**
     * PayTask waits for Alipay's answer, so it runs off the main thread.
     */
    public final void payByAlipay(Charge charge) {
        // `payV2` blocks until Alipay returns, so it runs on the io scheduler. The `true` argument
        // asks Alipay to show its loading UI.
        addDisposables(Observable.fromCallable(() -> new PayTask(this).payV2(charge.orderInfo, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Map<String, String> result) -> {
                    String status = result.get("resultStatus");
                    // Status "9000" counts as paid and "6001" as cancelled. Any other status shows
                    // Alipay's memo, or a generic failure text when the memo is empty.
                    if ("9000".equals(status)) {
                        onPaySucceeded();
                    } else if ("6001".equals(status)) {
                        UIHelper.showToast("支付已取消");
                    } else {
                        String memo = result.get("memo");
                        UIHelper.showToast(TextUtils.isEmpty(memo) ? "支付失败，请重试" : memo);
                    }
                }, e -> {
                    UIHelper.showToast("支付失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }
}
