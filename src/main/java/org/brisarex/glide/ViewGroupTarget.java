package org.brisarex.glide;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sets loaded bitmaps directly as the view's background.
 */
public class ViewGroupTarget extends ViewBackgroundTarget<BitmapDrawable> {
    public ViewGroupTarget(@NonNull View view) {
        super(view);
    }

    @Override
    public void setResource(@Nullable BitmapDrawable resource) {
        view.setBackground(resource);
    }
}
