/*
 * Checks a set of runtime permissions and, when some are missing, asks the user through a dialog
 * before the system prompt. The callback hears onGranted when nothing is missing, when the device
 * is below Android 6.0 or on any exception, and fail when the user declines in the dialog.
 */
package org.brisarex.util;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.List;

import org.brisarex.R;

/**
 * 权限请求工具类.
 */
public final class PermissionUtil {

    /**
     * 请求权限.
     *
     * @param actitvity        当前Activity.
     * @param callback         {@link Callback }权限已有时回调onGranted，用户拒绝时回调fail.
     * @param requestPermisson 所请求的权限.
     */
    public static void requestPermissions(final AppCompatActivity actitvity,
                                          @NonNull Callback callback,
                                          @NonNull String... requestPermisson) {
        //判断当前系统版本是否低于6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0以下,权限已默认打开
            callback.onGranted();
            return;
        }
        // Only the permissions not yet granted are collected; an empty permission list thus ends
        // in onGranted.
        List<String> requestPers = new LinkedList<>();
        try {
            for (String per : requestPermisson) {
                int result = ContextCompat.checkSelfPermission(actitvity, per);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requestPers.add(per);
                }
            }
            //请求的权限都有
            if (requestPers.isEmpty()) {
                callback.onGranted();
            } else {
                // The dialog cannot be dismissed by back or an outside tap, so the user must pick
                // one of the two buttons.
                new AlertDialog.Builder(actitvity).setTitle(R.string.warm_tips).setMessage("为了给您提供更好的服务,请允许以下权限。")
                        .setCancelable(false)
                        .setPositiveButton("好的", (dialog, which) -> {
                            // The system result arrives in the activity's
                            // onRequestPermissionsResult under request code 10011; this path does
                            // not call the callback.
                            ActivityCompat.requestPermissions(actitvity, requestPers.toArray(new String[requestPers.size()]), 10011);
                        })
                        .setNegativeButton("残忍拒绝", (dialog, which) -> callback.fail())
                        .show();
            }
        } catch (Exception e) { //出现异常时按已授权处理
            e.printStackTrace();
            callback.onGranted();
        }
    }

    public interface Callback {
        void onGranted(); //授予

        void fail();
    }

}
