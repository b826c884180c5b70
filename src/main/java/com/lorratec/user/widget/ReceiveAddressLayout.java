package com.lorratec.user.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorratec.user.model.Address;

import org.brisarex.router.RouterFactory;

/**
 * The receiver of an order: name and mobile on one line, the full address below, or a prompt when
 * there is no address. A tap opens the address list to choose another one (or, with none, the new
 * address form); the result comes back to the hosting activity with request code 57.
 */
public class ReceiveAddressLayout extends LinearLayout {

    public Address address;
    public AppCompatTextView tvReceiver;
    public AppCompatTextView tvAddress;

    public ReceiveAddressLayout(Context context) {
        this(context, null);
    }

    public ReceiveAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This converts 8 dp to pixels; at density 3.0 that is 24 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        tvReceiver = new AppCompatTextView(context);
        addView(tvReceiver);
        tvAddress = new AppCompatTextView(context);
        tvAddress.setPadding(0, padding, 0, 0);
        addView(tvAddress);

        setOnClickListener(v -> {
            Context c = getContext();
            // A themed or wrapped context is unwrapped down to the Activity so the result reaches
            // it. Without an Activity the tap does nothing.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity) {
                RouterFactory.navigateToAddress((Activity) c, address == null ? null : address.id);
            }
        });
        // The layout starts with the prompt and no address.
        showEmptyState();
    }

    /**
     * The address shown, or null while the prompt is shown.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * The address must not be null; showEmptyState is the way to show none. A null district shows
     * as empty, and other null parts print "null".
     */
    public void setAddress(Address address) {
        this.address = address;
        tvReceiver.setText(String.format("收货人：%s    %s", address.name, address.mobile));
        tvAddress.setText(String.format("收货地址：%s%s%s%s", address.provinceName, address.cityName,
                address.districtName == null ? "" : address.districtName, address.address));
        tvAddress.setVisibility(View.VISIBLE);
    }

    public void showEmptyState() {
        this.address = null;
        tvReceiver.setText("请添加收货地址");
        tvAddress.setVisibility(View.GONE);
    }
}
