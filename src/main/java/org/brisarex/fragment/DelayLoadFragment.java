/*
 * Defers work until a fragment is both visible to the user and past onActivityCreated: whichever
 * of the two happens second calls lazyLoad, and every invisible hint calls lazyUnload. Destroying
 * the view clears the created flag, so a recreated view must reach onActivityCreated again before
 * loading.
 */
package org.brisarex.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class DelayLoadFragment extends BaseFragment {
    public boolean activityCreated;// onActivityCreated之后为true，onDestroyView时重置
    public boolean userVisible;//记录fragment是否可见
    public boolean lazyLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        if (userVisible) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        activityCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Runs on each visible hint after creation, so lazyLoad can run more than once.
        if (userVisible) {
            if (activityCreated) {
                lazyLoad();
            }
        } else {
            lazyUnload();
        }
    }

    // fragment变为不可见时调用。
    public void lazyUnload() {
    }

    // fragment可见且onActivityCreated已回调时调用。
    public abstract void lazyLoad();
}
