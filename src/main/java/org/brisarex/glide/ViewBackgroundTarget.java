package org.brisarex.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A target that shows the loaded resource as the background of a {@link View}.
 *
 * @param <Z> The type of resource this target will receive.
 */
public abstract class ViewBackgroundTarget<Z> extends CustomViewTarget<View, Z> implements Transition.ViewAdapter {

    public ViewBackgroundTarget(@NonNull View view) {
        super(view);
    }

    /**
     * @param resource the new to display in the view
     */
    public abstract void setResource(@Nullable Z resource);

    /**
     * Clears the resource and sets the given drawable as the view's background.
     *
     * @param drawable {@inheritDoc}
     */
    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        // Clears the resource before setting the placeholder so the placeholder background is the
        // one that stays.
        setResource(null);
        setDrawable(drawable);
    }

    /**
     * Clears the resource and sets the given drawable as the view's background.
     *
     * @param drawable {@inheritDoc}
     */
    @Override
    public void onResourceCleared(@Nullable Drawable drawable) {
        setResource(null);
        setDrawable(drawable);
    }

    /**
     * Shows the loaded resource in the view.
     */
    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        setResource(resource);
    }

    /**
     * Transition.ViewAdapter hooks read and write the background, so crossfades act on it.
     */
    @Override
    public void setDrawable(Drawable drawable) {
        view.setBackground(drawable);
    }

    @Override
    @Nullable
    public Drawable getCurrentDrawable() {
        return view.getBackground();
    }
}
