/*
 * Checks the home screen's lists, the filter screen it opens, and that auction countdowns stay on
 * their own rows when a list reuses its row views. The tapRow and fragment helpers are shared with
 * the other test classes: fragment finds a main-screen page by its class, and tapRow waits for a
 * row's text, taps the row and returns the next started intent. Both countdown tests publish
 * auctions through the server with its clock moved between them, scroll down and back so rows are
 * rebound, run the main looper for a second, then compare each visible row with its own item.
 */
package com.lorratec.browse;

import android.content.Intent;
import android.os.Looper;

import com.lorratec.R;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.AuctionDetailActivity;
import com.lorratec.activity.ChoseArtActivity;
import com.lorratec.activity.MainActivity;
import com.lorratec.fragment.DealFragment;
import com.lorratec.fragment.GoodsFragment;
import com.lorratec.fragment.HomeFragment;
import com.lorratec.TestSupport;

import org.brisarex.widget.recyclerview.SuperRecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the four lists and the rows they open; the filter from Home's filter button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Taps the row of the list that shows this text, and answers the screen the app opened for it. */
    static Intent tapRow(SuperRecyclerView list, String text) {
        // The list fills after a server answer, so the text is waited for first; the click then
        // goes to the row view that contains the text.
        await(() -> viewWithText(list, text) != null);
        list.findContainingItemView(viewWithText(list, text)).performClick();
        return TestSupport.nextStarted();
    }

    /** The main screen's tab of this class. */
    static <T> T fragment(MainActivity main, Class<T> tab) {
        await(() -> true);
        // Fragments are matched with isInstance, so a subclass also matches and the first match is
        // returned; if nothing matches, the calling test fails with an AssertionError that names
        // the class.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void listsLoadAndOpenTheirRows() {
        TestSupport.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = fragment(main, HomeFragment.class);

        // Tab 0 of home holds the auctions: this row opens the auction screen for art_id 306, and
        // the logged-out list has 2 rows.
        GoodsFragment auctions = (GoodsFragment) home.tabsAdapter.getItem(0);
        Intent opened = tapRow(auctions.mSuperRecyclerView, "山居秋暝");
        assertEquals(AuctionDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("306", opened.getStringExtra("art_id"));
        assertEquals(2, auctions.goodsAdapter.getItemCount());

        home.mViewPager.setCurrentItem(2);
        GoodsFragment calligraphy = (GoodsFragment) home.tabsAdapter.getItem(2);
        opened = tapRow(calligraphy.mSuperRecyclerView, "春联");
        assertEquals(ArtDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("308", opened.getStringExtra("art_id"));
        // A work from another category must not appear in the calligraphy tab's list.
        assertTrue(viewWithText(calligraphy.mSuperRecyclerView, "富春新意") == null);

        home.mViewPager.setCurrentItem(3);
        DealFragment deals = (DealFragment) home.tabsAdapter.getItem(3);
        opened = tapRow(deals.mSuperRecyclerView, "兰亭序临本");
        assertEquals("309", opened.getStringExtra("art_id"));
        assertEquals(1, deals.adapter.getItemCount());

        home.mTopBar.findViewById(1001).performClick();
        assertEquals(ChoseArtActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Auctions scrolled down and back up: each tick of the countdown writes a row's own auction's time. */
    @Test
    public void auctionCountdownsStayOnTheirRows() {
        TestSupport.logout();
        // Eight auctions are published by user 10003, with the server clock advanced by 600 before
        // each one, so each gets its own start time; together with the 2 already listed, the list
        // must reach 10 rows.
        for (int i = 0; i < 8; i++) {
            TestSupport.server().advanceClock(600);
            assertTrue(TestSupport.call("publishArt", "uid", "10003", "img_path", "21", "title", "拍品" + i, "vertical", 50,
                    "horizontal", 40, "produce_time", "2020", "material", "宣纸", "tags", "43", "type", 4, "time_limit", 24,
                    "start_price", 100, "rise_price", 10, "market_price", 500).isSuccess());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoodsFragment auctions = (GoodsFragment) fragment(main, HomeFragment.class).tabsAdapter.getItem(0);
        await(() -> auctions.goodsAdapter.getItemCount() == 10);
        // i runs from -9 to 9, so 9 - |i| goes 0, 1, …, 9 and then back down to 0, bringing each
        // position into view once on the way down and once on the way back up.
        for (int i = -9; i <= 9; i++) { // row by row to the last one and back up to the first
            auctions.mSuperRecyclerView.scrollToPosition(9 - Math.abs(i));
            await(() -> true);
        }
        // A one-second idle lets the countdown tick after the scrolling, so a row still bound to
        // an old item would now show that item's time and fail the comparison.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < auctions.mSuperRecyclerView.getChildCount(); i++) {
            android.view.View row = auctions.mSuperRecyclerView.getChildAt(i);
            int position = auctions.mSuperRecyclerView.getChildAdapterPosition(row);
            // Children not bound to an adapter position report -1 and are skipped, as are any
            // positions past the ten items.
            if (position >= 0 && position < 10) {
                assertEquals(auctions.goodsAdapter.getItem(position).countTime,
                        ((android.widget.TextView) row.findViewById(R.id.tv_count_down_time)).getText().toString());
            }
        }
    }

    /**
     * Builds a fresh filter screen and waits until its tag list shows 书法, so the tag taps that
     * follow can find their views by text.
     */
    private static ChoseArtActivity.ChoseArtFragment filterScreen() {
        TestSupport.server();
        ChoseArtActivity screen = Robolectric.buildActivity(ChoseArtActivity.class).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("ChoseArtFragment") != null);
        ChoseArtActivity.ChoseArtFragment filter =
                (ChoseArtActivity.ChoseArtFragment) screen.getSupportFragmentManager().findFragmentByTag("ChoseArtFragment");
        await(() -> viewWithText(filter.mSuperRecyclerView, "书法") != null);
        return filter;
    }

    /** Taps 确定 and answers the results screen once it shows works. */
    private static ChoseArtActivity.ArtResultFragment confirm(ChoseArtActivity.ChoseArtFragment filter) {
        filter.getView().findViewById(R.id.btn_confirm).performClick();
        // The results fragment is added to the filter fragment's own manager, so it is looked up
        // there by tag. The wait for rows lets callers read the adapter at once.
        androidx.fragment.app.FragmentManager fragments = filter.getParentFragmentManager();
        await(() -> fragments.findFragmentByTag("ArtResultFragment") != null);
        ChoseArtActivity.ArtResultFragment results =
                (ChoseArtActivity.ArtResultFragment) fragments.findFragmentByTag("ArtResultFragment");
        await(() -> results.adapter.getItemCount() > 0);
        return results;
    }

    /** Nothing chosen is refused; a category chosen after a material of another category filters by that category. */
    @Test
    public void filterByTypeShowsItsWorksAndNothingChosenIsRefused() {
        ChoseArtActivity.ChoseArtFragment filter = filterScreen();
        filter.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择筛选条件", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.getParentFragmentManager().findFragmentByTag("ArtResultFragment") != null);

        for (String tag : new String[]{"绘画", "国画", "山水", "书法"}) {
            // Each tag is looked up by its text and tapped, with an await after each tap so the
            // list can update before the next tag is looked up.
            viewWithText(filter.mSuperRecyclerView, tag).performClick();
            await(() -> true);
        }
        ChoseArtActivity.ArtResultFragment results = confirm(filter);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.adapter.getItemCount(); i++) {
            titles.add(results.adapter.getItem(i).title);
        }
        // The collected titles serve as the assertion message, so a failure shows everything the
        // results actually held.
        assertTrue(titles.toString(), titles.contains("千字文节选") && titles.contains("春联"));
        assertFalse(titles.toString(), titles.contains("富春新意") || titles.contains("晨光"));

        Intent opened = tapRow(results.mSuperRecyclerView, "春联");
        assertEquals(ArtDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Each auction row shows its own countdown after the list has reused its views, scrolled down and back. */
    @Test
    public void auctionRowsKeepTheirCountdowns() {
        for (int i = 0; i < 6; i++) {
            // The height 123 given here is the value the filter below uses as both its minimum and
            // its maximum, and the results must be exactly these six auctions.
            TestSupport.call("publishArt", "uid", "10003", "img_path", "21", "title", "拍品" + i, "vertical", 123,
                    "horizontal", 40, "produce_time", "2020", "material", "宣纸", "tags", "43", "type", 4,
                    "time_limit", 24, "start_price", 100, "rise_price", 10, "market_price", 1000);
            TestSupport.server().advanceClock(600);
        }
        ChoseArtActivity.ChoseArtFragment filter = filterScreen();
        filter.heightMinInput.setText("123");
        filter.heightMaxInput.setText("123");
        ChoseArtActivity.ArtResultFragment results = confirm(filter);
        assertEquals(6, results.adapter.getItemCount());
        // Forty scrolls of 100 pixels down, then forty back up, rebind rows to different items
        // before the countdowns are compared.
        for (int dy : new int[]{100, -100}) {
            for (int i = 0; i < 40; i++) {
                results.mSuperRecyclerView.scrollBy(0, dy);
                await(() -> true);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < results.mSuperRecyclerView.getChildCount(); i++) {
            android.view.View row = results.mSuperRecyclerView.getChildAt(i);
            int position = results.mSuperRecyclerView.getChildAdapterPosition(row);
            assertEquals(results.adapter.getItem(position).auctionInfo.countTime,
                    ((android.widget.TextView) row.findViewById(R.id.tv_count_down_time)).getText().toString());
        }
    }
}
