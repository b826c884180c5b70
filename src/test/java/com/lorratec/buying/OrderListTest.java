/*
 * Exercises OrderListActivity on orders the test server holds in every status, driving each row's
 * more button and the dialog it opens. row(), state() and menu() look a row up by order id each
 * time, so they keep working after rows are removed or rebound. The test builds eleven orders and
 * works through cancel, delete, remind, return and confirm. It then loads the next page to check
 * that no order is lost or repeated. paid() is also used by OrderDetailTest to move an order to
 * paid.
 */
package com.lorratec.buying;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.OrderListActivity;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My orders: each row's menu offers what the order's status allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderListTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    /**
     * Scans the adapter from position 0 until an item's id matches. RecyclerView returns a holder
     * only for a position it has laid out, so a row that is not laid out gives null and the call
     * fails.
     */
    private static android.view.View row(OrderListActivity page, String orderId) {
        int position = 0;
        while (!page.adapter.getItem(position).id.equals(orderId)) {
            position++;
        }
        return page.mSuperRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String state(OrderListActivity page, String orderId) {
        return ((android.widget.TextView) row(page, orderId).findViewById(R.id.tv_order_state)).getText().toString();
    }

    /**
     * Opens the row's menu dialog and clicks the entry with the given text in the latest dialog.
     */
    private static void menu(OrderListActivity page, String orderId, String item) {
        row(page, orderId).findViewById(R.id.btn_more).performClick();
        await(() -> true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /**
     * Posts a WeChat payment notice for the order's code to the test server's notify URL, with the
     * amount in cents. Returns the order id for the calls that follow.
     */
    static String paid(JsonObject order, int cents) throws Exception {
        Buying.wechatPaid(TestSupport.server().url() + "/notify/wechat", order.get("order_code").getAsString(), cents);
        return order.get("order_id").getAsString();
    }

    @Test
    public void menusByStatus() throws Exception {
        String uid = Buying.newBuyer().getUid();
        String address = Buying.addAddress(uid);
        for (int i = 0; i < 7; i++) {  // older orders, filling the first page and one of the second
            Buying.order(uid, address, 50);
        }
        // The clock advances split the orders into age groups: the seven older ones, then the four
        // middle ones, then the unpaid one as the newest.
        TestSupport.server().advanceClock(1);
        String toShip = paid(Buying.order(uid, address, 200), 20000);
        String shipped = paid(Buying.order(uid, address, 300), 30000);
        Buying.ok(call("addOrderExpress", "uid", Buying.SELLER, "order_id", shipped, "express_id", "1", "express_code", "SF100001"));
        String cancelled = Buying.order(uid, address, 400).get("order_id").getAsString();
        Buying.ok(call("cancelOrder", "uid", uid, "order_id", cancelled));
        TestSupport.server().advanceClock(1);
        String unpaid = Buying.order(uid, address, 100).get("order_id").getAsString();
        OrderListActivity page = Buying.open(OrderListActivity.class, null);
        // Eleven orders exist, and the first page holds 10.
        await(() -> page.adapter.getItemCount() == 10);

        // the newest comes first: a cancelled order stays, shown cancelled, and then offers delete
        menu(page, unpaid, "取消订单");
        await(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", state(page, unpaid));
        // Cancelling keeps the row: the count stays at 10 and the server status is -1.
        assertEquals(10, page.adapter.getItemCount());
        assertEquals(-1, Buying.orderInfo(uid, unpaid).get("status").getAsInt());
        // the rows below a removed one must still act on their own order
        menu(page, unpaid, "删除订单");
        await(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
        // 300 ms of main-looper time pass after the delete before the server and the remaining
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(call("getUserOrderList", "uid", uid).data.toString().contains("\"" + unpaid + "\""));
        assertEquals("已取消", state(page, cancelled));

        menu(page, toShip, "提醒商家发货");
        await(() -> "已提醒商家发货".equals(ShadowToast.getTextOfLatestToast()));
        menu(page, shipped, "申请退货");
        // The return entry starts a dial intent to the hot_line string, not a screen of the app.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + page.getString(R.string.hot_line), dial.getDataString());
        menu(page, shipped, "确认收货");
        await(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "已完成".equals(state(page, shipped)));
        // A completed order hides the more button, so it offers no menu.
        assertEquals(android.view.View.GONE, row(page, shipped).findViewById(R.id.btn_more).getVisibility());
        assertEquals(15, Buying.orderInfo(uid, shipped).get("status").getAsInt());

        // the next page after the deleted row: the 10 orders left, each once
        Buying.scrollToEnd(page.mSuperRecyclerView);
        // Eleven orders minus the deleted one leaves 10. With 9 rows shown, the next page must add
        // exactly one, and the set of ids catches any repeat.
        await(() -> page.adapter.getItemCount() >= 10);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            ids.add(page.adapter.getItem(i).id);
        }
        assertEquals(10, page.adapter.getItemCount());
        assertEquals(10, ids.size());
    }
}
