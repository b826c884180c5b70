/*
 * Checks the artists page of the main screen and the separate artist search screen against the
 * server's data. Browsing waits for three position tabs, narrows the first tab by the letter L to
 * a single artist whose row opens shop 204, and finds the second tab empty. Searching runs on
 * three fresh search screens: by part of a name, by a position chosen on a wheel, and by province
 * and city. Each search returns its results through the search helper.
 */
package com.lorratec.browse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.SearchArtistActivity;
import com.lorratec.fragment.ArtistFragment;
import com.shop.activity.ShopActivity;

import org.brisarex.widget.pickerview.PickerViewDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Artists: positions as tabs, initial letters; artist search: name or position, empty search refused. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @Test
    public void browseByPositionAndLetterThenOpenTheShop() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 of the main pager holds the artist fragment, and the wait requires both the tab
        // count and a known row before anything is read.
        main.mViewPager.setCurrentItem(1);
        ArtistFragment artists = HomeTest.fragment(main, ArtistFragment.class);
        await(() -> artists.tabs.getTabCount() == 3 && viewWithText(artists.mSuperRecyclerView, "李青禾") != null);
        assertEquals("美协会员", String.valueOf(artists.tabs.getTabAt(0).getText()));
        assertEquals(2, artists.adapter.getItemCount());

        RecyclerView letters = artists.getView().findViewById(R.id.recycler_chose);
        viewWithText(letters, "L").performClick();
        // The letter tap cuts the list from 2 rows to 1, and the row that remains must be this
        // artist.
        await(() -> artists.adapter.getItemCount() == 1 && "李青禾".equals(artists.adapter.getItem(0).name));
        Intent opened = HomeTest.tapRow(artists.mSuperRecyclerView, "李青禾");
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("204", opened.getStringExtra("shop_id"));

        artists.tabs.getTabAt(1).select();
        await(() -> viewWithText(artists.mSuperRecyclerView, "暂无数据") != null);
        assertEquals(0, artists.adapter.getItemCount());
    }

    /**
     * Each call builds a new search screen and waits until the fragment tagged
     * SearchArtistFragment is attached, so the three searches below share no filter state.
     */
    private static SearchArtistActivity.SearchArtistFragment searchScreen() {
        TestSupport.server();
        SearchArtistActivity screen = Robolectric.buildActivity(SearchArtistActivity.class).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("SearchArtistFragment") != null);
        return (SearchArtistActivity.SearchArtistFragment) screen.getSupportFragmentManager().findFragmentByTag("SearchArtistFragment");
    }

    /** Taps 搜索 and answers the artists found. */
    private static SearchArtistActivity.ArtistResultFragment search(SearchArtistActivity.SearchArtistFragment search) {
        search.getView().findViewById(R.id.btn_search).performClick();
        // The result fragment is looked up by its tag in the same fragment manager as the search
        // fragment. The second wait needs a non-empty adapter, so callers can read row 0.
        await(() -> search.getParentFragmentManager().findFragmentByTag("ArtistResultFragment") != null);
        SearchArtistActivity.ArtistResultFragment results = (SearchArtistActivity.ArtistResultFragment)
                search.getParentFragmentManager().findFragmentByTag("ArtistResultFragment");
        await(() -> results.adapter != null && results.adapter.getItemCount() > 0);
        return results;
    }

    /** By name, position or area (the district wheel starts on 不限: the city alone filters); an empty search is refused. */
    @Test
    public void searchByNamePositionOrAreaAndRefuseAnEmptySearch() throws InterruptedException {
        SearchArtistActivity.SearchArtistFragment byName = searchScreen();
        byName.getView().findViewById(R.id.btn_search).performClick();
        // With no query, position or area chosen, the tap only shows this toast and adds no result
        // fragment, which is checked just after.
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        await(() -> true);
        assertNull(byName.getParentFragmentManager().findFragmentByTag("ArtistResultFragment"));
        byName.mSearchView.setQuery("陈", false);
        SearchArtistActivity.ArtistResultFragment found = search(byName);
        assertEquals(1, found.adapter.getItemCount());
        assertEquals("陈墨", found.adapter.getItem(0).name);

        SearchArtistActivity.SearchArtistFragment byPosition = searchScreen();
        byPosition.getView().findViewById(R.id.layout_title).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PickerViewDialog);
        PickerViewDialog<?> titles = (PickerViewDialog<?>) ShadowDialog.getLatestDialog();
        // Index 3 on the position wheel gives the position text that is asserted once the choice
        // is confirmed.
        titles.wheels[0].setValue(3);
        titles.btnConfirm.performClick();
        assertEquals("美术学院在读学生", byPosition.tvTitle.getText().toString());
        found = search(byPosition);
        assertEquals(1, found.adapter.getItemCount());
        Intent opened = HomeTest.tapRow(found.mSuperRecyclerView, "李青禾");
        assertEquals("204", opened.getStringExtra("shop_id"));

        SearchArtistActivity.SearchArtistFragment byArea = searchScreen();
        Thread.sleep(600); // a second tap within half a second of the last one is taken for a double tap, and ignored
        byArea.getView().findViewById(R.id.layout_address).performClick();
        await(() -> byArea.areaDialog != null && byArea.areaDialog.isShowing()); // once the areas have loaded
        PickerViewDialog<?> areas = byArea.areaDialog;
        // These three indices drive the province, city and district wheels, and the address text
        // asserted next shows the province, the city and the unrestricted district they select.
        areas.setSelectOptions(3, 1, 0);
        areas.btnConfirm.performClick();
        assertEquals("浙江省  杭州市  不限", byArea.tvAddress.getText().toString());
        assertEquals("陈墨", search(byArea).adapter.getItem(0).name);
    }
}
