/*
 * Pays an existing order whose id comes from the order_id intent extra. initData creates a
 * PaymentPresenter and calls loadPayInfo on the next line, so the presenter's constructor must
 * have called setPresenter. When the presenter delivers the order, showPayInfo starts a countdown
 * and enables payment. The countdown ending disables the pay button, which also changes how back
 * is handled. A successful payment opens the main screen and then the order detail.
 */
package com.payment;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.payment.model.ChargeParams;
import com.payment.model.PayInfo;
import com.payment.presenter.PaymentContract;
import com.payment.presenter.PaymentPresenter;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.disposables.Disposable;

import org.brisarex.router.RouterFactory;
import org.brisarex.util.AndroidUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.UIHelper;

/**
 * 支付中心
 */
@Route(path = "/pay/payment", extras = 1)
public class PaymentActivity extends BasePayActivity implements PaymentContract.View {

    /**
     * Set only through setPresenter, which rejects null.
     */
    public PaymentContract.Presenter presenter;

    public AppCompatTextView tvPayTime;
    public PayInfo payInfo;

    public CountDownTimer countDownTimer;

    @Override
    public void setPresenter(@NonNull PaymentContract.Presenter presenter) {
        AndroidUtils.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void addSubscription(Disposable... disposables) {
        addDisposables(disposables);
    }

    @Override
    public void showLoading() {
        showWaitingDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;

        // payInfo.time is in seconds: a time of 900 gives a 900000 ms timer that ticks every 1000
        // ms, and onFinish marks the order as timed out.
        countDownTimer = new CountDownTimer(payInfo.time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops partial seconds, so 899500 ms shows as 899 seconds.
                int seconds = (int) (millisUntilFinished / 1000);
                tvPayTime.setText(String.format("付款剩余时间：%s", TimeUtils.formatDuration(seconds)));
            }

            @Override
            public void onFinish() {
                // Once the button is disabled, onBackPressed leaves without asking for
                // confirmation.
                btnPay.setEnabled(false);
                tvPayTime.setText("订单已超时");
            }
        }.start();

        tvPayPrice.setText(StringUtils.formatPrice(payInfo.price));
        // As on the deposit screen, WeChat is checked before the listeners are attached, so that
        // default does not fire them.
        btnPay.setEnabled(true);
        cbWebchatPay.setEnabled(true);
        cbAlipay.setEnabled(true);
        cbWebchatPay.setChecked(true);
        cbWebchatPay.setOnCheckedChangeListener(this);
        cbAlipay.setOnCheckedChangeListener(this);
    }

    @Override
    public ChargeParams createChargeParams() {
        if (payInfo == null) {
            return null;
        }
        return new ChargeParams()
                .setBody("青岚艺术品")
                .setOrderNo(payInfo.orderCode)
                .setTotalFee(Math.round(payInfo.price * 100))
                .setNotifyUrl(cbWebchatPay.isChecked() ? payInfo.wechatNotify : payInfo.alipayNotify);
    }

    /**
     * Opens the main screen first and the order detail on top of it, so leaving the detail returns
     * to main.
     */
    @Override
    public void onPaySucceeded() {
        // 跳转到首页
        RouterFactory.navigateToMain();
        // 再跳转到订单详情
        ARouter.getInstance()
                .build("/order/detail")
                .withString("order_id", payInfo.orderId)
                .navigation();
        finish();
    }

    @Override
    public void onError(String message) {
        UIHelper.showToast(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_payment;
    }

    @Override
    public String getOrderId() {
        // Read from the intent on every call rather than cached.
        return getIntent().getStringExtra("order_id");
    }

    @Override
    public void initData() {
        new PaymentPresenter(this);

        // 加载订单支付信息
        presenter.loadPayInfo();
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only while the button is still enabled. Choosing to leave opens
        // the order detail instead of simply going back.
        if (btnPay.isEnabled()) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("订单未支付，确定要离开吗？")
                    .addAction("取消", (dialog, index) -> dialog.dismiss())
                    .addAction(0, "离开", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                        dialog.dismiss();
                        ARouter.getInstance()
                                .build("/order/detail")
                                .withString("order_id", payInfo.orderId)
                                .navigation();
                        finish();
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks that would update views after destroy, and clearing the field
        // prevents a second cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
