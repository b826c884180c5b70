/*
 * Loads an auction deposit order and lets the user pay it. initData creates the PayApi service and
 * then calls fetchDeposit, which posts the art id and auction price from the launching intent. On
 * success, showOrderInfo fills the artwork views, builds a PayInfo and enables the payment
 * controls. createChargeParams turns that PayInfo into charge parameters for the selected channel.
 * onPaySucceeded posts "pay_success" on EventBus and closes the screen.
 */
package com.payment;

import android.content.Intent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.payment.api.ApiFactory;
import com.payment.api.PayApi;
import com.payment.model.ChargeParams;
import com.payment.model.PayInfo;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.Arith;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

public class PayDepositActivity extends BasePayActivity {

    /**
     * Null until initData runs, so fetchDeposit must not be called before it.
     */
    public PayApi payApi;
    /**
     * Stays null until showOrderInfo runs; until then createChargeParams returns null.
     */
    public PayInfo payInfo;

    /** 加载拍卖保证金订单 */
    public final void fetchDeposit() {
        Intent intent = getIntent();
        ArrayMap<String, Object> params = ApiFactory.buildCommonParams();
        params.put("action", "getAuctionDeposit");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", intent.getStringExtra("art_id"));
        // If the intent has no auction_price extra, 0 is sent.
        params.put("auction_price", intent.getFloatExtra("auction_price", 0));

        // observeOn moves both callbacks to the main thread, since they update views and show
        // toasts.
        addDisposables(
                payApi.postJson(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // A reply that fails isSuccess shows the server's message, while
                            // network or parse errors reach the second callback, which shows a
                            // readable message and logs the exception.
                            if (result.isSuccess()) {
                                showOrderInfo(result.data.getAsJsonObject());
                            } else {
                                UIHelper.updateToast(result.message);
                            }
                        }, e -> {
                            UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                            L.e(e, e.getMessage());
                        })
        );
    }

    public final void showOrderInfo(JsonObject data) {
        // Each call replaces any earlier PayInfo; if pay_info is missing, the order code and price
        // keep their defaults and the pay controls stay as they were.
        payInfo = new PayInfo();

        // 显示拍卖品信息
        if (data.has("art_info")) {
            JsonObject artInfo = data.getAsJsonObject("art_info");
            if (artInfo.has("image_info")) {
                JsonObject imageInfo = artInfo.getAsJsonObject("image_info");
                AppCompatImageView ivArt = findViewById(R.id.iv_art);
                // The thumbnail is requested at 120x80 converted to pixels through
                // QMUIDisplayHelper.dpToPx, so Glide decodes a small bitmap.
                int width = QMUIDisplayHelper.dpToPx(120);
                int height = QMUIDisplayHelper.dpToPx(80);
                GlideApp.with(this)
                        .load(imageInfo.get("mini_url").getAsString())
                        .error(R.drawable.default_image_loading_bg)
                        .override(width, height)
                        .centerCrop()
                        .into(ivArt);
            }
            // Once art_info exists, title and artist_name are read without a has() check; the
            // title also becomes the payment body.
            String title = artInfo.get("title").getAsString();
            ((AppCompatTextView) findViewById(R.id.tv_title)).setText(title);
            payInfo.body = title;
            ((AppCompatTextView) findViewById(R.id.tv_artist)).setText(artInfo.get("artist_name").getAsString());
        }

        // 显示拍卖品价格和订单号
        if (data.has("pay_info")) {
            // This local variable hides the payInfo field, which is why the lines below write
            // through this.payInfo.
            JsonObject payInfo = data.getAsJsonObject("pay_info");
            // The same rounded value feeds both the label and the stored price, so the amount
            // shown is the amount charged.
            float deposit = Arith.round(payInfo.get("pay_cash").getAsFloat(), 2);
            tvPayPrice.setText(StringUtils.formatPrice(deposit));
            this.payInfo.orderCode = payInfo.get("pay_sn").getAsString();
            this.payInfo.price = deposit;
            this.payInfo.wechatNotify = payInfo.get("wechat_app_notify").getAsString();
            this.payInfo.alipayNotify = payInfo.get("alipay_notify").getAsString();

            // The controls are enabled only here, after an order code exists. WeChat is checked
            // before the listeners are attached, so that default selection does not fire this
            // activity's listener.
            btnPay.setEnabled(true);
            cbWebchatPay.setEnabled(true);
            cbAlipay.setEnabled(true);
            cbWebchatPay.setChecked(true);
            cbWebchatPay.setOnCheckedChangeListener(this);
            cbAlipay.setOnCheckedChangeListener(this);

        }
    }

    @Override
    public ChargeParams createChargeParams() {
        if (payInfo == null) {
            return null;
        }
        // The fee is the price in hundredths: a price of 12.34f times 100 may give 1233.9999, and
        // Math.round turns it into 1234.
        return new ChargeParams()
                .setBody(payInfo.body)
                .setOrderNo(payInfo.orderCode)
                .setTotalFee(Math.round(payInfo.price * 100))
                .setNotifyUrl(cbWebchatPay.isChecked() ? payInfo.wechatNotify : payInfo.alipayNotify);
    }

    @Override
    public void onPaySucceeded() {
        // 支付成功，发布支付成功事件
        EventBus.getDefault().post("pay_success");

        // Closes the screen only after the event is posted.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_pay_deposit;
    }

    @Override
    public void initData() {
        // 初始化网络
        payApi = MyRetrofit.get().createService(PayApi.class);
        // 加载保证金订单
        fetchDeposit();
    }

}
