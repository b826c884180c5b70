/*
 * Tests MineShopActivity with its tab lists and the actions behind each row's more button, and
 * PublishArtActivity for both new and existing works. Some helpers set up state on the server
 * directly: owner makes a fresh, approved shop owner, publish adds a work, and artInfo reads one
 * back. Others drive the UI: myShop opens the shop from the Mine tab, list switches to a tab's
 * fragment, and row scrolls a work's row into view. more runs a row action and waits for its
 * toast, while refused and pick exercise the publish form. Each test uses its own owner number, so
 * its shop starts empty.
 */
package com.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.shop.R;
import com.shop.fragment.MineShopFragment;
import com.shop.open.OpenShopTest;

import org.brisarex.adapter.TabsAdapter;
import org.brisarex.model.User;
import org.brisarex.widget.pickerview.PickerViewDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.nextStarted;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My shop: its lists and each row's actions; publishing a new work and editing one. */
@RunWith(RobolectricTestRunner.class)
public class MineShopTest {

    /** A new user whose artist application the platform approved: a shop owner with an empty shop. */
    public static User owner(String mobile) {
        // The second login fetches the user again after approval, so the returned User follows the
        // review. The name suffix is the last two digits of an 11-digit number, so a number ending
        // 03 gives 店主03.
        User user = TestSupport.login(mobile);
        assertTrue(TestSupport.call("artistApply", "uid", user.getUid(), "name", "店主" + mobile.substring(9),
                "identity_face_img_path", "8", "identity_back_img_path", "9", "identity_hand_img_path", "10", "type", 5).isSuccess());
        TestSupport.server().reviewApplication(user.getUid(), true, null);
        return TestSupport.login(mobile);
    }

    /** Publishes a fixed-price work as PublishArtActivity sends it, and answers its id. */
    public static String publish(User user, String title, int price) {
        // guide_price and price get the same value, and the response's data.art_id is returned as
        // a string.
        return TestSupport.call("publishArt", "uid", user.getUid(), "img_path", "21", "title", title, "vertical", "60",
                "horizontal", "40", "produce_time", "2020", "introduce", "", "material", "宣纸", "tags", "43,51",
                "share_info", "", "type", 2, "guide_price", price, "price", price).data.getAsJsonObject().get("art_id").getAsString();
    }

