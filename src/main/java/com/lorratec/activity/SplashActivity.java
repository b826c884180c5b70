/*
 * Launch screen that decides where the app goes next. When the intent was only bringing an
 * existing task to the front, it finishes at once instead of showing a second splash. Otherwise it
 * shows its layout and requests three permissions through PermissionUtil. A grant leads to
 * scheduleNavigation, which posts goToNextPage one second later once both timerFinished and
 * permissionGranted hold. A denial finishes the activity. goToNextPage opens WelcomeActivity or
 * MainActivity depending on PreferenceUtil, then finishes.
 */
package com.lorratec.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorratec.R;

import java.util.Locale;

import org.brisarex.util.PermissionUtil;
import org.brisarex.util.PreferenceUtil;

public class SplashActivity extends AppCompatActivity {
  /*
   * 权限列表
   */
  public static final String[] permissions = {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };
  /*
   * 是否被授权了,默认不
   */
  public boolean permissionGranted = false;
  /*
   * 是否跳转结束
   */
  public boolean timerFinished = true;
  /**
   * Cancelled and cleared in onDestroy when set.
   */
  public CountDownTimer countDownTimer;
  // Runs the delayed navigation; onDestroy drops it, so a destroyed splash opens nothing.
  public final Handler navigationHandler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /* 防止重复运行启动页 */
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    setContentView(R.layout.act_splash);
    requestPermissions();
  }

  @Override
  public void onDestroy() {
    // 取消计时器
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    // Drops the pending goToNextPage post, so a splash destroyed within the one-second delay opens
    // nothing.
    navigationHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The back key is consumed, so the splash cannot be left with back while it waits.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request code 10011, requestPermissions runs again so the outcome is reported through
    // onGranted or fail.
    if (requestCode == 10011) {
      requestPermissions();
    }
  }

  /**
   * 请求权限
   */
  public final void requestPermissions() {
    PermissionUtil.requestPermissions(this, new PermissionUtil.Callback() {
      @Override
      public void onGranted() {
        permissionGranted = true;
        scheduleNavigation();
      }

      @Override
      public void fail() {
        permissionGranted = false;
        finish(); // 结束应用
      }
    }, permissions);
  }

  /**
   * 跳转到下一页面
   */
  public final void goToNextPage() {
    if (PreferenceUtil.shouldShowGuide()) {
      startActivity(new Intent(this, WelcomeActivity.class));
    } else {
      startActivity(new Intent(this, MainActivity.class));
    }
    // 结束自身
    finish();
  }

  /**
   * 根据情况判断是否需要跳转下一个页面
   */
  public final void scheduleNavigation() { // 在权限请求完成 and 计时器完成的时候才去启动一个Handler进行跳转
    // timerFinished starts true, so with that default only the permission grant gates navigation.
    if (timerFinished && permissionGranted) {
      navigationHandler.postDelayed(this::goToNextPage, 1000);
    }
  }

  /**
   * 设置跳过倒计时
   */
  private static class SkipCountDownTimer extends CountDownTimer {
    SplashActivity activity;
    AppCompatTextView skipText;

    private SkipCountDownTimer() {
      // 参数1：总时长,参数2：间隔时间
      super(0, 0);
    }

    /**
     * When the countdown ends, it navigates directly if permission was already granted. Otherwise
     * it only records that the timer has finished. activity and skipText must be set before the
     * timer runs.
     */
    @Override
    public void onFinish() {
      activity.timerFinished = true;
      if (activity.permissionGranted) {
        activity.goToNextPage();
      }
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Shows whole seconds left. For example, 2500 ms left gives 2500 / 1000 = 2, so the text
      // reads "2s跳过".
      skipText.setText(String.format(Locale.CHINA, "%ds跳过", millisUntilFinished / 1000));
    }
  }
}
