/*
 * Tests the per-row menu of the collection screen. Works are collected through the server, the
 * screen is opened and waited on until it shows the expected number of rows, and menu finds a row
 * by title, brings it into view, opens its menu and picks an item from the dialog. Results are
 * checked through toasts, the screen that gets started, and the server's cart and collection
 * lists.
 */
package com.lorratec.buying;

import com.lorratec.R;
import com.lorratec.activity.MyCollectionActivity;
import com.lorratec.activity.ShopCartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.call;
import static com.lorratec.TestSupport.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My collection: the menu of a row adds to the cart or removes the row. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }
    // the menu's items as the screen names them
    private static final String ADD_TO_CART = "\u52a0\u5165\u8d2d\u7269\u8f66";
    private static final String UNCOLLECT = "\u53d6\u6d88\u6536\u85cf";

    private static MyCollectionActivity open(int rows) {
        MyCollectionActivity page = Buying.open(MyCollectionActivity.class, null);
        // The wait is for an exact row count, so callers pass the number of works they collected.
        await(() -> page.adapter.getItemCount() == rows);
        return page;
    }

    private static void menu(MyCollectionActivity page, String title, String item) {
        int position = 0;
        // Walks the adapter from position 0 until a row carries the title, so titles are expected
        // to be unique in the list.
        while (!page.adapter.getItem(position).artName.equals(title)) {
            position++;
        }
        // Only rows in view have a view holder; without the scroll,
        // findViewHolderForAdapterPosition could return null for rows further down.
        page.mSuperRecyclerView.scrollToPosition(position);
        await(() -> true);
        page.mSuperRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_more).performClick();
        await(() -> true);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void collectedWorkToCartThenUncollected() {
        String uid = Buying.newBuyer().getUid();
        String art = Buying.publish("收藏在售", 2, "price", 300);
        Buying.ok(call("addCollection", "uid", uid, "art_id", art));
        MyCollectionActivity page = open(1);

        menu(page, "收藏在售", ADD_TO_CART);
        await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Adding to the cart also opens the cart screen.
        assertEquals(ShopCartActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call("getCart", "uid", uid).data.toString().contains("\"" + art + "\""));

        menu(page, "收藏在售", UNCOLLECT);
        await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, page.adapter.getItemCount());
        // The server's collection list no longer holds the work, not just the screen.
        assertFalse(call("getCollectionList", "uid", uid).data.toString().contains(art));
    }

    /** A row removed before the next page loads: that page's rows already shown are not added again. */
    @Test
    public void uncollectThenLoadTheNextPage() {
        String uid = Buying.newBuyer().getUid();
        // Eleven seed works, 301 through 311, one more than the first page shows.
        for (int art = 301; art <= 311; art++) {
            Buying.ok(call("addCollection", "uid", uid, "art_id", String.valueOf(art)));
        }
        MyCollectionActivity page = open(10);
        String removed = page.adapter.getItem(0).artName;
        menu(page, removed, UNCOLLECT);
        await(() -> page.adapter.getItemCount() == 9);
        Buying.scrollToEnd(page.mSuperRecyclerView);
        // Worked case: 10 rows shown, one removed leaves 9 on screen and 10 on the server; the
        // next page must bring only the one work not shown yet, giving 10 distinct titles.
        await(() -> page.adapter.getItemCount() >= 10);
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            titles.add(page.adapter.getItem(i).artName);
        }
        assertEquals(10, page.adapter.getItemCount());
        assertEquals(10, titles.size());
        assertFalse(titles.contains(removed));
    }

    /** The screen's own refusals, in its order: off sale, show only, negotiable, auction; nothing reaches the cart. */
    @Test
    public void addToCartRefusals() {
        String uid = Buying.newBuyer().getUid();
        String off = Buying.publish("已下架作品", 2, "price", 100);
        // The works are collected in this order, so the menu calls below meet them in the screen's
        // order.
        String[] arts = {off, "303", "304", "302"};  // the seed's show-only, negotiable and auction works
        for (String art : arts) {
            Buying.ok(call("addCollection", "uid", uid, "art_id", art));
        }
        // The seller changes the work's status after it was collected, so the refusal comes from
        // the work's current state.
        Buying.ok(call("saveArtInfo", "uid", Buying.SELLER, "art_id", off, "status", 10));
        MyCollectionActivity page = open(4);

        menu(page, "已下架作品", ADD_TO_CART);
        assertEquals("\u8be5\u5546\u54c1\u5df2\u4e0b\u67b6", ShadowToast.getTextOfLatestToast());
        menu(page, "墨竹图", ADD_TO_CART);
        assertEquals("\u4ec5\u4f9b\u6b23\u8d4f", ShadowToast.getTextOfLatestToast());
        menu(page, "静物写生", ADD_TO_CART);
        assertEquals("\u8bae\u4ef7\u5546\u54c1\u4e0d\u80fd\u52a0\u5165\u8d2d\u7269\u8f66", ShadowToast.getTextOfLatestToast());
        menu(page, "西湖烟雨", ADD_TO_CART);
        assertEquals("\u7ade\u62cd\u5546\u54c1\u4e0d\u80fd\u52a0\u5165\u8d2d\u7269\u8f66", ShadowToast.getTextOfLatestToast());
        // None of the four refusals starts the cart screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The server's cart stays empty, so every refusal happened in the app before any cart
        // call.
        assertEquals(0, call("getCart", "uid", uid).data.getAsJsonObject().getAsJsonArray("shopList").size());
    }
}
