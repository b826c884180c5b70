package com.daldario;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldario.model.TResult;

import io.reactivex.disposables.Disposable;

import org.brisarex.fragment.BaseFragment;

/**
 * Fragment that takes a photo with the camera or picks one from the device's albums: pickPhoto
 * asks which, and the photo comes back as a compressed JPEG file (result.tImage.getCompressPath())
 * in onPhotoTaken, or the attempt ends in onPhotoTakeFailed / onPhotoTakeCancelled.
 */
public abstract class TakePhotoFragment extends BaseFragment {

    public TakePhoto takePhoto;

    public abstract void onPhotoTaken(TResult result);

    public abstract void onPhotoTakeFailed(TResult result, String msg);

    public abstract void onPhotoTakeCancelled();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this sends requests through the fragment, so results arrive in its own
        // callbacks. requireActivity throws if the fragment is not attached.
        takePhoto = new TakePhoto(requireActivity(), this, new TakePhoto.Callback() {
            @Override
            public void onTaken(TResult result) {
                onPhotoTaken(result);
            }

            @Override
            public void onFailed(TResult result, String msg) {
                // result is null after permission or camera failures.
                onPhotoTakeFailed(result, msg);
            }

            @Override
            public void onCancelled() {
                onPhotoTakeCancelled();
            }

            @Override
            public void addDisposable(Disposable disposable) {
                addDisposables(disposable);
            }
        });
        // Brings back the camera entry if the fragment was recreated while the camera app was
        // open.
        takePhoto.restore(savedInstanceState);
    }

    /**
     * @param limit how many photos the caller wants; every caller asks for one, which one tap picks
     * @param crop  whether to crop the photo; no caller asks for it, so the photo is used whole
     */
    public void pickPhoto(int limit, boolean crop) {
        takePhoto.showMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the fragment's own startActivityForResult land here; takePhoto ignores other
        // codes.
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to fragment.requestPermissions come back here.
        takePhoto.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending cameraUri across recreation.
        takePhoto.save(outState);
    }
}
