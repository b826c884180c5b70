/*
 * Pays an order through OrderListTest.paid so the server writes its messages, then reaches the
 * message screen as a user does: main screen, page 3, message button. It checks that both messages
 * are listed, the order's submitted one and its paid one, and that the server's unread count is
 * "0" once the list has been opened.
 */
package com.lorratec.buying;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.MessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.call;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the Mine tab's message button lists what the server wrote as the user's order changed. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    @Test
    public void messagesOfTheUsersOrder() throws Exception {
        String uid = Buying.newBuyer().getUid();
        // A new buyer with their own address and order, so no other test's messages show up in
        // this list.
        JsonObject order = Buying.order(uid, Buying.addAddress(uid), 100);
        String code = order.get("order_code").getAsString();
        OrderListTest.paid(order, 10000);

        MainActivity main = Buying.open(MainActivity.class, null);
        main.mViewPager.setCurrentItem(3);
        // The tab builds its views only after it is shown, so the button with id 1002 is looked up
        // once it exists.
        await(() -> main.findViewById(1002) != null);
        main.findViewById(1002).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity page = Buying.open(MessageActivity.class, next);
        // Two rows: one written when the order was created and one when it was paid.
        await(() -> page.adapter.getItemCount() == 2);
        await(() -> viewWithText(page.mSuperRecyclerView, "订单" + code + "付款成功，等待商家发货") != null);
        await(() -> viewWithText(page.mSuperRecyclerView, "订单" + code + "已提交，请在30分钟内付款") != null);
        JsonObject user = Buying.ok(call("userInfo", "uid", uid)).getAsJsonObject("userInfo");
        // Opening the message list clears the unread count; the server sends it as a string.
        assertEquals("0", user.get("message_count").getAsString());
    }
}
