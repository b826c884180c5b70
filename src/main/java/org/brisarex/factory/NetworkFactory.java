/*
 * Turns a failure into a user-facing message: HTTP errors, unknown hosts and failed connections
 * share one fixed text, and socket timeouts get another.
 */
package org.brisarex.factory;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class NetworkFactory {

    public static String getErrorMessage(Throwable e) {
        if (e instanceof HttpException
                || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            return "服务器崩溃了，请稍后重试";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请检查您的手机是否联网";
        } else {
            // Any other throwable passes its own message through, which may be null.
            return e.getMessage();
        }
    }

}
