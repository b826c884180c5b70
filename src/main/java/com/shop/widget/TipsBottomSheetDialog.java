/*
 * Shows a bottom sheet with a title, two tip texts and a close button from the dialog_tips layout.
 * The constructor calls create() at once so onCreate inflates the layout and binds the fields
 * before any setter runs; without it, setTitle or setTips would hit null views.
 */
package com.shop.widget;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shop.R;

public class TipsBottomSheetDialog extends BottomSheetDialog {

    public AppCompatTextView tvTitle;
    public AppCompatTextView tvTips;
    public AppCompatTextView tvTips2;

    public TipsBottomSheetDialog(@NonNull Context context) {
        super(context);
        create();
    }

    public void setTips(CharSequence tips) {
        tvTips.setText(tips);
    }

    public void setTips2(CharSequence tips) {
        tvTips2.setText(tips);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);

        tvTitle = findViewById(R.id.tv_title);
        tvTips  = findViewById(R.id.tv_tips);
        tvTips2 = findViewById(R.id.tv_tips_2);

        findViewById(R.id.iv_btn_close).setOnClickListener(v -> dismiss());
    }

    /**
     * Writes into the layout's title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }
}
