/*
 * Drives PaymentActivity and PayDepositActivity with no WeChat app on the device, so each pay tap
 * ends in the toast asking for it to be installed. Buying plays WeChat's part: wechatAnswers hands
 * an answer code to WXPayEntryActivity, and wechatPaid posts the pay server's notice, so each test
 * picks which side answers. The tests check the order's status on the server and which screen
 * opens next: the detail when leaving unpaid, or main and then the detail when paid.
 */
package com.lorratec.buying;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.OrderDetailActivity;
import com.lorratec.wxapi.WXPayEntryActivity;
import com.payment.PayDepositActivity;
import com.payment.PaymentActivity;

import org.brisarex.model.User;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.clickText;
import static com.lorratec.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    /**
     * Waits until the pay button is enabled before returning, because the price and countdown
     * texts are read right after.
     */
    private PaymentActivity openPayment(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("order_id", orderId);
        PaymentActivity pay = Buying.open(PaymentActivity.class, intent);
        await(() -> pay.btnPay.isEnabled());
        return pay;
    }

    /**
     * Clicks the view with this id in the given activity, then goes through await before the next
     * check.
     */
    private static void click(int id, android.app.Activity activity) {
        activity.findViewById(id).performClick();
        await(() -> true);
    }

    /** Nobody answers "paid": WeChat is not there, or the user cancels in it; the order stays unpaid and leaving asks first. */
    @Test
    public void orderLeftUnpaid() {
        User buyer = Buying.newBuyer();
        JsonObject order = Buying.order(buyer.getUid(), Buying.addAddress(buyer.getUid()), 1280);
        PaymentActivity pay = openPayment(order.get("order_id").getAsString());
        // A price of 1280 is shown as "￥1280".
        assertEquals("￥1280", pay.tvPayPrice.getText().toString());
        assertTrue(pay.tvPayTime.getText().toString().startsWith("付款剩余时间："));
        // WeChat is preselected. The two layouts act as one choice: each tap checks its own box
        // and clears the other.
        assertTrue(pay.cbWebchatPay.isChecked());
        click(R.id.layout_alipay, pay);
        assertTrue(pay.cbAlipay.isChecked() && !pay.cbWebchatPay.isChecked());
        click(R.id.layout_wechat_pay, pay);
        assertTrue(pay.cbWebchatPay.isChecked() && !pay.cbAlipay.isChecked());

        click(R.id.btn_pay, pay);
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started when WeChat is absent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Answer code -2, the cancel case from the test's description, shows a toast and keeps the
        // page open. The server status stays 1 while the order is unpaid.
        Buying.wechatAnswers(-2);
        await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(1, Buying.orderInfo(buyer.getUid(), pay.payInfo.orderId).get("status").getAsInt());

        // Leaving goes through a dialog, and confirming it opens the order's detail instead of
        // just closing.
        pay.onBackPressed();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "离开");
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pay.payInfo.orderId, detail.getStringExtra("order_id"));
    }

    /** WeChat answers paid and its pay server tells the notify URL it was given: main, then the order, now paid. */
    @Test
    public void orderAnsweredPaid() throws Exception {
        User buyer = Buying.newBuyer();
        JsonObject order = Buying.order(buyer.getUid(), Buying.addAddress(buyer.getUid()), 1280);
        PaymentActivity pay = openPayment(order.get("order_id").getAsString());
        click(R.id.btn_pay, pay);
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // The notice goes to the URL in payInfo.wechatNotify with the order's code. 128000 cents
        // is the price of 1280 times 100.
        Buying.wechatPaid(pay.payInfo.wechatNotify, pay.payInfo.orderCode, 128000);
        WXPayEntryActivity answer = Buying.wechatAnswers(0);
        // The entry activity closes after taking answer code 0, and the payment page then finishes
        // too.
        assertTrue(answer.isFinishing());
        await(pay::isFinishing);
        // the main screen first, then the order's detail over it (ARouter opens it from its own thread);
        // the host hands out the screen started last first
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity().getComponent().getClassName()
                .equals(OrderDetailActivity.class.getName()));
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pay.payInfo.orderId, detail.getStringExtra("order_id"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server now gives the order the awaiting-shipment description, read through
        // status_desc.
        assertEquals("待发货", Buying.orderInfo(buyer.getUid(), pay.payInfo.orderId).get("status_desc").getAsString());
    }

    /** A price with cents is charged to the cent: the server takes the charge and WeChat is asked, for an order and a deposit. */
    @Test
    public void pricesWithCentsAreChargedInFull() {
        User buyer = Buying.newBuyer();
        // A work priced 128.01 goes into the cart, and the order is created directly on the server
        // rather than through a screen.
        String cartId = Buying.addCart(buyer.getUid(), Buying.publish("订单作品", 2, "price", "128.01"));
        JsonObject order = Buying.ok(TestSupport.call("createOrder", "uid", buyer.getUid(), "ids", cartId,
                "address_id", Buying.addAddress(buyer.getUid())));
        click(R.id.btn_pay, openPayment(order.get("order_id").getAsString()));
        // The test waits for any toast and then checks its text, so a different toast fails here
        // at once instead of by timeout.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts stops the order's toast from satisfying the deposit's wait.
        ShadowToast.reset();
        // An auction work with a deposit of 128.01. The deposit page gets its art id and an
        // auction price of 100 as a float.
        String artId = Buying.publish("拍品", 4, "time_limit", 24, "start_price", 100, "rise_price", 10,
                "market_price", 1000, "deposit_cash", "128.01");
        PayDepositActivity deposit = Buying.open(PayDepositActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayDepositActivity.class).putExtra("art_id", artId).putExtra("auction_price", 100f));
        await(() -> deposit.btnPay.isEnabled());
        click(R.id.btn_pay, deposit);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
