/*
 * Stands in for the device's image store and camera app in Robolectric tests. install registers
 * this provider under the media authority, inserts one row per album through the content resolver,
 * and gives each new entry a generated PNG. takePicture gives a PNG to the output entry of a
 * capture intent. Rows live in a static list shared by every instance, so install clears it first.
 */
package com.lorratec;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of taking and picking photos under Robolectric: its photo store (MediaStore's
 * images, with their albums) and its camera app, which writes a photo into the entry it is handed.
 */
public final class DevicePhotos extends ContentProvider {
    /**
     * Each row is {id, bucket id, bucket display name}, and install sets both names to the same
     * value.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** Puts the media store in place, holding one photo per album name given. */
    public static void install(String... albums) {
        rows.clear();
        Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY);
        for (String album : albums) {
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            // The resolver's insert has just appended a Camera row, so the last row is renamed to
            // this album; install("A", "B") leaves {1,A,A} and {2,B,B}.
            rows.get(rows.size() - 1)[1] = album;
            rows.get(rows.size() - 1)[2] = album;
            write(uri);
        }
    }

    /** What the camera app does with the capture intent: a photo into its EXTRA_OUTPUT. */
    public static void takePicture(Intent capture) {
        // Only the image bytes are supplied here; a row for that entry exists only if whoever made
        // the output Uri inserted one.
        write(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    private static void write(Uri uri) {
        byte[] png = png();
        // Reads of this Uri through the application's resolver then get a fresh stream over the
        // same PNG bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
    }

    private static byte[] png() {
        // A 64 by 48 image with one coloured pixel is encoded in memory, and an IOException there
        // becomes a test failure.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) { // newest first
            Object[] row = rows.get(i);
            List<Object> values = new ArrayList<>();
            for (String column : projection) {
                // _ID maps to the id and BUCKET_ID to the album, and any other requested column
                // also gets the album; selection and sort order are ignored.
                values.add(column.equals(MediaStore.Images.Media._ID) ? row[0]
                        : column.equals(MediaStore.Images.Media.BUCKET_ID) ? row[1] : row[2]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count up from 1 by list size, the given values are ignored, and every new row starts
        // in the Camera album.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, "Camera", "Camera"});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Removes the rows whose id matches the Uri's last segment, returning 1 if any were
        // removed and 0 otherwise.
        return rows.removeIf(row -> row[0].equals(ContentUris.parseId(uri))) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as a PNG, matching the bytes that write supplies.
        return "image/png";
    }
}