    /** Opens my shop from the Mine tab, as the owner does. */
    public static MineShopActivity myShop() {
        // A fresh MainActivity is built on each call, and the intent it leads to must target
        // MineShopActivity before that screen is built from it.
        Intent opened = OpenShopTest.myShop(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(MineShopActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MineShopActivity.class, opened).setup().get();
    }

    public static MineShopFragment list(MineShopActivity shop, int tab) {
        ViewPager pager = shop.findViewById(R.id.mViewPager);
        // Switching without smooth scrolling avoids waiting on an animation; the fragment comes
        // from the pager's TabsAdapter at the same index.
        pager.setCurrentItem(tab, false);
        await(() -> true);
        return (MineShopFragment) ((TabsAdapter) pager.getAdapter()).getItem(tab);
    }

    /** The row of the work with this title, scrolled to as a user does (a row is taller than half the screen). */
    static View row(MineShopFragment list, String text) {
        // Only rows near the viewport are bound, so each poll scrolls to the position of every
        // work with this title, advances the looper 20 ms for layout, and retries until a view
        // with the text is attached. With duplicate titles, the last match is the one scrolled to.
        await(() -> {
            for (int i = 0; i < list.artAdapter.getItemCount(); i++) {
                if (text.equals(list.artAdapter.getItem(i).title)) {
                    list.mSuperRecyclerView.scrollToPosition(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return viewWithText(list.mSuperRecyclerView, text) != null;
        });
        // The view found is the text inside the row, so the containing item view is returned,
        // giving callers the row's buttons.
        return list.mSuperRecyclerView.findContainingItemView(viewWithText(list.mSuperRecyclerView, text));
    }

    static void more(MineShopFragment list, String title, String action, String toast) {
        row(list, title).findViewById(R.id.btn_more).performClick();
        OpenShopTest.chooseMenu(action);
        await(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // a removed row's neighbours are bound again 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static JsonObject artInfo(User user, String artId) {
        return TestSupport.call("getArtInfo", "uid", user.getUid(), "art_id", artId).data.getAsJsonObject().getAsJsonObject("artInfo");
    }

    /**
     * Each press must be refused with exactly this latest toast, which lets a test walk the form's
     * checks one field at a time.
     */
    static void refused(PublishArtActivity form, String message) {
        form.btnPublish.performClick();
        await(() -> true);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    static void pick(PublishArtActivity form, int layout, int index) {
        form.findViewById(layout).performClick();
        PickerViewDialog<?> picker = (PickerViewDialog<?>) ShadowDialog.getLatestDialog();
        // Only the first wheel is set, by index, before confirming. For the creation year, index 2
        // gives the current year minus 2, kept in the year text's tag.
        picker.wheels[0].setValue(index);
        picker.btnConfirm.performClick();
        await(() -> true);
    }

    @Test
    public void publishAnAuctionFromMyShopThenShareIt() throws Exception {
        User user = owner("13900000903");
        MineShopActivity shop = myShop();
        // The top-bar view with this id opens the publish form, and having no art_id makes it a
        // new work.
        shop.mTopBar.findViewById(104).performClick();
        Intent opened = nextStarted();
        assertFalse(opened.hasExtra("art_id"));
        PublishArtActivity form = Robolectric.buildActivity(PublishArtActivity.class, opened).setup().get();

        refused(form, "请上传主封面图");
        form.findViewById(R.id.layout_select_image).performClick();
        OpenShopTest.pickPhoto(form);
        await(() -> form.uploadedImage != null);
        refused(form, "请输入作品名称");
        form.etArtName.setText("秋山图");
        // 12345 has five digits, so the size check fails until the height is cut to 80.
        form.etArtHeight.setText("12345");
        form.etArtWidth.setText("60");
        refused(form, "纵横尺寸不能大于4位数");
        form.etArtHeight.setText("80");
        refused(form, "请选择创作时间");
        pick(form, R.id.layout_product_year, 2);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2), form.tvArtYear.getTag());
        refused(form, "请输入材质");
        form.etArtMaterial.setText("宣纸");
        refused(form, "请选择分类标签");

        // tags: the subject chosen under one type goes when another type is chosen
        form.findViewById(R.id.layout_art_tag).performClick();
        Intent tagIntent = nextStarted();
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, tagIntent).setup().get();
        await(() -> tags.typeAdapter != null);
        tags.mTopBar.findViewById(105).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        for (String tag : new String[]{"书法", "楷书", "诗词", "绘画"}) {
            viewWithText(tags.getWindow().getDecorView(), tag).performClick();
            await(() -> true);
        }
        tags.mTopBar.findViewById(105).performClick();
        // The tag screen's result is delivered to the form by hand, as Android would deliver it
        // when the tag screen finishes.
        shadowOf(form).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals("绘画", form.tvArtTag.getText().toString());

        refused(form, "请输入出售价格");
        // Choosing auction brings its own checks: time limit first, then starting price.
        form.rbAuction.performClick();
        refused(form, "请选择时间限制");
        pick(form, R.id.layout_time_limit, 1);
        refused(form, "请输入起拍价格");
        form.etStartPrice.setText("1000");
        form.etRisePrice.setText("100");
        form.etMarketPrice.setText("8000");
        form.btnPublish.performClick();
        // the share sheet of the new work opens; once shared the screen closes
        await(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The new work's id is read from the first entry of the first page of the server's shop
        // list with status 5.
        JsonObject goods = TestSupport.call("myShopGoods", "uid", user.getUid(), "status", 5, "page", 1, "page_size", 10)
                .data.getAsJsonObject().getAsJsonObject("shopArtResult").getAsJsonArray("artList").get(0).getAsJsonObject();
        JsonObject stored = artInfo(user, goods.get("id").getAsString());
        assertEquals("秋山图", stored.get("title").getAsString());
        // Publishing as an auction is expected to store type 4, and picker index 1 a time limit of
        // 48.
        assertEquals(4, stored.get("type").getAsInt());
        assertEquals("48", stored.getAsJsonObject("auctionInfo").get("time_limit").getAsString());
        assertEquals("[{\"id\":\"43\",\"name\":\"绘画\"}]", stored.get("tagList").toString());
    }

    @Test
    public void editAWorkAndUseEachRowAction() {
        User user = owner("13900000904");
        String spring = publish(user, "春江图", 2000);
        String summer = publish(user, "夏荷图", 1500);
        // Setting status 10 keeps this work off the first tab. That is why the first tab is empty
        // once the other work is taken down, and why this work is found on the second tab.
        TestSupport.call("saveArtInfo", "uid", user.getUid(), "art_id", summer, "status", 10);
        MineShopActivity shop = myShop();
        MineShopFragment onSale = list(shop, 0);

        row(onSale, "春江图").findViewById(R.id.btn_edit).performClick();
        Intent opened = nextStarted();
        assertEquals(spring, opened.getStringExtra("art_id"));
        PublishArtActivity form = Robolectric.buildActivity(PublishArtActivity.class, opened).setup().get();
        // A non-empty name marks the existing work as loaded into the form.
        await(() -> form.etArtName.length() > 0);
        assertEquals("2020年", form.tvArtYear.getText().toString());
        assertEquals("绘画、国画", form.tvArtTag.getText().toString());
        assertEquals("2000", form.etArtPrice.getText().toString());
        // Choosing the rbDiscussPrice option and changing the price is expected to store type 3
        // with a guide price of 1800.
        form.rbDiscussPrice.performClick();
        form.etArtPrice.setText("1800");
        form.btnPublish.performClick();
        await(form::isFinishing);
        assertEquals(3, artInfo(user, spring).get("type").getAsInt());
        assertEquals(1800, artInfo(user, spring).get("guide_price").getAsDouble(), 0);

        // The actions run in order on the same row; after 下架 the work leaves this list, which then
        // has nothing left.
        more(onSale, "春江图", "上首页", "上首页申请已提交");
        more(onSale, "春江图", "仅供观赏", "已设为仅供观赏");
        assertEquals(1, artInfo(user, spring).get("type").getAsInt());
        more(onSale, "春江图", "下架", "已下架");
        await(() -> onSale.artAdapter.isEmpty());

        MineShopFragment offSale = list(shop, 1);
        more(offSale, "夏荷图", "删除", "已删除");
        // Once deleted, asking the server for the work fails.
        assertFalse(TestSupport.call("getArtInfo", "uid", user.getUid(), "art_id", summer).isSuccess());
        more(offSale, "春江图", "上架", "已上架");
        await(() -> offSale.artAdapter.isEmpty());
        assertEquals(5, artInfo(user, spring).get("status").getAsInt());
    }

    /** A work taken down from a full page: scrolling on adds the one row that moved up, and no row twice. */
    @Test
    public void loadMoreAfterTakingAWorkDown() {
        User user = owner("13900000905");
        // Eleven works against a first page of ten leave exactly one off that page.
        for (int i = 1; i <= 11; i++) {
            publish(user, "作品" + i, 100 * i);
        }
        MineShopFragment onSale = list(myShop(), 0);
        await(() -> onSale.artAdapter.getItemCount() == 10);
        more(onSale, onSale.artAdapter.getItem(0).title, "下架", "已下架");
        onSale.mSuperRecyclerView.smoothScrollToPosition(8);
        // Taking the first work down leaves ten on the server. Scrolling to position 8 loads the
        // next page, which must add only the work that moved up, so the list holds ten rows with
        // ten distinct ids and no repeat.
        await(() -> onSale.artAdapter.getItemCount() >= 10);
        assertEquals(10, onSale.artAdapter.getItemCount());
        assertEquals(10, onSale.artAdapter.data.stream().map(art -> art.id).distinct().count());
    }
}
