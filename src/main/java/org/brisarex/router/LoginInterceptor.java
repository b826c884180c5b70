/*
 * ARouter interceptor that stops routes flagged as needing login when no user is logged in and
 * opens the login page instead.
 */
package org.brisarex.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import org.brisarex.BaseApplication;
import org.brisarex.model.User;

@Interceptor(priority = 1, name = "登录拦截器")
public class LoginInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {

    }

    /**
     * extra 为 1 的路由需要登录
     *
     * @param postcard 　路由上下文
     * @param callback 　路由回调
     */
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (postcard.getExtra() == 1) {
            User user = BaseApplication.getCurrentUser();
            //未登录
            if (!user.isLogin()) {
                callback.onInterrupt(null);//中断路由
                // login() uses greenChannel, which skips interceptors, so the login route cannot
                // be caught here again.
                RouterFactory.login();
                return;
            }
        }
        // Every other route, and flagged routes with a logged-in user, continue unchanged.
        callback.onContinue(postcard);  // 处理完成，交还控制权
    }
}
