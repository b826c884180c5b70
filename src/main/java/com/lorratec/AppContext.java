/*
 * Application class that installs MultiDex while the base context is attached. In onCreate it sets
 * up logging, ARouter navigation, the share SDK and crash reporting only when the current process
 * name equals the package name, so any other process of the app skips that setup.
 */
package com.lorratec;

import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pgyersdk.crash.PgyCrashManager;
import com.share.ShareUtils;

import org.brisarex.BaseApplication;
import org.brisarex.util.logger.LogLevel;
import org.brisarex.util.logger.Logger;

public class AppContext extends BaseApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 仅在主进程中初始化
        if (TextUtils.equals(getCurrentProcessName(), getPackageName())) {
            // The logger is tagged, limited to one method frame and set to full level before the
            // other SDKs start.
            Logger.init("lorratec")
                    .methodCount(1)
                    .logLevel(LogLevel.FULL);

            // 使用ARouter前必须调用init方法进行初始化
            ARouter.init(this);

            ShareUtils.initSdk(this, false);

            PgyCrashManager.register();
        }
    }
}
