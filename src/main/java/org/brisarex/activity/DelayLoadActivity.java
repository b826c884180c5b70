/*
 * Defers loadDelayed past creation. decorView.post runs its action once the view hierarchy is
 * attached, and that action queues delayedTask on the main-thread Handler, so loading starts after
 * initData.
 */
package org.brisarex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.MainThread;

public abstract class DelayLoadActivity extends BaseActivity {

    public Handler handler = new Handler();
    public final Runnable delayedTask = this::loadDelayed;

    @MainThread
    public abstract void loadDelayed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        decorView.post(() -> handler.post(delayedTask));
    }

}
