/*
 * Opens the artwork screen for work 301 and compares what it shows with the server's own answer
 * for the same work. The logged-in test reads each toggle's state before tapping it, so the
 * expected server value is right whichever state the account starts in. It then checks sharing,
 * the full-screen image and adding to the cart. The logged-out test checks that ordering and
 * following each start the login screen and that the artwork screen stays open.
 */
package com.lorratec.browse;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.TestSupport;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.ShopCartActivity;
import com.lorratec.user.activity.LoginActivity;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The artwork page: detail and tags, follow the shop, collect, share, full-screen image, add to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ArtDetailTest {

    /**
     * Passes the work id as the art_id extra and returns only once the screen's data field is set,
     * so callers can read its views straight away.
     */
    private static ArtDetailActivity open(String artId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtDetailActivity.class).putExtra("art_id", artId);
        ArtDetailActivity page = Robolectric.buildActivity(ArtDetailActivity.class, intent).setup().get();
        await(() -> page.data != null);
        return page;
    }

    /**
     * Asks the server directly for the work as this user sees it, so the screen's state can be
     * compared with the stored follow and collection values.
     */
    private static JsonObject detail(User user, String artId) {
        return TestSupport.call("getArtDetail", "uid", user.getUid(), "art_id", artId).data.getAsJsonObject();
    }

    @Test
    public void viewFollowCollectShareAndAddToCart() {
        User user = TestSupport.login("13800000006");
        ArtDetailActivity page = open("301");
        assertEquals("陈墨《富春新意》", ((android.widget.TextView) page.findViewById(R.id.tv_art_name)).getText().toString());
        assertEquals(3, ((QMUIFloatLayout) page.findViewById(R.id.layout_tag)).getChildCount());
        assertEquals("加入购物车", page.btnPlaceOrder.getText().toString());

        boolean followed = page.tvFocus.isSelected();
        page.tvFocus.performClick();
        await(() -> page.tvFocus.isSelected() != followed);
        // For example, if the shop was followed before the tap, the server must now report
        // has_fans 0; if it was not followed, it must report 1.
        assertEquals(followed ? 0 : 1, detail(user, "301").getAsJsonObject("shopInfo").get("has_fans").getAsInt());

        boolean collected = page.tvCollection.isSelected();
        page.tvCollection.performClick();
        await(() -> page.tvCollection.isSelected() != collected);
        // The page's collection id must equal the server's, and after the toggle it is positive
        // exactly when the work was not collected before the tap.
        assertEquals(page.collectionId, detail(user, "301").get("collection_id").getAsInt());
        assertNotEquals(collected, page.collectionId > 0);

        page.mTopBar.findViewById(1001).performClick();
        await(() -> "分享成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        page.findViewById(R.id.iv_art).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringExtra("_images").endsWith("/images/21.png"));
        ImageGalleryActivity full = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
        assertEquals("1/1", ((android.widget.TextView) full.findViewById(R.id.tv_image_position)).getText().toString());

        page.btnPlaceOrder.performClick();
        // Adding to the cart finishes the detail screen before the cart intent is read, and the
        // server's cart for this user must then contain the work.
        await(page::isFinishing);
        Intent cart = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("301", cart.getStringExtra("art_id"));
        assertTrue(TestSupport.call("getCart", "uid", user.getUid()).data.toString().contains("富春新意"));
    }

    @Test
    public void loggedOutOrderAndFollowGoToLoginFirst() {
        TestSupport.logout();
        ArtDetailActivity page = open("301");
        page.btnPlaceOrder.performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Each tap's login intent is taken with nextStarted before the next tap, so the second
        // check reads the follow tap's intent and not the order tap's.
        await(() -> true);
        page.tvFocus.performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        await(() -> true);
        assertEquals(false, page.isFinishing());
    }
}
