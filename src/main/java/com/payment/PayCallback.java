/*
 * Reports a payment outcome within the app as a local broadcast, with the result and message in
 * the pay_result and pay_msg extras, for receivers registered through LocalBroadcastManager.
 */
package com.payment;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PayCallback {

    public static void sendPayResult(Context context, String result, String message) {
        Intent intent = new Intent("com.action.lorratec.PAY_RESULT");
        intent.putExtra("pay_result", result);
        intent.putExtra("pay_msg", message);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

}
