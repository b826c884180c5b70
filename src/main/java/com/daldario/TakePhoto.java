/*
 * Runs one photo pick for a host activity or fragment. showMenu leads either to openCamera or to
 * AlbumActivity. Results and permission answers reach this class only when the host forwards its
 * onActivityResult and onRequestPermissionsResult, and save and restore carry cameraUri across a
 * recreation. onActivityResult picks the uri for the request code, then compress decodes it off
 * the main thread, and the callback reports onTaken with the file, onFailed or onCancelled.
 */
package com.daldario;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daldario.model.TImage;
import com.daldario.model.TResult;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.brisarex.util.logger.L;

/**
 * The photo picker behind TakePhotoActivity and TakePhotoFragment. The camera app (the system's
 * image-capture intent) writes the photo into a new MediaStore entry; the album screen
 * (AlbumActivity) returns a photo of the device's MediaStore. Either photo is then scaled down and
 * written as a JPEG file in the cache, off the main thread.
 */
public final class TakePhoto {
    /**
     * These request codes and AlbumActivity's 0x7e04 are all different, so a host can forward
     * every result and permission answer, and each handler picks out its own.
     */
    public static final int REQUEST_CAMERA = 0x7e01;
    public static final int REQUEST_ALBUM = 0x7e02;
    public static final int REQUEST_CAMERA_PERMISSION = 0x7e03;
    /**
     * Photos are decoded at the largest power-of-two reduction that keeps the longer side at this
     * size or more.
     */
    public static final int MAX_SIDE = 1280;

    /**
     * Implemented by the hosts. onFailed gets a null result when nothing was taken, and a result
     * holding only the original uri when compression failed; addDisposable hands the compression
     * subscription to the host.
     */
    interface Callback {
        void onTaken(TResult result);

        void onFailed(TResult result, String msg);

        void onCancelled();

        void addDisposable(Disposable disposable);
    }

    /**
     * Always the screen's activity, even when a fragment asks; it provides the content resolver,
     * the cache directory and the dialog's context.
     */
    public final Activity activity;
    /**
     * Set when a fragment asks, so the results come back to the fragment.
     */
    public final Fragment fragment;
    public final Callback callback;
    /**
     * The MediaStore entry the camera app writes into; kept across a recreation of the screen.
     */
    public Uri cameraUri;

    /**
     * fragment may be null, in which case requests and results go through the activity.
     */
    TakePhoto(Activity activity, Fragment fragment, Callback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    public void showMenu() {
        new QMUIDialog.MenuDialogBuilder(activity)
                .addItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        openCamera();
                    } else {
                        start(new Intent(activity, AlbumActivity.class), REQUEST_ALBUM);
                    }
                })
                .show();
    }

    /**
     * The manifest declares the camera permission, so the capture intent needs it granted first.
     */
    public final void openCamera() {
        // Without the grant this returns, and onRequestPermissionsResult calls openCamera again
        // once the user allows it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (fragment != null) {
                // A fragment asks for itself so the answer reaches its own
                // onRequestPermissionsResult.
                fragment.requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        // The entry is made before the camera runs so the camera app has a uri to write into; its
        // name uses the current time in milliseconds.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            L.e(e, e.getMessage());
            // A thrown insert and a null uri both end in onFailed with no result.
            cameraUri = null;
        }
        if (cameraUri == null) {
            callback.onFailed(null, "无法保存照片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            start(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            L.e(e, e.getMessage());
            // The camera never started, so the empty entry is removed and cameraUri is cleared.
            activity.getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            callback.onFailed(null, "没有可用的相机");
        }
    }

    /**
     * Going through the fragment makes the result arrive in the fragment's onActivityResult with
     * the same request code.
     */
    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                callback.onFailed(null, "没有相机权限");
            }
        }
    }

    /**
     * The host calls this for every result; request codes other than the camera and album ones are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Uri uri;
        if (requestCode == REQUEST_CAMERA) {
            uri = cameraUri;
            // Cleared at once so a later result cannot reuse a stale entry.
            cameraUri = null;
            // Nothing was taken: the empty entry made for the camera goes again.
            if (resultCode != Activity.RESULT_OK && uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // AlbumActivity puts the chosen uri in the result data.
            uri = data == null ? null : data.getData();
        } else {
            return;
        }
        // A cancelled pick, a camera result with no saved uri, or an album result without data all
        // end in onCancelled.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onCancelled();
            return;
        }
        // compress runs on an io thread, and the callback runs on the main thread.
        callback.addDisposable(Observable.fromCallable(() -> compress(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image -> callback.onTaken(new TResult(image)), e -> {
                    L.e(e, e.getMessage());
                    // The failure still carries the original uri so the host can show it or retry.
                    callback.onFailed(new TResult(new TImage(uri.toString())), "图片读取失败，请重试");
                }));
    }

    /**
     * Decodes the same uri twice, first for its bounds only and then as the scaled bitmap; the
     * stream is opened twice because the first decode consumes it. The result is written as an
     * 80-quality JPEG into cache/takephoto under a unique temp name.
     */
    public final TImage compress(Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // If BitmapFactory cannot read the header, the size stays zero or negative, so a non-image
        // stops here before any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still leaves the longer side at MAX_SIDE
        // or more. For 4000x3000, 4000/2 = 2000 goes on to 2, and 4000/4 = 1000 stops there, so
        // the image decodes at about 2000x1500. A longer side under 2560 stays at 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        // isDirectory is checked first, so an existing directory is not an error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = File.createTempFile("IMG_", ".jpg", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // The bitmap is recycled once it is written, or when writing throws, since only the
            // file is kept.
            bitmap.recycle();
        }
        TImage image = new TImage(uri.toString());
        image.compressPath = file.getAbsolutePath();
        return image;
    }

    /**
     * Only a pending camera entry needs saving; an album pick carries its uri in the result.
     */
    public void save(Bundle outState) {
        if (cameraUri != null) {
            outState.putParcelable("take_photo_uri", cameraUri);
        }
    }

    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A fresh start passes null and leaves cameraUri unset.
            cameraUri = savedInstanceState.getParcelable("take_photo_uri");
        }
    }
}
