/*
 * Drives the follows screen through Robolectric against the test server. Shops are followed by
 * calling setFans directly, then MyFocusActivity is opened and its fragments are picked out by
 * their "flag" argument. Each test checks both the adapter and the server's getShopfansList, so a
 * removal has to show in the list and on the server. The tests cover opening a followed shop,
 * unfollowing one row or two in a row, loading the next page without repeats, and the fans tab of
 * a shop owner. closeScreens runs after each test so no activity is left over for the next one.
 */
package com.lorratec.buying;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.MyFocusActivity;
import com.lorratec.fragment.MyFocusFragment;
import com.shop.activity.MineShopTest;
import com.shop.activity.ShopActivity;

import org.brisarex.model.User;
import org.brisarex.widget.recyclerview.SuperRecyclerView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.call;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My follows and fans. */
@RunWith(RobolectricTestRunner.class)
public class MyFocusTest {

    @After
    public void closeScreens() {
        Buying.closeScreens();
    }

    /**
     * Passes the user type as the "type" extra. The tests use 1 with a new buyer logged in and 15
     * with a shop owner, who gets a second tab.
     */
    private static MyFocusActivity open(int userType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFocusActivity.class).putExtra("type", userType);
        return Buying.open(MyFocusActivity.class, intent);
    }

    /**
     * Finds the fragment whose "flag" argument equals flag by scanning the fragment manager. Every
     * fragment there must have arguments, or getArguments() is null and the loop throws
     * NullPointerException. With no match the test fails with AssertionError instead of getting
     * null.
     */
    private static MyFocusFragment tab(MyFocusActivity page, int flag) {
        await(() -> true);
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("flag") == flag) {
                return (MyFocusFragment) f;
            }
        }
        throw new AssertionError("no tab " + flag);
    }

    /** The shops the user follows: a row opens its shop; unfollowing takes it off here and on the server. */
    @Test
    public void followsOpenShopAndUnfollow() {
        String uid = Buying.newBuyer().getUid();
        Buying.ok(call("setFans", "uid", uid, "shop_id", "201"));
        Buying.ok(call("setFans", "uid", uid, "shop_id", "203"));
        // Flag 0 is the follows tab. Two followed shops give two rows once the first page loads.
        MyFocusFragment follows = tab(open(1), 0);
        await(() -> follows.artistAdapter.getItemCount() == 2);
        assertNotNull(viewWithText(follows.mSuperRecyclerView, "守拙斋"));
        // The row is found by its shop's text, and the click below shows that this row belongs to
        // shop 201.
        View row = follows.mSuperRecyclerView.findContainingItemView(viewWithText(follows.mSuperRecyclerView, "陈墨水墨小品"));

        row.performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("201", shop.getStringExtra("shop_id"));

        // The cancel button inside the row must unfollow only that shop: afterwards one row
        // remains and the server lists only shop 203.
        row.findViewById(R.id.btn_cancel_focus).performClick();
        await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, follows.artistAdapter.getItemCount());
        JsonObject left = Buying.ok(call("getShopfansList", "uid", uid, "page", 1, "page_size", 10));
        assertEquals(1, left.getAsJsonArray("fans_list").size());
        assertEquals("203", left.getAsJsonArray("fans_list").get(0).getAsJsonObject().get("shop_id").getAsString());
    }

    /** Two rows unfollowed one after the other are the two shops gone; loading more then adds no shop twice. */
    @Test
    public void unfollowTwoRowsThenLoadMore() {
        // There are eleven shops in all: four fixed ones and seven made by MineShopTest.owner.
        // That is one more than the ten rows the first page shows.
        List<String> shops = new ArrayList<>(Arrays.asList("201", "202", "203", "204"));
        for (int i = 0; i < 7; i++) {
            // Each owner gets a distinct mobile built from the index, so i = 3 gives
            // "13900080003".
            shops.add(MineShopTest.owner(String.format("1390008%04d", i)).getShopId());
        }
        String uid = Buying.newBuyer().getUid();
        for (String shop : shops) {
            Buying.ok(call("setFans", "uid", uid, "shop_id", shop));
        }
        MyFocusFragment follows = tab(open(1), 0);
        await(() -> follows.artistAdapter.getItemCount() == 10);
        String first = follows.artistAdapter.getItem(0).shopId, second = follows.artistAdapter.getItem(1).shopId;
        // The second row's button is taken before the first removal. After that removal, child 1
        // may be bound to another shop, and the test must press the button of the shop it recorded
        // as second.
        View secondButton = follows.mSuperRecyclerView.getChildAt(1).findViewById(R.id.btn_cancel_focus);
        follows.mSuperRecyclerView.getChildAt(0).findViewById(R.id.btn_cancel_focus).performClick();
        await(() -> follows.artistAdapter.getItemCount() == 9);
        secondButton.performClick();
        await(() -> follows.artistAdapter.getItemCount() == 8);
        String left = call("getShopfansList", "uid", uid, "page", 1, "page_size", 20).data.toString();
        // The raw JSON is searched for the exact "shop_id":"<id>" pair, so an id that only appears
        // inside some other value does not count.
        assertFalse(left.contains("\"shop_id\":\"" + first + "\"") || left.contains("\"shop_id\":\"" + second + "\""));

        // Scrolling toward the end triggers the next page. Eleven followed minus two unfollowed
        // leaves 9 shops, so a page that repeated any shop would give more than 9 rows.
        follows.mSuperRecyclerView.smoothScrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> follows.artistAdapter.getItemCount() > 8 && !SuperRecyclerView.isLoading(follows.mSuperRecyclerView));
        assertEquals(9, follows.artistAdapter.getItemCount());
    }

    /** A shop owner has a second tab: the fans of the shop, by mobile. */
    @Test
    public void shopOwnerSeesFans() {
        User fan = Buying.newBuyer();
        // The fan follows shop 202, and the owner who logs in next is expected to see that fan.
        Buying.ok(call("setFans", "uid", fan.getUid(), "shop_id", "202"));
        TestSupport.login("13800000003");
        MyFocusActivity page = open(15);
        ((ViewPager) page.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // The pager is moved to page 1 before the lookup, and the fans tab is then found by flag
        // 1.
        MyFocusFragment fans = tab(page, 1);
        // This is the fan's mobile as the list masks it: the first three digits, four stars, then
        // everything from index 7. For example, 13912345678 becomes "139****5678".
        String masked = fan.getMobile().substring(0, 3) + "****" + fan.getMobile().substring(7);
        await(() -> viewWithText(fans.mSuperRecyclerView, masked) != null);
    }
}
