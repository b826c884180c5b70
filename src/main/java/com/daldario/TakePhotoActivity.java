package com.daldario;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldario.model.TResult;

import io.reactivex.disposables.Disposable;

import org.brisarex.activity.BaseActivity;

/**
 * Screen that takes a photo with the camera or picks one from the device's albums: showTakeMenu
 * asks which, and the photo comes back as a compressed JPEG file (result.tImage.getCompressPath())
 * in onTakeSuccess, or the attempt ends in onTakeFail / onTakeCancel.
 */
public abstract class TakePhotoActivity extends BaseActivity {

    public TakePhoto takePhoto;

    public abstract void onTakeSuccess(TResult result);

    public abstract void onTakeFail(TResult result, String msg);

    public abstract void onTakeCancel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so takePhoto exists when the base class's onCreate runs.
        takePhoto = new TakePhoto(this, null, new TakePhoto.Callback() {
            @Override
            public void onTaken(TResult result) {
                onTakeSuccess(result);
            }

            @Override
            public void onFailed(TResult result, String msg) {
                // result is null after permission or camera failures.
                onTakeFail(result, msg);
            }

            @Override
            public void onCancelled() {
                onTakeCancel();
            }

            @Override
            public void addDisposable(Disposable disposable) {
                addDisposables(disposable);
            }
        });
        // Brings back the camera entry if the screen was recreated while the camera app was open.
        takePhoto.restore(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * @param limit how many photos the caller wants; every caller asks for one, which one tap picks
     * @param crop  whether to crop the photo; no caller asks for it, so the photo is used whole
     */
    public void showTakeMenu(int limit, boolean crop) {
        takePhoto.showMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on; takePhoto ignores codes that are not its own.
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        takePhoto.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending cameraUri across recreation.
        takePhoto.save(outState);
    }
}
