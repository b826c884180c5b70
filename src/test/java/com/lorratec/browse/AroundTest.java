/*
 * Checks the third page of the main screen, whose tabs list shops together with their works. On
 * the first tab, it waits for a named row, taps that row's first work and expects the image
 * gallery to start with an image list. Tapping the row's enter-shop view must then start the shop
 * screen for shop 202. Finally it selects the second tab, which must hold exactly one row once its
 * named entry appears.
 */
package com.lorratec.browse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorratec.R;
import com.lorratec.activity.MainActivity;
import com.lorratec.fragment.AroundFragment;
import com.lorratec.fragment.AroundListFragment;
import com.shop.activity.ShopActivity;

import org.brisarex.activity.ImageGalleryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorratec.TestSupport.await;
import static com.lorratec.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Galleries and collectors: each tab lists its shops with works; a work opens full screen, a shop opens. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {

    @Test
    public void galleriesAndCollectorsOpenWorksAndShops() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 2 of the main pager holds AroundFragment here, but the lookup below finds the
        // fragment by its class, not by its position.
        main.mViewPager.setCurrentItem(2);
        AroundFragment around = HomeTest.fragment(main, AroundFragment.class);
        AroundListFragment galleries = (AroundListFragment) around.tabsAdapter.getItem(0);
        await(() -> viewWithText(galleries.mSuperRecyclerView, "观澜画廊") != null);
        // The text view that was found sits inside a row, and findContainingItemView climbs up to
        // that row so the row's own child views can be looked up.
        View row = galleries.mSuperRecyclerView.findContainingItemView(viewWithText(galleries.mSuperRecyclerView, "观澜画廊"));

        ViewGroup works = row.findViewById(R.id.layout_content);
        assertTrue(works.getChildCount() > 0);
        works.getChildAt(0).performClick();
        Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("_images").contains("/images/"));

        row.findViewById(R.id.tv_enter_shop).performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("202", shop.getStringExtra("shop_id"));

        around.mViewPager.setCurrentItem(1);
        AroundListFragment collectors = (AroundListFragment) around.tabsAdapter.getItem(1);
        await(() -> viewWithText(collectors.mSuperRecyclerView, "守拙斋") != null);
        assertEquals(1, collectors.adapter.getItemCount());
    }
}
