/*
 * Connects ReceiveAddressActivity to its inflated layout. The constructor finds the refresh layout
 * and the list by id, stores them in the activity's fields, and makes the add view call
 * addNewAddress. ButterKnife's findRequired calls throw if a view is missing or has the wrong
 * type. unbind reverses all of this.
 */
package com.lorratec.user.address;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.user.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ReceiveAddressActivity_ViewBinding implements Unbinder {
    public ReceiveAddressActivity target;

    /**
     * Kept so that unbind can remove its listener.
     */
    public View addButton;

    @UiThread
    public ReceiveAddressActivity_ViewBinding(ReceiveAddressActivity target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_add_address, "method 'addNewAddress'");
        addButton = view;
        // Taps that arrive before the previous tap has been handled are ignored, so a double tap
        // opens the edit screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addNewAddress();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReceiveAddressActivity target = this.target;
        // Running unbind a second time throws, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSwipeRefreshLayout = null;
        target.mSuperRecyclerView = null;
        addButton.setOnClickListener(null);
        addButton = null;
    }
}
