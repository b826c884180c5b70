package com.lorratec;

import android.os.Looper;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.LoginApi;

import org.brisarex.BaseApplication;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.Result;
import org.brisarex.model.User;
import org.brisarex.util.GsonUtils;

import java.util.function.BooleanSupplier;

import fakeserver.FakeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: one server stand-in for the whole run (the app's Retrofit client is made once),
 * the wait for network answers, and a login as the app does it.
 */
public final class TestSupport {
    /**
     * Shared by every test in the JVM and started only once.
     */
    private static FakeServer server;
    private static android.app.Application seededFor;

    public static synchronized FakeServer server() {
        if (server == null) {
            server = FakeServer.start();
        }
        // each test has an application of its own: it starts from the seeded server, as from a new install
        if (seededFor != org.robolectric.RuntimeEnvironment.getApplication()) {
            seededFor = org.robolectric.RuntimeEnvironment.getApplication();
            // Reset only for a new application, so calls within one test keep what the server
            // stored.
            server.reset();
        }
        // Run on every call: each test brings a new application, and the previous test may have
        // left clicks disabled.
        routeInThisApplication();
        enableBoundClicks();
        return server;
    }

    /** Runs the main looper until the condition holds; answers arrive from the network threads. */
    public static void await(BooleanSupplier condition) {
        // Up to 10 seconds of wall time, checked every 20 ms; the last idle runs what the change
        // queued.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user of this mobile in through sendCheckCode and loginCheck, as LoginActivity does. */
    public static User login(String mobile) {
        server();
        // the application loads the saved user on a thread of its own at start: let it end first
        await(() -> BaseApplication.getCurrentUser() != null);
        LoginApi api = MyRetrofit.get().createService(LoginApi.class);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "sendCheckCode");
        params.put("type", "login");
        params.put("mobile", mobile);
        // blockingFirst waits on this thread for the answer; the code is then read back from the
        // server.
        assertTrue(api.postForResult(params).blockingFirst().isSuccess());
        params = ApiFactory.createCommonParams();
        params.put("action", "loginCheck");
        params.put("mobile", mobile);
        params.put("code", server.issuedCode(mobile));
        params.put("recommend_mobile", "");
        Result<com.google.gson.JsonElement> result = api.postForJson(params).blockingFirst();
        assertTrue(result.message, result.isSuccess());
        JsonObject data = result.data.getAsJsonObject();
        User user = GsonUtils.fromJson(data.get("userInfo"), User.class);
        BaseApplication.login(user);
        return user;
    }

    /** Asks the server an action as the app does (common params + key/value pairs), to check what it stored. */
    public static Result<com.google.gson.JsonElement> call(String action, Object... keyValues) {
        server();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", action);
        // keyValues alternate key and value; an odd count throws on the last key, and a non-String
        // key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return MyRetrofit.get().createService(com.shop.api.PostApi.class).postRequest(params).blockingFirst();
    }

    /** The first view under root (depth first) showing exactly this text, as a user finds it; null if none. */
    public static android.widget.TextView viewWithText(android.view.View root, String text) {
        // Exact match by characters; spans on the text are ignored.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = viewWithText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text as a user does (a dialog's action or menu item too): the nearest view taking clicks. */
    public static void clickText(android.view.View root, String text) {
        android.view.View view = viewWithText(root, text);
        org.junit.Assert.assertNotNull(text, view);
        // Climbs to the first clickable ancestor; a text with nothing clickable above it throws at
        // the top of the tree.
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts; ARouter starts the ones behind an interceptor from a thread of its own. */
    public static android.content.Intent nextStarted() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // peek waits without taking the intent; get then removes it, so the next call sees the
        // following screen.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A device has one application per process, the host one per test: ARouter, started with the first,
     * is pointed at this test's, so the screens it opens without a context are started where the test sees them.
     */
    private static void routeInThisApplication() {
        try {
            // Private fields are read by name; a renamed field fails here with an AssertionError.
            Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            java.lang.reflect.Field context = router.getDeclaredField("mContext");
            java.lang.reflect.Field handler = router.getDeclaredField("mHandler");
            context.setAccessible(true);
            handler.setAccessible(true);
            // Static fields, so the target object is null.
            context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
            handler.set(null, new android.os.Handler(Looper.getMainLooper()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ButterKnife's click debouncer re-enables clicks from a message on the main looper; a test that ends
     * before that message runs would leave every bound click of the next tests ignored.
     */
    private static void enableBoundClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // A static flag shared by every bound listener.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a test logged out, whatever the test before it left. */
    public static void logout() {
        server();
        // Waits for the saved user to finish loading, as login does, so the logout comes after
        // that load.
        await(() -> BaseApplication.getCurrentUser() != null);
        BaseApplication.logout();
    }
}
