/*
 * Drives LoginActivity under Robolectric against the server reached through TestSupport, covering
 * a successful SMS login and the refusals both before and after a code is requested. Each test
 * starts logged out, builds the screen, types into its fields and taps its buttons through click.
 * Because click drains the main looper, toasts and countdown text can be asserted right after each
 * tap.
 */
package com.lorratec.user;

import android.view.View;

import com.lorratec.TestSupport;
import com.lorratec.activity.MainActivity;
import com.lorratec.user.activity.LoginActivity;

import org.brisarex.BaseApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with the mobile number and an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test, so the closing check that no user is logged in reflects only that
     * test's own taps.
     */
    @Before
    public void loggedOut() {
        TestSupport.logout();
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so the latest toast
     * is already set when the caller reads it.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void logsInWithSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mobile = "13911110001";
        login.etMobile.setText(mobile);
        click(login.btnGetCode);
        TestSupport.await(() -> !login.btnGetCode.isEnabled());
        assertEquals("验证码正在穿越", ShadowToast.getTextOfLatestToast());
        // The label reads 60s or 59s depending on whether the first tick has run yet. Thirty more
        // seconds of looper time bring it to 30s or 29s, and after 60 seconds in all the button is
        // enabled again with its first label.
        assertTrue(login.btnGetCode.getText().toString().matches("(60|59)s"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(login.btnGetCode.getText().toString().matches("(30|29)s"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(login.btnGetCode.isEnabled());
        assertEquals("获取验证码", login.btnGetCode.getText().toString());

        login.etCode.setText(TestSupport.server().issuedCode(mobile));
        click(login.btnLogin);
        TestSupport.await(login::isFinishing);
        assertEquals(mobile, BaseApplication.getCurrentUser().getMobile());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusesBadMobileEmptyOrWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.btnGetCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login.etMobile.setText("1391111000");
        click(login.btnGetCode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().issuedCode("1391111000"));

        login.etMobile.setText("13911110002");
        click(login.btnLogin);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(login.btnGetCode);
        TestSupport.await(() -> !login.btnGetCode.isEnabled());
        String code = TestSupport.server().issuedCode("13911110002");
        // Changing only the first character gives a code that surely differs: 123456 becomes
        // 223456, and any code not starting with 1 becomes one that does.
        login.etCode.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        click(login.btnLogin);
        TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.btnLogin.isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(BaseApplication.getCurrentUser().isLogin());
    }
}
