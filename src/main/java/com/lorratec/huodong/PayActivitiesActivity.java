/*
 * After a successful payment, opens the main screen, then opens the claim-success screen for the
 * paid order on top of it, and closes itself.
 */
package com.lorratec.huodong;

import android.os.Bundle;

import com.lorratec.activity.MainActivity;
import com.payment.PaymentActivity;

public class PayActivitiesActivity extends PaymentActivity {

    @Override
    public void onPaySucceeded() {
        openActivity(MainActivity.class);

        Bundle bundle = new Bundle(1);
        bundle.putString("order_id", getOrderId());
        openActivity(ReceiveArtSuccessActivity.class, bundle);
        finish();
    }
}
