/*
 * Builds a progress dialog in code: a horizontal row of a spinner and a message. setMessage can be
 * called again after construction to change or hide the text. An outside touch never closes the
 * dialog, and back closes it only when cancelable is true.
 */
package org.brisarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Progress dialog with a spinner and a message beside it; the view is built in code. An empty
 * message hides the text, leaving the spinner alone.
 */
public class LProgressDialog extends Dialog {

    public final TextView tvMessage;

    public LProgressDialog(@NonNull Context context, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels, e.g. 32 px at density 2.0. It pads the whole row and also forms the gap
        // before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(tvMessage);
        setContentView(layout);

        // This runs after tvMessage has been created, because setMessage dereferences it.
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
