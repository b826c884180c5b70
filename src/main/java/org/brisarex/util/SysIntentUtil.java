package org.brisarex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.brisarex.util.logger.L;

/**
 * 系统 Intent 相关操作
 */
public final class SysIntentUtil {

    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device without a dialer has nothing to open.
            L.e(e, e.getMessage());
        }
    }
}
