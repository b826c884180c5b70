/*
 * Walks one campaign claim through its screens against the server that TestSupport.call reaches:
 * the list, the work, the claim form, the postage payment and the success screen. Each screen is
 * opened from the intent the one before it started, through next, which first checks that intent's
 * class; Buying.open records the screen so the @After hook can close it. Server state such as
 * stock, the share flag and order status is read back directly to prove each tap reached the
 * server. Payment is finished from outside the app, first with the pay server's notice and then
 * with WeChat's answer. The second test covers the three refusals.
 */
package com.lorratec.buying;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.OrderDetailActivity;
import com.lorratec.huodong.ActivitiesActivity;
import com.lorratec.huodong.ActivitiesArtActivity;
import com.lorratec.huodong.PayActivitiesActivity;
import com.lorratec.huodong.ReceiveArtActivity;
import com.lorratec.huodong.ReceiveArtSuccessActivity;
import com.lorratec.user.R;
import com.lorratec.user.address.EditAddressActivity;
import com.shop.activity.ShopActivity;

import org.brisarex.model.User;
import org.brisarex.widget.pickerview.PickerViewDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.clickText;
import static com.lorratec.TestSupport.nextStarted;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A campaign's free work, shared to WeChat Moments, claimed to an address, its postage paid. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @After
    public void closeScreens() {
        // Every screen in this class comes from Buying.open, directly or through next or openWork,
        // so this one call closes all of them.
        Buying.closeScreens();
    }

    /** The screen the app started next, opened as the system opens it. */
    private static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextStarted();
        // Fails on the class name before the screen is built, so a wrong screen never gets opened
        // and driven by later steps.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Buying.open(screen, intent);
    }

    private static <T extends Activity> T openWork(Class<T> screen, String artId) {
        // Skips the campaign list and opens the screen with only art_id, which is all the refusal
        // test needs.
        return Buying.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("art_id", artId));
    }

    /** A user's tap, after the screens' double-tap guard (500 ms) has passed. */
    private static void tap(View view) throws InterruptedException {
        // 600 ms is longer than the 500 ms guard, so this tap is not taken as the second half of a
        // double tap.
        Thread.sleep(600);
        view.performClick();
        await(() -> true);
    }

    private static int stock(String uid) {
        // Reads the stock of work 310 as this buyer sees it, so the test can check that the claim
        // lowers it by exactly one.
        return Buying.ok(TestSupport.call("getEventArt", "uid", uid, "art_id", "310")).getAsJsonObject("artInfo").get("stock").getAsInt();
    }

    @Test
    public void claimFromTheCampaignListToTheSuccessScreen() throws Exception {
        User buyer = Buying.newBuyer();
        // The first address, also marked default; the call below adds a second default with
        // another name, so the claim screen shows which of the two it picked.
        Buying.addAddress(buyer.getUid());
        // the default address is used before the first one
        Buying.ok(TestSupport.call("addUserAddress", "uid", buyer.getUid(), "is_default", 1, "name", "周舟", "sex", "女士",
                "mobile", "13900071111", "province_id", "110000", "city_id", "110100", "district_id", "110105", "address", "文三路2号"));
        // Read before any claim, because the claim itself, and not the payment, lowers the stock.
        int stock = stock(buyer.getUid());

        ActivitiesActivity list = Buying.open(ActivitiesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class));
        // The list loads from the server, so its rows exist only once a known title has appeared.
        await(() -> viewWithText(list.mSuperRecyclerView, "荷塘小品") != null);
        assertEquals("新春赠画", list.getTitle().toString());
        assertNotNull(viewWithText(list.mSuperRecyclerView, "您目前有1次领取机会哟！"));
        // The label is looked up inside the row of 小猫速写 only, so 已领完 is shown to belong to that
        // work and not to some other row.
        assertNotNull(viewWithText(list.mSuperRecyclerView.findContainingItemView(viewWithText(list.mSuperRecyclerView, "小猫速写")), "已领完"));
        clickText(list.mSuperRecyclerView, "活动规则");
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "活动期间，分享作品到朋友圈即可免费领取一幅，每人限领1次，只需支付15元邮费。"));

        list.mSuperRecyclerView.findContainingItemView(viewWithText(list.mSuperRecyclerView, "荷塘小品")).performClick();
        ActivitiesArtActivity art = next(ActivitiesArtActivity.class);
        // shopId is set only once the work's detail has loaded, so the test waits on it before
        // reading the button.
        await(() -> art.shopId != null);
        // not shared yet: the button shares to WeChat Moments, the share is logged, and only then does it claim
        assertEquals("分享到朋友圈", art.shareButton.getText().toString());
        tap(art.shareButton);
        await(() -> art.shareButton.getTag() != null);
        assertEquals("立即领取", art.shareButton.getText().toString());
        // Sharing must not start a screen; claiming happens only on a later tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(1, Buying.ok(TestSupport.call("getArtDetail", "uid", buyer.getUid(), "art_id", "310"))
                .getAsJsonObject("artInfo").get("is_share").getAsInt());
        // Taking the shop intent off the queue here lets next, after the second share-button tap,
        // find the claim screen instead of the shop.
        tap(art.findViewById(com.lorratec.R.id.tv_go_shop));
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("201", shop.getStringExtra("shop_id"));
        tap(art.shareButton);

        ReceiveArtActivity receive = next(ReceiveArtActivity.class);
        await(() -> receive.btnReceive.isEnabled());
        // The receiver line is "收货人：", the name, four spaces and the mobile number; it shows 周舟,
        // the address added second.
        assertEquals("收货人：周舟    13900071111", receive.mReceiveAddressLayout.tvReceiver.getText().toString());
        assertNotNull(viewWithText(receive.getWindow().getDecorView(), "领取后请在30分钟内支付邮费，超时订单自动关闭。"));
        tap(receive.btnReceive);

        PayActivitiesActivity pay = next(PayActivitiesActivity.class);
        await(() -> pay.btnPay.isEnabled());
        // The postage matches the 15 元 in the rules dialog.
        assertEquals("￥15", pay.tvPayPrice.getText().toString());
        assertEquals(stock - 1, stock(buyer.getUid()));
        tap(pay.btnPay);
        // The toast shows the app found no WeChat to open, so the test plays both of WeChat's
        // parts itself.
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // 1500 is the ￥15 postage in cents (15 × 100), the unit WeChat Pay's total_fee uses.
        Buying.wechatPaid(pay.payInfo.wechatNotify, pay.payInfo.orderCode, 1500);
        // errCode 0 is WeChat's success code; the pay screen is expected to finish once that
        // answer arrives.
        Buying.wechatAnswers(0);
        await(pay::isFinishing);
        assertEquals("待发货", Buying.orderInfo(buyer.getUid(), pay.payInfo.orderId).get("status_desc").getAsString());

        // the success screen over the main one (the host hands out the screen started last first)
        Intent done = nextStarted();
        // Checked only: this is the main screen's intent, which comes after the success screen's
        // intent that the test keeps in done.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        ReceiveArtSuccessActivity success = Buying.open(ReceiveArtSuccessActivity.class, done);
        clickText(success.getWindow().getDecorView(), "我知道了");
        assertTrue(success.isFinishing());
        // The first success screen has finished, so the same intent opens a second one to try its
        // other button.
        ReceiveArtSuccessActivity again = Buying.open(ReceiveArtSuccessActivity.class, done);
        clickText(again.getWindow().getDecorView(), "查看订单");
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the id of the order just paid, not of some other order.
        assertEquals(pay.payInfo.orderId, detail.getStringExtra("order_id"));
    }

    @Test
    public void noStockNoAddressAndNotSharedAreRefused() throws Exception {
        User buyer = Buying.newBuyer();
        // Work 311 has no stock left, so its button shows 已领完 and is disabled before any tap.
        ActivitiesArtActivity taken = openWork(ActivitiesArtActivity.class, "311");
        await(() -> taken.shopId != null);
        assertEquals("已领完", taken.shareButton.getText().toString());
        assertFalse(taken.shareButton.isEnabled());

        // no address: the claim asks for one and opens the form; the one saved there is the one used
        ReceiveArtActivity receive = openWork(ReceiveArtActivity.class, "310");
        await(() -> receive.btnReceive.isEnabled());
        // This buyer has no address, so the receiver line shows the prompt in its place.
        assertEquals("请添加收货地址", receive.mReceiveAddressLayout.tvReceiver.getText().toString());
        tap(receive.btnReceive);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        EditAddressActivity form = next(EditAddressActivity.class);
        ShadowActivity.IntentForResult opened = shadowOf(receive).getNextStartedActivityForResult();
        // The form is started for a result under request code 57; that same intent is handed back
        // below together with the form's result.
        assertEquals(57, opened.requestCode);
        form.etReceiverName.setText("林晚");
        form.mMobileLayout.getMobileEditText(true).setText("13900072222");
        tap(form.findViewById(R.id.layout_address_city));
        // The picker is confirmed without scrolling, so the city it shows first is taken.
        tap(((PickerViewDialog<?>) ShadowDialog.getLatestDialog()).btnConfirm);
        form.etAddress.setText("文三路1号");
        tap(form.btnSave);
        await(form::isFinishing);
        // The result is handed to the claim screen by hand; Robolectric does not carry a finished
        // screen's result back to the screen that started it.
        shadowOf(receive).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("收货人：林晚    13900072222", receive.mReceiveAddressLayout.tvReceiver.getText().toString());

        // not shared: the server refuses the claim and the screen says so and stays
        tap(receive.btnReceive);
        // The buyer never shared work 310, so the server refuses the claim and the screen shows
        // that refusal.
        await(() -> "请先分享到朋友圈".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(receive.isFinishing());
    }
}
