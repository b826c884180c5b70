/*
 * Checks the Mine tab of MainActivity before and after a login started from it, then the screen
 * that each of its rows opens. mineTab pages to the tab and finds its fragment, tap clicks a row
 * by its text and returns the intent started next, and screen reads that intent's target class.
 * The single test runs in order: logged-out rows lead to LoginActivity, and logging in from the
 * intent they produced updates the same tab. A rename made on the server then shows after
 * switching tabs, and the logged-in rows open their own screens.
 */
package com.lorratec.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.MyCollectionActivity;
import com.lorratec.activity.MyFocusActivity;
import com.lorratec.activity.OrderListActivity;
import com.lorratec.activity.ShopCartActivity;
import com.lorratec.fragment.MineFragment;
import com.lorratec.huodong.ActivitiesActivity;
import com.lorratec.user.activity.LoginActivity;
import com.lorratec.user.activity.UserInfoActivity;
import com.shop.open.OpenShopActivity;

import org.brisarex.BaseApplication;
import org.brisarex.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lorratec.TestSupport.await;
import static org.junit.Assert.assertEquals;

/** The Mine tab, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Assumes the Mine tab is the pager's fourth page, then searches the attached fragments for
     * the MineFragment and fails the test if none is found.
     */
    static MineFragment mineTab(MainActivity main) {
        main.mViewPager.setCurrentItem(3);
        await(() -> true);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Taps the row showing this text and answers the screen it opened. */
    private static Intent tap(MineFragment mine, String row) {
        TestSupport.clickText(mine.getView(), row);
        return TestSupport.nextStarted();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsTheUserRefreshesItAndOpensEachRow() throws Exception {
        TestSupport.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineFragment mine = mineTab(main);
        assertEquals("请登录", mine.tvUserName.getText().toString());
        assertEquals(LoginActivity.class.getName(), screen(tap(mine, "我的订单")));
        Intent toLogin = tap(mine, "联系客服");
        assertEquals(LoginActivity.class.getName(), screen(toLogin));

        // logging in from there brings the one main screen forward, its Mine tab showing the user
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The login screen above was built from the intent the tap started, so it has whatever
        // extras that tap added.
        login.etMobile.setText("13911110003");
        login.btnGetCode.performClick();
        await(() -> TestSupport.server().issuedCode("13911110003") != null);
        login.etCode.setText(TestSupport.server().issuedCode("13911110003"));
        login.btnLogin.performClick();
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), screen(TestSupport.nextStarted()));
        // Only the launch mode declared for MainActivity is read. Being singleTask, a new start of
        // it reaches the existing instance, which is why the tab of the original main is checked
        // next, showing the number with its middle four digits starred.
        ActivityInfo declared = main.getPackageManager().getActivityInfo(main.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, declared.launchMode);
        await(() -> "139****0003".contentEquals(mine.tvUserName.getText()));
        User user = BaseApplication.getCurrentUser();
        // the name changed on the server: coming back to the tab shows and keeps the new one
        TestSupport.call("saveUserInfo", "uid", user.getUid(), "name", "晚晴");
        // Paging away and back is what the test relies on to bring the server-side rename into the
        // tab and into the stored current user.
        main.mViewPager.setCurrentItem(0);
        main.mViewPager.setCurrentItem(3);
        await(() -> "晚晴".contentEquals(mine.tvUserName.getText()));
        assertEquals("晚晴", BaseApplication.getCurrentUser().getName());

        mine.layout_user_header.performClick();
        assertEquals(UserInfoActivity.class.getName(), screen(TestSupport.nextStarted()));
        Intent focus = tap(mine, "我的关注");
        assertEquals(MyFocusActivity.class.getName(), screen(focus));
        // The extra defaults to 0 here, so a missing type fails as well as a wrong one.
        assertEquals(1, focus.getIntExtra("type", 0));
        assertEquals(OpenShopActivity.class.getName(), screen(tap(mine, "我要开店")));
        assertEquals(MyCollectionActivity.class.getName(), screen(tap(mine, "我的收藏")));
        assertEquals(ShopCartActivity.class.getName(), screen(tap(mine, "购物车")));
        assertEquals(OrderListActivity.class.getName(), screen(tap(mine, "我的订单")));
        assertEquals(ActivitiesActivity.class.getName(), screen(tap(mine, "最新活动")));
        Intent dial = tap(mine, "联系客服");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
