package com.lorratec.buying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.lorratec.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.brisarex.model.Result;
import org.brisarex.model.User;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the buying tests share: a buyer of their own, works of their own in a seller's shop, an order
 * made through the cart, and the payment apps' and payment servers' part of paying.
 */
final class Buying {
    /**
     * Every work these tests publish goes to this seller's shop unless another seller is named.
     */
    static final String SELLER = "10003";
    /**
     * Counts the buyers made in this JVM; it is static, so it goes on across test classes in one
     * run.
     */
    private static int buyers;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** A buyer no other test uses, logged in as the app logs in. */
    static User newBuyer() {
        // The first call logs in 13900070001 and the fifth 13900070005; %04d keeps the number at
        // 11 digits up to 9999 buyers.
        return TestSupport.login(String.format("1390007%04d", ++buyers));
    }

    /**
     * Fails the test with the server's message when the call did not succeed; otherwise the data,
     * which must be a JSON object.
     */
    static JsonObject ok(Result<JsonElement> result) {
        assertTrue(result.message, result.isSuccess());
        return result.data.getAsJsonObject();
    }

    static String publish(String title, int type, Object... priceKeys) {
        return publish(SELLER, title, type, priceKeys);
    }

    /** Publishes a work of the type in the seller's shop; the rest of the form is the type's price keys. */
    static String publish(String seller, String title, int type, Object... priceKeys) {
        // Keys and values alternate, so the priceKeys appended after this form must come in pairs
        // too.
        Object[] form = {"uid", seller, "img_path", "21", "title", title, "vertical", 50, "horizontal", 40,
                "produce_time", "2020", "material", "宣纸", "tags", "43", "type", type};
        Object[] all = new Object[form.length + priceKeys.length];
        System.arraycopy(form, 0, all, 0, form.length);
        System.arraycopy(priceKeys, 0, all, form.length, priceKeys.length);
        return ok(TestSupport.call("publishArt", all)).get("art_id").getAsString();
    }

    static String addAddress(String uid) {
        ok(TestSupport.call("addUserAddress", "uid", uid, "is_default", 1, "name", "买家", "sex", "先生",
                "mobile", "13900070000", "province_id", "110000", "city_id", "110100", "district_id", "110105",
                "address", "长安街1号"));
        // Only the first entry of the list is read, so this is meant for a buyer who has no
        // address yet.
        return TestSupport.call("getUserAddressList", "uid", uid).data.getAsJsonArray().get(0).getAsJsonObject()
                .get("id").getAsString();
    }

    /** The cart item of the work, put in the buyer's cart. */
    static String addCart(String uid, String artId) {
        return ok(TestSupport.call("addCart", "uid", uid, "shop_id", shopOf(artId), "goods_id", artId, "num", "1",
                "type", "1")).get("cart_id").getAsString();
    }

    static String shopOf(String artId) {
        return ok(TestSupport.call("getArtDetail", "art_id", artId)).getAsJsonObject("shopInfo").get("id").getAsString();
    }

    /** An unpaid order of one new work at the price, made through the cart: {order_id, order_code}. */
    static JsonObject order(String uid, String addressId, int price) {
        // Each order publishes a new work, so no two orders share a work.
        String cartId = addCart(uid, publish("订单作品", 2, "price", price));
        return ok(TestSupport.call("createOrder", "uid", uid, "ids", cartId, "address_id", addressId));
    }

    static JsonObject orderInfo(String uid, String orderId) {
        return ok(TestSupport.call("getUserOrderDetail", "uid", uid, "order_id", orderId)).getAsJsonObject("orderInfo");
    }

    /** The WeChat Pay server's notice to the notify URL the server handed out: the trade was paid. */
    static void wechatPaid(String notifyUrl, String tradeNo, long cents) throws Exception {
        // total_fee is in cents: 1500 pays ￥15.
        String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><out_trade_no>"
                + tradeNo + "</out_trade_no><total_fee>" + cents + "</total_fee></xml>";
        HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole reply body at once.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // A reply without SUCCESS means the notice was not taken.
            assertTrue(s.next().contains("SUCCESS"));
        }
    }

    /** A user's fling to the list's end, which asks for the next page. */
    static void scrollToEnd(androidx.recyclerview.widget.RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Runs the main looper's delayed work for 2 s, so the scroll ends and the next page is
        // asked for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Opens the screen as the system does; it is closed after the test. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Kept so that closeScreens can take it down after the test.
        screens.add(controller);
        return controller.get();
    }

    /** A screen left open would go on taking events, broadcasts and timer ticks in the tests after it. */
    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop, destroy: the order in which the system takes a screen down.
            screen.pause().stop().destroy();
        }
        // Cleared so the next test does not take these screens down a second time.
        screens.clear();
    }

    /** WeChat's answer to the app, as WeChat sends it: a PayResp to <app package>.wxapi.WXPayEntryActivity. */
    static WXPayEntryActivity wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The send must succeed, or no screen was started for the lines below to pick up.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // This screen is not added to screens, so closeScreens does not take it down.
        return Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }
}
