/*
 * Drives the seller's screens for one paid order under Robolectric. paidOrder builds and pays an
 * order as a buyer through server calls and an HTTP payment notice. The test then logs back in as
 * the shop owner, opens the order from my shop's list and works its two buttons. The same
 * ShopOrderActivity stays alive throughout, so its status is read again after each
 * SendGoodsActivity save. chooseExpress and sent act on the SendGoodsActivity the test builds, and
 * each check reads the latest toast, so a click must come just before its check.
 */
package com.shop.activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.shop.R;
import com.shop.fragment.MineShopFragment;

import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.nextStarted;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's side of an order: from my shop's orders, refuse closing, ship, remind the buyer, change the shipment. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    /** A buyer's order of the work, paid by WeChat: the payment server's notice as it would come. */
    static void paidOrder(String buyerMobile, String shopId, String artId) throws Exception {
        // Logs in as the buyer, so the test has to log in as the owner again after this helper
        // returns.
        String buyer = TestSupport.login(buyerMobile).getUid();
        // The receiver name 买家 stored here is what SendGoods later shows as the receiver.
        String address = TestSupport.call("addUserAddress", "uid", buyer, "name", "买家", "sex", "先生", "mobile", "13912345678",
                "province_id", "110000", "city_id", "110100", "district_id", "110105", "address", "长安街1号")
                .data.getAsJsonObject().get("id").getAsString();
        assertTrue(TestSupport.call("addCart", "uid", buyer, "shop_id", shopId, "goods_id", artId, "num", "1", "type", "1").isSuccess());
        // Assumes the new cart item is the first goods of the first shop in the buyer's cart.
        String cartId = TestSupport.call("getCart", "uid", buyer).data.getAsJsonObject().getAsJsonArray("shopList").get(0)
                .getAsJsonObject().getAsJsonArray("goodsList").get(0).getAsJsonObject().get("id").getAsString();
        // order_code is the trade number that the payment notice must carry for the server to
        // match it to this order.
        String code = TestSupport.call("createOrder", "uid", buyer, "ids", cartId, "address_id", address)
                .data.getAsJsonObject().get("order_code").getAsString();
        // WeChat's total_fee counts in fen, so 50000 is 500.00 yuan.
        String notice = "<xml><result_code>SUCCESS</result_code><out_trade_no>" + code + "</out_trade_no><total_fee>50000</total_fee></xml>";
        // Posts the notice to the server's WeChat notify URL from outside the app, as the payment
        // platform would; try-with-resources closes the response.
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().url() + "/notify/wechat")
                .post(RequestBody.create(MediaType.parse("text/xml"), notice)).build()).execute()) {
            // A reply containing SUCCESS shows the server accepted the notice, so the order should
            // now wait for shipping.
            assertTrue(answer.body().string().contains("SUCCESS"));
        }
    }

    /** Picks the express company in the list SendGoods opens, and hands it back. */
    static void chooseExpress(SendGoodsActivity send, String name) {
        // Robolectric records started activities rather than launching them, so the picker is
        // built by hand from the intent that was started.
        send.findViewById(R.id.layout_express).performClick();
        Intent pick = nextStarted();
        ExpressListActivity list = Robolectric.buildActivity(ExpressListActivity.class, pick).setup().get();
        // The express list loads asynchronously, so the row with the name has to appear before it
        // can be tapped.
        await(() -> viewWithText(list.mSuperRecyclerView, name) != null);
        list.mSuperRecyclerView.findContainingItemView(viewWithText(list.mSuperRecyclerView, name)).performClick();
        // Hands the picker's result code and intent back to SendGoods against the same request
        // intent, as onActivityResult would deliver them.
        shadowOf(send).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Taps confirm and waits until the latest toast matches; String.valueOf turns "no toast yet"
     * into the text "null", so the comparison never meets a null.
     */
    static void sent(SendGoodsActivity send, String toast) {
        send.findViewById(R.id.btn_confirm_send).performClick();
        await(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The left button first tries to close the order and is refused; after shipping it reminds the
     * buyer, once with success and then with a refusal. The right button first ships and later
     * changes the shipment.
     */
    @Test
    public void shipRemindAndChangeTheShipment() throws Exception {
        User owner = MineShopTest.owner("13900000905");
        String artId = MineShopTest.publish(owner, "冬雪图", 500);
        paidOrder("13900000906", owner.getShopId(), artId);
        TestSupport.login("13900000905");

        MineShopFragment orders = MineShopTest.list(MineShopTest.myShop(), 2);
        await(() -> viewWithText(orders.mSuperRecyclerView, "待发货") != null);
        orders.mSuperRecyclerView.findContainingItemView(viewWithText(orders.mSuperRecyclerView, "冬雪图")).performClick();
        Intent opened = nextStarted();
        // opened keeps the order_id extra, which is used at the end to read the order back from
        // the server.
        ShopOrderActivity order = Robolectric.buildActivity(ShopOrderActivity.class, opened).setup().get();
        await(() -> order.statusText != null);
        assertEquals("待发货", order.statusText.getText().toString());
        order.btnLeft.performClick();
        // This is checked right after the click with no wait, so the refusal has to come
        // synchronously, before any request.
        assertEquals("当前状态不允许关闭交易", ShadowToast.getTextOfLatestToast());

        await(() -> true);
        order.btnRight.performClick();
        SendGoodsActivity send = Robolectric.buildActivity(SendGoodsActivity.class, nextStarted()).setup().get();
        // The receiver name comes from the address that paidOrder added.
        assertEquals("收货人：买家", ((TextView) send.findViewById(R.id.tv_receiver_name)).getText().toString());
        // The form is checked in order: the express company first, then the tracking number, then
        // the save.
        sent(send, "请选择快递公司");
        chooseExpress(send, "中通快递");
        await(() -> true);
        sent(send, "请填写快递单号");
        send.etExpressNo.setText("ZT123456789");
        sent(send, "保存成功");
        // A successful save finishes SendGoods.
        assertTrue(send.isFinishing());

        // the order screen hears "save_express_success" and loads the order again
        await(() -> "已发货".equals(order.statusText.getText().toString()));
        // The first reminder is accepted. A second tap on the same order gives 已提醒过买家收货.
        order.btnLeft.performClick();
        await(() -> "提醒成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        order.btnLeft.performClick();
        await(() -> "已提醒过买家收货".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // SendGoods reopens already filled with the stored company and number, so only the number
        // is changed.
        order.btnRight.performClick();
        send = Robolectric.buildActivity(SendGoodsActivity.class, nextStarted()).setup().get();
        assertEquals("中通快递", send.tvExpress.getText().toString());
        assertEquals("ZT123456789", send.etExpressNo.getText().toString());
        send.etExpressNo.setText("ZT987654321");
        sent(send, "保存成功");
        // Reads the order back as the owner, so the checks are against stored data rather than the
        // screen.
        JsonObject stored = TestSupport.call("getShopOrderDetail", "uid", owner.getUid(), "shop_id", owner.getShopId(),
                "order_id", opened.getStringExtra("order_id")).data.getAsJsonObject().getAsJsonObject("orderInfo");
        // The second save must keep the company and the status code and replace only the tracking
        // number.
        assertEquals(10, stored.get("status").getAsInt());
        assertEquals("中通快递", stored.get("express_name").getAsString());
        assertEquals("ZT987654321", stored.get("express_code").getAsString());
    }
}
