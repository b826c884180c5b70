/*
 * Hosts BaseFragments in a single container. showFragment replaces the container's fragment using
 * the fragment's own transition animations and pushes a back-stack entry named by its simple class
 * name. Back presses go to the top fragment's popBackStack, and this class's popBackStack either
 * pops one entry or, at the last entry, acts on the fragment's extra.
 */
package org.brisarex.activity;

import android.content.Intent;

import org.brisarex.fragment.BaseFragment;

public abstract class BaseFragmentActivity extends BaseActivity {
    
    /**
     * 显示一个Fragment
     */
    public int showFragment(BaseFragment fragment) {
        BaseFragment.TransitionConfig config = fragment.getTransitionConfig();
        String fragmentName = fragment.getClass().getSimpleName();
        // Because the transaction is added to the back stack, commit returns that entry's
        // identifier.
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        config.enterAnim,
                        config.exitAnim,
                        config.popEnterAnim,
                        config.popExitAnim
                )
                .replace(getFragmentContainerId(), fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commit();
    }
    
    /**
     * 获取当前正在显示的Fragment
     */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }
    
    @Override
    public void onBackPressed() {
        BaseFragment topFragment = getCurrentFragment();
        // With no fragment in the container, the press is ignored and the activity stays open.
        if (topFragment != null) {
            topFragment.popBackStack();
        }
    }
    
    /**
     * 出堆栈；backStackEntry不超过1时，按最后一个Fragment给出的结果处理或退出当前Activity
     */
    public void popBackStack() {
        // With at most one entry: a BaseFragment extra is shown in its place, an Intent extra
        // finishes this activity and starts that one with the pop animations, and any other type
        // throws Error. With no extra, the activity finishes. For example, one entry whose extra
        // is an Intent leads to finish, then start, then the pop transition.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            BaseFragment topFragment = getCurrentFragment();
            if (topFragment == null) {
                finish();
                return;
            }
            BaseFragment.TransitionConfig config = topFragment.getTransitionConfig();
            Object extra = topFragment.getExtra();
            if (extra != null) {
                if (extra instanceof BaseFragment) {
                    showFragment((BaseFragment) extra);
                } else if (extra instanceof Intent) {
                    Intent intent = (Intent) extra;
                    finish();
                    startActivity(intent);
                    overridePendingTransition(config.popEnterAnim, config.popExitAnim);
                } else {
                    throw new Error("can not handle the result in onLastFragmentFinish");
                }
            } else {
                finish();
                overridePendingTransition(config.popEnterAnim, config.popExitAnim);
            }
        } else {
            // With two or more entries, popping runs synchronously, so a getCurrentFragment call
            // right after it already sees the previous fragment.
            getSupportFragmentManager().popBackStackImmediate();
        }
    }
    
    /**
     * 获取需要显示Fragment的容器
     */
    public abstract int getFragmentContainerId();
    
}
