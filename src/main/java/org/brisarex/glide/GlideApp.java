/*
 * Static entry points that forward to Glide.with for an activity, fragment, view or context and
 * cast the resulting RequestManager to GlideRequests, giving callers typed GlideRequest builders.
 */
package org.brisarex.glide;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * The Glide library api.
 */
@SuppressWarnings("unused")
public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        // The cast holds only when Glide builds its request managers as GlideRequests; otherwise
        // it throws ClassCastException.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * @see Glide#with(Fragment)
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * @see Glide#with(View)
     */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    /**
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
