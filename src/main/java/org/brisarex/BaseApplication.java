/*
 * Holds process-wide state: the single Application instance, the current signed-in user, and a
 * stack of open activities. Login and logout replace the static user, persist or clear it through
 * User, and post the string event "login_result" on the default EventBus so subscribers can
 * refresh. Activities register through addActivity and unregister through removeActivity, and
 * finishAllActivities drains the stack. get() returns null until onCreate has run, and onCreate
 * starts loading the saved user on a background thread.
 */
package org.brisarex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.brisarex.model.User;
import org.brisarex.router.RouterFactory;
import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application {
    
    /**
     * Set in onCreate and null before the framework creates the Application.
     */
    public static BaseApplication  instance;
    
    /**
     * volatile because the loader thread started in onCreate writes it while the main thread reads
     * it.
     */
    public static volatile User user;
    
    /**
     * Created lazily by the first addActivity call, so it stays null until an activity registers.
     */
    public static Stack<AppCompatActivity> activityStack;
    
    public static void setUser(User newUser) {
        user = newUser;
    }
    
    public static BaseApplication get() {
        return instance;
    }
    
    public static User getCurrentUser() {
        return user;
    }
    
    @SuppressWarnings("ConstantConditions")
    public static boolean checkLogin() {
        // A null user, or one whose isLogin() is false, opens the login route and returns false,
        // so callers should abandon their action on false.
        if (user == null || !user.isLogin()) {
            RouterFactory.login();
            return false;
        }
        return true;
    }
    
    /**
     * 登录成功保存用户数据
     */
    public static void login(User user) {
        // The in-memory user is set before it is saved and before the event is posted, so a
        // subscriber that calls getCurrentUser sees the new user.
        setUser(user);
        User.saveUser(get(), user);
        EventBus.getDefault().post("login_result");
    }
    
    public static void logout() {
        // An empty User replaces the old one instead of null, so after logout checkLogin falls
        // through to isLogin() rather than the null test.
        setUser(new User());
        User.logout(get());
        EventBus.getDefault().post("login_result");
    }
    
    public void finishAll() {
        finishAllActivities();
    }
    
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the service or the process list is unavailable, and "" when no entry
        // matches this pid.
        if (manager == null) return null;
        List < ActivityManager.RunningAppProcessInfo > process = manager.getRunningAppProcesses();
        
        if (process == null || process.size() == 0) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : process) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        return processName;
    }
    
    public void addActivity(AppCompatActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }
    
    public void removeActivity(AppCompatActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Loading runs off the main thread, so early callers of getCurrentUser may still see null
        // until the thread finishes.
        if (user == null) {
            new Thread(() -> user = User.getUser(getApplicationContext())).start();
        }
    }
    
    public void finishAllActivities() {
        // Each activity leaves the stack through the iterator before finish is called, so the
        // removeActivity call from its later onDestroy finds nothing left to remove.
        for (Iterator < AppCompatActivity > iterator = activityStack.iterator(); iterator.hasNext(); ) {
            AppCompatActivity activity = iterator.next();
            iterator.remove();
            activity.finish();
        }
    }
}
