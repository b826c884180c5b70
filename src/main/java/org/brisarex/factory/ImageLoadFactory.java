/*
 * Loads an image URL into an ImageView through GlideApp and shows a fixed drawable if the load
 * fails. The four overloads differ only in what the request is tied to (an activity, a fragment, a
 * context or a view), so Glide can pause or cancel the load along with that owner's lifecycle.
 */
package org.brisarex.factory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.brisarex.R;
import org.brisarex.glide.GlideApp;

public final class ImageLoadFactory {

    public static void loadImage(AppCompatActivity activity, String url, ImageView imageView) {
        GlideApp.with(activity)
                .load(url)
                .error(R.drawable.default_image_loading_bg)
                .into(imageView);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        GlideApp.with(fragment)
                .load(url)
                .error(R.drawable.default_image_loading_bg)
                .into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // A plain Context gives no lifecycle unless Glide finds an activity behind it; with an
        // application context, the load lives as long as the app.
        GlideApp.with(context)
                .load(url)
                .error(R.drawable.default_image_loading_bg)
                .into(imageView);
    }

    public static void loadImage(View view, String url, ImageView imageView) {
        GlideApp.with(view)
                .load(url)
                .error(R.drawable.default_image_loading_bg)
                .into(imageView);
    }

}
