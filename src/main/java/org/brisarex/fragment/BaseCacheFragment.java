/*
 * Keeps one inflated root view for the fragment's whole life. Binding goes into cacheUnbinder
 * while the inherited unbinder stays null, so the base onDestroyView leaves rootView set and later
 * onCreateView calls return that same view; setupViews runs only once.
 */
package org.brisarex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseCacheFragment extends BaseFragment {
    public Unbinder cacheUnbinder;
    public boolean initialized;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            cacheUnbinder = ButterKnife.bind(this, rootView);
        }
        // A view has only one parent, so the cached view leaves its old container before the
        // framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (cacheUnbinder != null) {
            cacheUnbinder.unbind();
            cacheUnbinder = null;
        }
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (!initialized) {
            setupViews();
            initialized = true;
        }
    }
}
