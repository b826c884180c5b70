/*
 * Lets the user pick one photo from the device's MediaStore images. initData sets up a four-column
 * grid and asks for the read permission the running platform needs. Once that is granted,
 * loadAlbums runs queryAlbums on an io thread and, back on the main thread, fills albums and
 * albumPhotos, which share one index, and then shows album 0. The album bar opens a popup over the
 * same albums list, and choosing an entry swaps the grid's contents through showAlbum. Tapping a
 * photo sets its uri string as the result data and closes the screen.
 */
package com.daldario;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldario.model.Album;
import com.daldario.widget.AlbumPopupWindow;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.util.UIHelper;
import org.brisarex.util.io.IOUtils;
import org.brisarex.util.logger.L;

/**
 * 选择图片: the photos of the device's albums (MediaStore), newest first, in a grid. The bar at the
 * bottom opens the album list (AlbumPopupWindow); the first album holds every photo. A tap on a
 * photo returns its content uri as the result's data.
 */
public class AlbumActivity extends BaseActivity {
    /**
     * Request code of the read-permission request, matched in onRequestPermissionsResult; it
     * differs from the three codes TakePhoto uses.
     */
    public static final int REQUEST_READ_PERMISSION = 0x7e04;

    public RecyclerView rvPhotos;
    public AppCompatTextView tvAlbumName;
    /**
     * The items are content uri strings; the same string is loaded into the cell and parsed back
     * into the result on a tap.
     */
    public RecyclerAdapter<String> adapter;
    /**
     * Empty until the query succeeds; after that, index 0 is the all-photos entry.
     */
    public final ArrayList<Album> albums = new ArrayList<>();
    /**
     * The photo uris of each album, in the order of albums.
     */
    public final ArrayList<ArrayList<String>> albumPhotos = new ArrayList<>();
    /**
     * Created the first time the album list opens and reused after that.
     */
    public AlbumPopupWindow albumPopupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.act_album;
    }

    @Override
    public void initData() {
        setTitle("选择图片");
        rvPhotos = findViewById(R.id.rv_photos);
        tvAlbumName = findViewById(R.id.tv_album_name);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new RecyclerAdapter<String>(this, R.layout.item_photo) {
            @Override
            public void bindItem(RecyclerViewHolder holder, String item, int position) {
                ImageLoadFactory.loadImage(AlbumActivity.this, item, holder.getImageView(R.id.iv_photo));
            }
        };
        // The result's data is the tapped uri, which TakePhoto reads with getData for
        // REQUEST_ALBUM.
        adapter.setOnItemClickListener((view, position) -> {
            setResult(RESULT_OK, new Intent().setData(Uri.parse(adapter.getItem(position))));
            finish();
        });
        rvPhotos.setAdapter(adapter);
        tvAlbumName.setOnClickListener(v -> showAlbumList());

        // From TIRAMISU on, images are read under READ_MEDIA_IMAGES; earlier releases need
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            // Loading waits for the answer in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbums();
            } else {
                UIHelper.showToast("没有读取相册的权限");
                finish();
            }
        }
    }

    public final void loadAlbums() {
        // The lists are only touched in the success handler on the main thread, and the
        // subscription goes to addDisposables. On failure the lists stay empty, so the grid shows
        // nothing and the album bar does nothing.
        addDisposables(Observable.fromCallable(this::queryAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    albums.addAll(result.first);
                    albumPhotos.addAll(result.second);
                    // Index 0 exists whenever this runs, because queryAlbums adds the all-photos
                    // entry before reading any rows.
                    showAlbum(0);
                }, e -> {
                    UIHelper.showToast("读取相册失败");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Groups the photos by their MediaStore bucket, in the order the newest photo of each bucket
     * comes; an album's cover is its newest photo.
     */
    public final Pair<ArrayList<Album>, ArrayList<ArrayList<String>>> queryAlbums() {
        ArrayList<Album> albums = new ArrayList<>();
        ArrayList<ArrayList<String>> photos = new ArrayList<>();
        Album all = new Album();
        all.name = "所有图片";
        albums.add(all);
        // Slot 0 of photos belongs to the all-photos album, which keeps both lists the same
        // length.
        photos.add(new ArrayList<>());
        // Maps a bucket id to its index in albums and photos; a HashMap accepts a null key, so
        // rows without a bucket id share one album.
        Map<String, Integer> bucketIndex = new HashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        try {
            // A null cursor skips the loop and leaves only the empty all-photos album.
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow projection: 0 is _ID, 1 is BUCKET_ID and 2 is
                // BUCKET_DISPLAY_NAME.
                String uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
                String bucket = cursor.getString(1);
                Integer index = bucketIndex.get(bucket);
                if (index == null) {
                    Album album = new Album();
                    album.name = cursor.getString(2);
                    album.cover = uri;
                    // A new album takes the next free index: the first bucket met gets 1 and the
                    // next new one gets 2, because 0 belongs to all photos.
                    index = albums.size();
                    bucketIndex.put(bucket, index);
                    albums.add(album);
                    photos.add(new ArrayList<>());
                }
                // Each photo goes into the all-photos list as well as its own bucket's list.
                photos.get(0).add(uri);
                photos.get(index).add(uri);
            }
        } finally {
            // Closing in finally releases the cursor even if a read throws.
            IOUtils.closeQuietly(cursor);
        }
        // Counts are set only after every row has been read, taken from the list sizes.
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).num = photos.get(i).size();
        }
        // With no photos, the all-photos album has no cover.
        all.cover = photos.get(0).isEmpty() ? null : photos.get(0).get(0);
        return Pair.create(albums, photos);
    }

    public final void showAlbum(int position) {
        tvAlbumName.setText(albums.get(position).name);
        // Clearing first makes the grid show only the chosen album.
        adapter.clear();
        adapter.addAll(albumPhotos.get(position));
    }

    public final void showAlbumList() {
        // Before the load completes there is nothing to list.
        if (albums.isEmpty()) {
            return;
        }
        // The list height is three fifths of the screen, so a 2000 px screen gives 1200 px.
        int height = QMUIDisplayHelper.getScreenHeight(this) * 3 / 5;
        if (albumPopupWindow == null) {
            albumPopupWindow = new AlbumPopupWindow(this, albums);
            albumPopupWindow.setContentListView(height, (parent, view, position, id) -> {
                // Marks the chosen entry before dismissing, so the popup shows that selection the
                // next time it opens.
                albumPopupWindow.setSelectedPosition(position);
                albumPopupWindow.dismiss();
                showAlbum(position);
            });
        }
        albumPopupWindow.showAtView(tvAlbumName, height);
    }
}
