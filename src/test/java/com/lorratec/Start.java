package com.lorratec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratec.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: the host's part of starting the app. It starts the server stand-in, grants the
 * permissions as the user would, launches SplashActivity as the launcher does, follows each screen the
 * app opens and prints the one that ends up showing, with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + TestSupport.server().url());
        // Granted before launch, so the splash shows no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.permissions);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity showing = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Each pass runs 2 seconds of main-looper time so delayed starts fire, then opens the
        // screen started last; the loop ends once a pass starts nothing.
        for (Intent next; ; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The screen is built from the intent's component class and receives that intent as
            // launched.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            showing = Robolectric.buildActivity(screen, next).setup().get();
        }
        System.out.println("showing: " + showing.getClass().getName());
        print(showing.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
