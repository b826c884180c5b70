/*
 * Guide screen that loops a video bundled as a raw resource behind a translucent status bar. The
 * login button hands off to RouterFactory.login, and the scan button opens MainActivity; both
 * finish this screen. The guide is marked as shown when the screen is created, before either
 * button is pressed. Playback is paused in onPause and restarted in onResume.
 */
package com.lorratec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorratec.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.brisarex.router.RouterFactory;
import org.brisarex.util.PreferenceUtil;

public class WelcomeActivity extends AppCompatActivity {
  public VideoView mVideoView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_welcome);
    QMUIStatusBarHelper.translucent(this);
    mVideoView = findViewById(R.id.mVideoView);
    // The android.resource URI addresses R.raw.welcome inside this app's own package.
    mVideoView.setVideoURI(Uri.parse(String.format("android.resource://%s/%s", getPackageName(), R.raw.welcome)));
    // Restarting on completion makes the video loop for as long as the screen is shown.
    mVideoView.setOnCompletionListener(mp -> mVideoView.start());

    findViewById(R.id.btn_login).setOnClickListener((v) -> {
      RouterFactory.login();
      finish();
    });

    findViewById(R.id.btn_scan).setOnClickListener(v -> {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    });
    PreferenceUtil.markGuideShown();
  }

  @Override
  public void onPause() {
    super.onPause();
    mVideoView.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback also starts here on first launch, since onResume follows onCreate.
    mVideoView.start();
  }
}
