/*
 * Glide bitmap transformation that draws the source into a smaller pooled bitmap and blurs it with
 * FastBlur. Radius and sampling are the only state; equals, hashCode and the disk cache key are
 * all derived from them, so two instances with the same pair share cached results.
 */
package org.brisarex.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import org.brisarex.util.FastBlur;

/**
 * A Glide transformation for blurring images.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "BlurTransformation.1";

    public static int MAX_RADIUS = 25;
    public static int DEFAULT_DOWN_SAMPLING = 1;

    public int radius;
    public int sampling;

    public BlurTransformation() {
        this(MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        // Values above MAX_RADIUS are clamped; for example 40 becomes 25.
        if (radius > MAX_RADIUS) {
            this.radius = MAX_RADIUS;
        } else {
            this.radius = radius;
        }
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division by sampling: a 400x300 source with sampling 2 gives 200x150, and
        // sampling 0 throws ArithmeticException. outWidth and outHeight are not used.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes the full-size source drawn at 0,0 fill the
        // smaller bitmap exactly; FILTER_BITMAP_FLAG smooths that downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return FastBlur.blur(bitmap, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal radius and sampling give equal hashes, matching equals; radius 25 with sampling 1
        // adds 25010 to the ID hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @NonNull
    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // A separator keeps radius 1 with sampling 12 and radius 11 with sampling 2 apart.
        messageDigest.update((ID + radius + "," + sampling).getBytes(Key.CHARSET));
    }
}
