/*
 * Target that shows a loaded Drawable as a view's background; setResource writes the same
 * background slot as the inherited placeholder and error handling.
 */
package org.brisarex.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewGroupTarget extends ViewBackgroundTarget<Drawable> {
    public ViewGroupTarget(@NonNull View view) {
        super(view);
    }

    @Override
    public void setResource(@Nullable Drawable resource) {
        view.setBackground(resource);
    }
}
