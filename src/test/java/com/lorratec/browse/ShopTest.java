/*
 * Checks a shop's screen in two cases: shop 201 as a logged-in user, and a new owner's shop filled
 * with auctions. The first test opens a work from the works tab and checks that its type picks the
 * screen (type 4 opens the auction screen). It then opens the artist's page, toggles follow twice
 * against the server's has_fans, opens a fan's shop and shares. The second test publishes ten
 * auctions, scrolls the works list down and back, and after two seconds compares each visible
 * row's countdown with its own item.
 */
package com.lorratec.browse;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.TestSupport;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.ArtistInfoActivity;
import com.lorratec.activity.AuctionDetailActivity;
import com.shop.model.ArtModel;
import com.shop.R;
import com.shop.activity.MineShopTest;
import com.shop.activity.ShopActivity;
import com.shop.fragment.ShopFragment;

import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A shop: works and fans tabs, follow and unfollow, share, and on to its artist's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static int hasFans(User user) {
        // Reads has_fans for shop 201 from the server as this user; a page size of 1 is enough
        // because only shopInfo is read.
        return TestSupport.call("getShopDetail", "uid", user.getUid(), "shop_id", "201", "page", 1, "page_size", 1)
                .data.getAsJsonObject().getAsJsonObject("shopInfo").get("has_fans").getAsInt();
    }

    @Test
    public void worksFansFollowShareAndArtist() throws InterruptedException {
        User user = TestSupport.login("13800000006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("shop_id", "201");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // A set artistId is taken as the sign that the shop has loaded, and the name and tabs are
        // read only after it.
        await(() -> shop.artistId != null);
        assertEquals("陈墨", ((TextView) shop.findViewById(R.id.tv_shop_name)).getText().toString());

        ViewPager pager = shop.findViewById(R.id.mViewPager);
        // instantiateItem returns the fragment for pager position 0, which gives the test the
        // works list; its adapter must reach 4 items.
        ShopFragment works = (ShopFragment) pager.getAdapter().instantiateItem(pager, 0);
        await(() -> works.artAdapter.getItemCount() == 4);
        ArtModel first = works.artAdapter.getItem(0);
        Intent opened = HomeTest.tapRow(works.mSuperRecyclerView, first.title);
        assertEquals(first.type == 4 ? AuctionDetailActivity.class.getName() : ArtDetailActivity.class.getName(),
                opened.getComponent().getClassName());
        assertEquals(first.id, opened.getStringExtra("art_id"));

        Thread.sleep(600); // a user's next tap comes after the screen's double-tap guard (500 ms)
        shop.findViewById(R.id.tv_artist_intro).performClick();
        Intent info = TestSupport.nextStarted();
        assertEquals(ArtistInfoActivity.class.getName(), info.getComponent().getClassName());
        ArtistInfoActivity artist = Robolectric.buildActivity(ArtistInfoActivity.class, info).setup().get();
        await(() -> ((TextView) artist.findViewById(R.id.tv_resume)).length() > 0);
        assertEquals("陈墨", String.valueOf(artist.getTitle()));

        // Two rounds: the first tap flips follow one way and the second flips it back, each
        // checked against has_fans before and after, so the shop ends as it began. The sleep keeps
        // each tap past the double-tap guard.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(600);
            boolean followed = shop.tvFocus.isSelected();
            assertEquals(followed ? 1 : 0, hasFans(user));
            shop.tvFocus.performClick();
            await(() -> shop.tvFocus.isSelected() != followed);
            assertEquals(followed ? 0 : 1, hasFans(user));
        }

        ((TabLayout) shop.findViewById(R.id.tabs)).getTabAt(1).select();
        // Once tab 1 is selected, position 1 is the fans list, and this fan's row must open shop
        // 203.
        ShopFragment fans = (ShopFragment) pager.getAdapter().instantiateItem(pager, 1);
        opened = HomeTest.tapRow(fans.mSuperRecyclerView, "吴守拙");
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("203", opened.getStringExtra("shop_id"));

        shop.topBar.findViewById(103).performClick();
        await(() -> "分享成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Rows reused while scrolling up and down a shop's auctions each tick with their own auction's countdown. */
    @Test
    public void auctionRowsTickWithTheirOwnCountdown() {
        User owner = MineShopTest.owner("13900000906");
        for (int i = 0; i < 10; i++) {
            TestSupport.call("publishArt", "uid", owner.getUid(), "img_path", "21", "title", "拍品" + i, "vertical", 50,
                    "horizontal", 40, "produce_time", "2020", "material", "宣纸", "tags", "43", "type", 4,
                    "time_limit", 24 * (1 + i % 3), "start_price", 100, "rise_price", 10, "market_price", 1000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("shop_id", owner.getShopId());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        await(() -> shop.artistId != null);
        ViewPager pager = shop.findViewById(R.id.mViewPager);
        ShopFragment works = (ShopFragment) pager.getAdapter().instantiateItem(pager, 0);
        await(() -> works.artAdapter.getItemCount() == 10);
        for (int step = 0; step < 20; step++) {
            // Ten scrolls of 600 pixels down and then ten back up move rows off the screen so they
            // are rebound to other items.
            works.mSuperRecyclerView.scrollBy(0, step < 10 ? 600 : -600);
            await(() -> true);
        }
        // the countdown ticks once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < works.mSuperRecyclerView.getChildCount(); i++) {
            View row = works.mSuperRecyclerView.getChildAt(i);
            ArtModel item = works.artAdapter.getItem(works.mSuperRecyclerView.getChildAdapterPosition(row));
            assertEquals(item.auctionInfo.countTime, ((TextView) row.findViewById(R.id.tv_count_down_time)).getText().toString());
        }
    }
}
