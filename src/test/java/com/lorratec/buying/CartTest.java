/*
 * Covers the cart screen and the order confirmation screen. Each test makes a new buyer and puts
 * works in the cart through Buying's server calls, opens the screen, drives it with clicks, and
 * checks the result both on screen and by reading the cart or order back from the server.
 * Publishing under SELLER and under 10004 puts works in two shops, which is how the
 * one-shop-per-checkout rule is reached.
 */
package com.lorratec.buying;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.activity.ConfirmOrderActivity;
import com.lorratec.activity.ShopCartActivity;
import com.lorratec.user.address.EditAddressActivity;
import com.payment.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.call;
import static com.lorratec.TestSupport.clickText;
import static com.lorratec.TestSupport.viewWithText;
import static com.lorratec.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CartTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    private static void click(View view) {
        // Unlike the campaign tests' tap, there is no pause before the click.
        view.performClick();
        await(() -> true);
    }

    private static View row(ShopCartActivity cart, String title) {
        // The title's parent view is taken as the whole row, so the row's checkbox and delete
        // button are found inside it.
        return (View) viewWithText(cart.mSectionLayout, title).getParent();
    }

    /** Items by shop, the total of the checked ones, delete after confirming, and checkout of one shop only. */
    @Test
    public void cartByShopTotalDeleteAndCheckout() {
        String uid = Buying.newBuyer().getUid();
        String first = Buying.addCart(uid, Buying.publish("购物车甲", 2, "price", 100));
        String second = Buying.addCart(uid, Buying.publish("购物车乙", 2, "price", 250.5));
        // Published under shop 10004, so this item sits in a second shop section apart from the
        // first two.
        String other = Buying.addCart(uid, Buying.publish("10004", "购物车丙", 2, "price", 80));
        ShopCartActivity cart = Buying.open(ShopCartActivity.class, null);
        await(() -> viewWithText(cart.mSectionLayout, "购物车丙") != null);
        assertNotNull(viewWithText(cart.mSectionLayout, "观澜画廊"));
        assertNotNull(viewWithText(cart.mSectionLayout, "守拙斋"));
        assertEquals("去付款(0)", cart.btnGoPay.getText().toString());
        // Nothing is checked yet, so the count is 0 and checkout is disabled.
        assertFalse(cart.btnGoPay.isEnabled());

        click(row(cart, "购物车甲").findViewById(R.id.cb_selected));
        click(row(cart, "购物车乙").findViewById(R.id.cb_selected));
        // 100 + 250.5 = 350.5, the total of the two checked items; 购物车丙 is not checked yet.
        assertEquals("￥350.5", cart.tvOrderPrice.getText().toString());
        assertEquals("去付款(2)", cart.btnGoPay.getText().toString());
        click(row(cart, "购物车丙").findViewById(R.id.cb_selected));
        click(cart.btnGoPay);
        assertEquals("一次只能结算一家店铺商品", ShadowToast.getTextOfLatestToast());
        // The refusal must start no screen; getNextStartedActivity returns null when nothing was
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(row(cart, "购物车丙").findViewById(R.id.iv_btn_delete));
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要删除吗？"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The id is matched with its quotes, so a longer id that happens to contain it cannot pass
        // as the deleted one.
        assertFalse(call("getCart", "uid", uid).data.toString().contains("\"" + other + "\""));
        // The deleted item was the third checked one, so the count falls back to the two items
        // that are left.
        assertEquals("去付款(2)", cart.btnGoPay.getText().toString());

        click(cart.btnGoPay);
        Intent confirm = nextStarted();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(first, second)),
                new HashSet<>(Arrays.asList(confirm.getStringExtra("ids").split(","))));
        assertTrue(cart.isFinishing());
    }

    /** Deleting rows one after another: each delete acts on the row tapped, though the rows below moved up. */
    @Test
    public void deleteOneRowThenTheNext() {
        String uid = Buying.newBuyer().getUid();
        for (String title : new String[]{"删除甲", "删除乙", "删除丙"}) {
            Buying.addCart(uid, Buying.publish(title, 2, "price", 100));
        }
        ShopCartActivity cart = Buying.open(ShopCartActivity.class, null);
        await(() -> viewWithText(cart.mSectionLayout, "删除丙") != null);
        // This row's view is taken before any delete and tapped only after the first delete has
        // moved the rows up.
        View second = row(cart, cart.cartList.get(0).goodsList.get(1).goodsName);
        String last = cart.cartList.get(0).goodsList.get(2).goodsName;
        for (View tapped : new View[]{row(cart, cart.cartList.get(0).goodsList.get(0).goodsName), second}) {
            click(tapped.findViewById(R.id.iv_btn_delete));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
            await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast makes the next await wait for the new delete's toast, not the one
            // already shown.
            ShadowToast.reset();
        }
        String left = call("getCart", "uid", uid).data.toString();
        assertEquals(1, cart.cartList.get(0).goodsList.size());
        // Only the third item is left, both on screen and in the server's cart.
        assertTrue(left, left.contains(last));
    }

    /** The cart items and their total, the default address, and the order they make, which goes on to payment. */
    @Test
    public void confirmOrderCreatesOrderAndPays() {
        String uid = Buying.newBuyer().getUid();
        Buying.addAddress(uid);
        String ids = Buying.addCart(uid, Buying.publish("确认甲", 2, "price", 100)) + ","
                + Buying.addCart(uid, Buying.publish("确认乙", 2, "price", 250.5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("ids", ids);
        ConfirmOrderActivity confirm = Buying.open(ConfirmOrderActivity.class, intent);
        // Both the items and the default address load from the server; submitting before the
        // address arrives would take the no-address path.
        await(() -> confirm.btnSubmitOrder.isEnabled() && confirm.address != null);
        assertEquals(2, confirm.adapter.getItemCount());
        assertEquals("￥350.5", confirm.tvOrderPrice.getText().toString());
        assertEquals("买家", confirm.tvReceiverName.getText().toString());
        // The province, city and district ids that Buying.addAddress sends come back as names,
        // placed before the street.
        assertEquals("北京市北京市朝阳区长安街1号", confirm.tvReceiverAddress.getText().toString());

        click(confirm.btnSubmitOrder);
        Intent pay = nextStarted();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = Buying.orderInfo(uid, pay.getStringExtra("order_id"));
        assertEquals("待付款", order.get("status_desc").getAsString());
        assertEquals(2, order.getAsJsonArray("goodsList").size());
        assertEquals(350.5, order.get("price").getAsDouble(), 0);
        // Creating the order removes its items from the cart, so the server's cart has no shop
        // left.
        assertEquals(0, call("getCart", "uid", uid).data.getAsJsonObject().getAsJsonArray("shopList").size());
        assertTrue(confirm.isFinishing());
    }

    /** No address yet: the form for one opens first. Items of two shops: the server's refusal shows. */
    @Test
    public void confirmOrderRefusals() {
        String uid = Buying.newBuyer().getUid();
        String ids = Buying.addCart(uid, Buying.publish("无地址", 2, "price", 100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("ids", ids);
        ConfirmOrderActivity confirm = Buying.open(ConfirmOrderActivity.class, intent);
        await(() -> confirm.btnSubmitOrder.isEnabled());
        click(confirm.btnSubmitOrder);
        // With no address, submitting shows the prompt and opens the address form instead of
        // making an order.
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(EditAddressActivity.class.getName(), nextStarted().getComponent().getClassName());

        ids += "," + Buying.addCart(uid, Buying.publish("10004", "另一家", 2, "price", 80));
        intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("ids", ids);
        ConfirmOrderActivity twoShops = Buying.open(ConfirmOrderActivity.class, intent);
        // The refusal comes while the screen loads, with no tap at all, and leaves submit
        // disabled.
        await(() -> "一次只能结算一家店铺商品".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twoShops.btnSubmitOrder.isEnabled());
    }
}
