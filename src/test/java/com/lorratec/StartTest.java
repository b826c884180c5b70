package com.lorratec;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.activity.MainActivity;
import com.lorratec.activity.SplashActivity;
import com.lorratec.activity.WelcomeActivity;
import com.lorratec.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static Class<?> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Runs main-looper work posted up to one second ahead, so the splash can start its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextScreen();
    }

    private static Class<?> nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent off the queue means each started screen is seen once; the result is
        // null when nothing was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherShowsTheGuideOnceThenTheMainScreenWithFourTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permissions);
        // The first launch leads to the guide; once the guide has been set up, the second launch
        // goes straight to MainActivity.
        assertEquals(WelcomeActivity.class, launch());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class, launch());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mViewPager);
        TabLayout tabs = main.findViewById(R.id.bottom_tabs);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        // Tab index 3 is the fourth tab, and selecting it must move the pager to page 3.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void guideButtonsLeadToLoginAndToTheMainScreen() {
        Activity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        // The login button's effect arrives later, so the test waits for the guide to finish
        // before reading the started screen.
        TestSupport.await(() -> guide.isFinishing());
        assertEquals(LoginActivity.class, nextScreen());

        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        again.findViewById(R.id.btn_scan).performClick();
        assertEquals(MainActivity.class, nextScreen());
        // The scan button has started MainActivity and finished the guide by the time the looper
        // is idle.
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusingThePermissionsClosesTheSplash() {
        // No permissions are granted here, so the splash asks in an AlertDialog, and its negative
        // button is the refusal.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // After two seconds of posted work the splash is closing and has started no other screen.
        assertNull(nextScreen());
    }
}
