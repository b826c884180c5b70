/*
 * Toast helpers on the application context, plus a deferred refresh-state setter for
 * SwipeRefreshLayout.
 */
package org.brisarex.util;

import android.view.Gravity;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.brisarex.BaseApplication;

/**
 * 界面提示工具类
 */
public final class UIHelper {
    public static Toast toast;

    public static void showToast(String msg) {
        // A new centered toast each call; this local is not kept in the static field, so
        // updateToast never reuses it.
        Toast toast = Toast.makeText(BaseApplication.get(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void updateToast(String msg) {
        // Reusing one toast means rapid calls change its text instead of queuing several toasts.
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.get(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    //延迟50毫秒设置刷新状态
    public static void setRefreshing(final SwipeRefreshLayout refresh, final boolean refreshing) {
        if (refresh != null) {
            refresh.postDelayed(() -> refresh.setRefreshing(refreshing), 50);
        }
    }
}
