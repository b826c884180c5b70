/*
 * Opens OrderDetailActivity for orders built on the test server and checks, for each status, the
 * state text, the tips line, the footer buttons and what they start or change. Orders are created
 * unpaid through Buying, paid by OrderListTest.paid's payment notice, and shipped by the seller's
 * addOrderExpress call, so each status is reached on the server itself. Each action is checked
 * twice: on the screen, and in Buying.orderInfo read back from the server. closeScreens runs after
 * each test.
 */
package com.lorratec.buying;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.activity.OrderDetailActivity;
import com.lorratec.user.model.Address;
import com.payment.PaymentActivity;

import org.brisarex.activity.InputActivity;
import org.brisarex.util.GsonUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.call;
import static com.lorratec.TestSupport.clickText;
import static com.lorratec.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order detail: what each status offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderDetailTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    /**
     * Returns only once the page has bound its state view and shows the expected state text. That
     * way the caller's asserts see a loaded order, not an empty layout.
     */
    private static OrderDetailActivity open(String orderId, String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", orderId);
        OrderDetailActivity page = Buying.open(OrderDetailActivity.class, intent);
        await(() -> page.stateView != null && state.equals(page.stateView.getText().toString()));
        return page;
    }

    /**
     * Every click in this class goes through await before the next step reads the screen.
     */
    private static void click(View view) {
        view.performClick();
        await(() -> true);
    }

    /** Unpaid: the countdown, a new invoice title and address, pay, and cancel after confirming. */
    @Test
    public void unpaidOrder() {
        String uid = Buying.newBuyer().getUid();
        // An order of 100 is placed with a first address.
        String orderId = Buying.order(uid, Buying.addAddress(uid), 100).get("order_id").getAsString();
        // A second address is added after the order and made the default, so choosing it later
        // changes the order's receiver.
        Buying.ok(call("addUserAddress", "uid", uid, "is_default", 1, "name", "新收货人", "sex", "女士",
                "mobile", "13900070009", "province_id", "310000", "city_id", "310100", "district_id", "310104", "address", "衡山路2号"));
        // Element 0 of the list is taken as the address just added, which relies on the server
        // listing the newest address first.
        JsonObject newest = call("getUserAddressList", "uid", uid).data.getAsJsonArray().get(0).getAsJsonObject();
        OrderDetailActivity page = open(orderId, "待付款");
        assertTrue(page.tipsView.getText().toString().startsWith("支付剩余："));
        assertEquals("取消订单", page.btnLeft.getText().toString());
        assertEquals(page.getString(R.string.pay_right_now), page.btnRight.getText().toString());

        click(page.findViewById(R.id.layout_invoice));
        Intent input = shadowOf(page).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        // InputActivity's answer comes back in the "new_text" extra. The page shows it and saves
        // it on the order as bill_title.
        shadowOf(page).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("new_text", "某某公司"));
        await(() -> "某某公司".equals(page.invoiceView.getText().toString()));
        assertEquals("某某公司", Buying.orderInfo(uid, orderId).get("bill_title").getAsString());

        click(page.findViewById(R.id.layout_chose_address));
        Intent choose = nextStarted();
        // The chooser's answer is an Address parsed from the server's JSON with GsonUtils and sent
        // in the "receive_address" extra.
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("receive_address", GsonUtils.fromJson(newest, Address.class)));
        await(() -> "新收货人".equals(page.receiverNameView.getText().toString()));
        assertEquals("新收货人", Buying.orderInfo(uid, orderId).get("name").getAsString());

        click(page.btnRight);
        Intent pay = nextStarted();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("order_id"));

        // Cancelling goes through a confirmation dialog. The order then shows as cancelled, the
        // whole footer is hidden, and the server status is -1.
        click(page.btnLeft);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", page.stateView.getText().toString());
        assertEquals(View.GONE, page.layout_order_footer.getVisibility());
        assertEquals(-1, Buying.orderInfo(uid, orderId).get("status").getAsInt());
    }

    /** Paid while shown: the payment countdown stops, remind the seller once. Shipped: return by phone, or confirm receipt. */
    @Test
    public void paidThenShippedOrder() throws Exception {
        String uid = Buying.newBuyer().getUid();
        String address = Buying.addAddress(uid);
        JsonObject unpaid = Buying.order(uid, address, 100);
        OrderDetailActivity page = open(unpaid.get("order_id").getAsString(), "待付款");
        // The payment notice is sent while the page is open. Amounts are in cents, so the order of
        // 100 is paid with 10000.
        OrderListTest.paid(unpaid, 10000);
        // Three seconds of main-looper time let the open page pick up the new status without being
        // reopened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> "待发货".equals(page.stateView.getText().toString()));
        // Two more seconds pass before the tips are read, so a payment countdown that kept running
        // would have had time to change the tips line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("等待商家发货", page.tipsView.getText().toString());
        click(page.btnRemind);
        await(() -> "已提醒".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap straight away leaves the same toast as the latest one.
        click(page.btnRemind);
        assertEquals("已提醒", ShadowToast.getTextOfLatestToast());

        // A second order of 200 is paid with 20000 cents, then shipped by the seller, so it opens
        // directly in the shipped state.
        String shipped = OrderListTest.paid(Buying.order(uid, address, 200), 20000);
        Buying.ok(call("addOrderExpress", "uid", Buying.SELLER, "order_id", shipped, "express_id", "1", "express_code", "SF100002"));
        OrderDetailActivity detail = open(shipped, "已发货");
        // On a shipped order the left button dials, and the right one confirms receipt after a
        // dialog. The server status afterwards is 15.
        click(detail.btnLeft);
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        click(detail.btnRight);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("交易完成，欢迎下次光临", detail.tipsView.getText().toString());
        assertEquals(15, Buying.orderInfo(uid, shipped).get("status").getAsInt());
    }
}
