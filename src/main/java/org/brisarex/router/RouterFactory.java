/*
 * Static shortcuts for ARouter navigation to fixed paths, keeping paths and extra keys in one
 * place.
 */
package org.brisarex.router;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

public final class RouterFactory {


    public static void login() {
        // greenChannel bypasses interceptors, so login and main open without the login check.
        ARouter.getInstance().build("/user/login").greenChannel().navigation();
    }

    public static void navigateToMain() {
        ARouter.getInstance().build("/app/main")
                .greenChannel()
                .navigation();
    }

    public static void open(String path) {
        // Unlike login and main, this goes through interceptors, so LoginInterceptor applies.
        ARouter.getInstance().build(path).navigation();
    }

    public static void navigateToAddress(Activity activity, String addressId) {
        // A null id opens the edit page, otherwise the list page with the id as address_id; both
        // use request code 57, so the result reaches the activity's onActivityResult.
        if (addressId == null) {
            ARouter.getInstance().build("/address/edit")
                    .navigation(activity, 57);
        } else {
            ARouter.getInstance().build("/address/list")
                    .withString("address_id", addressId)
                    .navigation(activity, 57);
        }
    }

    public static void navigateToPayment(String orderId) {
        ARouter.getInstance().build("/pay/payment")
                .withString("order_id", orderId)
                .navigation();
    }
}
