/*
 * Injects the address layout and the receive button into a ReceiveArtActivity, routes debounced
 * button clicks to onReceive, and on unbind clears those fields and the listener.
 */
package com.lorratec.huodong;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;
import com.lorratec.user.widget.ReceiveAddressLayout;
import com.qmuiteam.qmui.layout.QMUIButton;

public class ReceiveArtActivity_ViewBinding implements Unbinder {
    public ReceiveArtActivity target;

    public View receiveView;

    @UiThread
    public ReceiveArtActivity_ViewBinding(ReceiveArtActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType and castView throw if a view is missing or of another type, so
        // both fields are non-null once the constructor returns.
        target.mReceiveAddressLayout = Utils.findRequiredViewAsType(source, R.id.mReceiveAddressLayout, "field 'mReceiveAddressLayout'", ReceiveAddressLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_receive, "field 'btnReceive' and method 'onReceive'");
        target.btnReceive = Utils.castView(view, R.id.btn_receive, "field 'btnReceive'", QMUIButton.class);
        receiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReceive();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy keeps the activity reachable for clearing its fields after this.target is
        // nulled. A second unbind throws.
        ReceiveArtActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mReceiveAddressLayout = null;
        target.btnReceive = null;

        receiveView.setOnClickListener(null);
        receiveView = null;
    }
}
