/*
 * Checks the auction screen as a bidder and as the seller. The bidder first follows shop 201 so
 * that unfollowing can be checked. The deposit then goes through in the order the app needs: the
 * pay tap, which fails because WeChat is missing, then a server notice sent by wechatPaid, then
 * the pay result handed to the deposit screen. Only after that does the bid button appear; a bid
 * two steps up must show on the page and in the bid records. The seller only gets a refusal
 * dialog, and another auction's offer sheet refuses to go below its starting offer.
 */
package com.lorratec.browse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.AuctionDetailActivity;
import com.lorratec.activity.OfferPriceRecordsActivity;
import com.payment.PayCallback;
import com.payment.PayDepositActivity;

import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auction page: countdown, deposit first, bids by steps, bid history; the seller may not bid. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

    /**
     * Follows the same pattern as the other detail screens: it sets the art_id extra, then waits
     * until the loaded data field is set.
     */
    private static AuctionDetailActivity open(String artId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionDetailActivity.class).putExtra("art_id", artId);
        AuctionDetailActivity page = Robolectric.buildActivity(AuctionDetailActivity.class, intent).setup().get();
        await(() -> page.data != null);
        return page;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** What the payment server tells the shop's server once WeChat Pay has been paid. */
    private static void wechatPaid(String tradeNo, int fee) throws Exception {
        // Posts a WeChat-style XML payment notice to the server's /notify/wechat path and requires
        // a reply containing SUCCESS, so the order is marked paid on the server before the app is
        // told.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().url() + "/notify/wechat").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<xml><result_code>SUCCESS</result_code><out_trade_no>" + tradeNo + "</out_trade_no><total_fee>"
                    + fee + "</total_fee></xml>").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("SUCCESS"));
    }

    @Test
    public void payDepositThenBidAndSeeTheRecords() throws Exception {
        User user = TestSupport.login("13800000006");
        // Making the user a fan of shop 201 beforehand lets the test check that the follow view
        // starts selected and that one tap sets has_fans to 0 on the server.
        TestSupport.call("setFans", "uid", user.getUid(), "shop_id", "201");
        AuctionDetailActivity page = open("302");
        await(() -> text(page.tvAuctionLimitTime).startsWith("拍卖中 | 距离结束："));
        assertEquals("付保证金", text(page.btnPlaceOrder));
        assertTrue(page.tvFocus.isSelected());
        page.tvFocus.performClick();
        await(() -> !page.tvFocus.isSelected());
        assertEquals(0, TestSupport.call("getAuctionDetail", "uid", user.getUid(), "art_id", "302")
                .data.getAsJsonObject().getAsJsonObject("shop_info").get("has_fans").getAsInt());

        page.btnPlaceOrder.performClick();
        Intent depositIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(PayDepositActivity.class.getName(), depositIntent.getComponent().getClassName());
        PayDepositActivity deposit = Robolectric.buildActivity(PayDepositActivity.class, depositIntent).setup().get();
        await(() -> deposit.btnPay.isEnabled());
        assertEquals("￥200", text(deposit.tvPayPrice));
        deposit.btnPay.performClick();
        // no WeChat on this host, and nothing is paid by itself: the test answers as WeChat Pay and its server would
        await(() -> "请先安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("付保证金", text(page.btnPlaceOrder));
        // total_fee is counted in fen, so the ￥200 deposit shown above is sent as 20000, using the
        // deposit screen's own order code as the trade number.
        wechatPaid(deposit.payInfo.orderCode, 20000);
        // The app is given the payment result only after the server holds the notice; the deposit
        // screen then finishes and the page's button switches to bidding.
        PayCallback.sendPayResult(deposit, "0", "");
        await(deposit::isFinishing);
        await(() -> "出价".equals(text(page.btnPlaceOrder)));

        // The price is read before the sheet opens, and the sheet starts one step above it, so one
        // increase tap gives the current price plus two steps. For example, a price of 1000 with a
        // step of 10 gives 1020.
        float current = page.auctionPrice;
        page.btnPlaceOrder.performClick();
        await(() -> page.offerSheet != null && page.offerSheet.isShowing());
        TextView price = page.offerSheet.findViewById(R.id.tv_price);
        page.offerSheet.findViewById(R.id.btn_increase).performClick();
        assertEquals(current + 2 * page.riseStep, page.currentOffer, 0.001);
        page.offerSheet.findViewById(R.id.btn_offer_price).performClick();
        await(() -> "出价成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        await(() -> page.auctionPrice == current + 2 * page.riseStep);
        // The price shown on the sheet must now equal the page's current-price text, because the
        // accepted bid became the current price.
        assertEquals(text(price), text(page.findViewById(R.id.tv_current_price)));

        page.findViewById(R.id.tv_look_records).performClick();
        Intent recordsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(OfferPriceRecordsActivity.class.getName(), recordsIntent.getComponent().getClassName());
        OfferPriceRecordsActivity records = Robolectric.buildActivity(OfferPriceRecordsActivity.class, recordsIntent).setup().get();
        await(() -> records.adapter.getItemCount() > 0);
        // Row 0 of the records must be this bid, with state 1 and the logged-in phone number
        // masked in the middle.
        assertEquals(1, records.adapter.getItem(0).state);
        assertEquals("138****0006", records.adapter.getItem(0).mobile);
    }

    @Test
    public void sellerMayNotBidAndOffersStayAboveCurrentPlusStep() {
        TestSupport.login("13800000002");
        AuctionDetailActivity own = open("302");
        own.btnPlaceOrder.performClick();
        await(() -> true);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Logged in as the publisher of work 302, the bid tap only shows a dialog with this text
        // and starts no other screen.
        assertNotNull(TestSupport.viewWithText(tip.getWindow().getDecorView(), "拍品发布者不可参与竞价"));
        assertNull(shadowOf(own).getNextStartedActivity());

        AuctionDetailActivity other = open("306");
        assertEquals("出价", text(other.btnPlaceOrder));
        other.btnPlaceOrder.performClick();
        await(() -> other.offerSheet != null && other.offerSheet.isShowing());
        assertEquals(other.auctionPrice + other.riseStep, other.currentOffer, 0.001);
        // One decrease from the starting offer would fall below the current price plus one step,
        // so the sheet shows a toast and the offer stays where it was.
        other.offerSheet.findViewById(R.id.btn_decrease).performClick();
        assertEquals("出价不能低于当前价", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(other.auctionPrice + other.riseStep, other.currentOffer, 0.001);
    }
}
