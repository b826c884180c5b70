/*
 * Connects UserInfoActivity to its inflated layout. The constructor looks up each view by id,
 * stores the typed views in the activity's fields, routes taps on the row views to
 * onClickListener, onClickShopInfo or logout, and then reads three dimension resources into the
 * activity's pixel-size fields. unbind reverses this by clearing those fields and removing every
 * listener. It can run only once per binding, because a second call finds no activity and throws.
 */
package com.lorratec.user.activity;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.user.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class UserInfoActivity_ViewBinding implements Unbinder {

  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  public UserInfoActivity activity;

  /**
   * Row views are kept here only so unbind can remove the click listeners that were installed on
   * them.
   */
  public View layoutChangeAvatar;

  public View layoutCoverImg;

  public View layoutChangeNickname;

  public View layoutChangeGender;

  public View layoutBindMobile;

  public View layoutEmail;

  public View tvReceiveAddress;

  public View tvResume;

  public View layoutComment;

  public View layoutWorkTips;

  public View layoutShareShop;

  public View tvMineQrCode;

  public View layoutAuth;

  public View btnLogout;

  /**
   * Every lookup uses the required variant, which throws if the id is missing from source; the
   * quoted string names the field or method for that error. The UiThread mark means it must run on
   * the main thread.
   */
  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity activity, View source) {
    this.activity = activity;

    activity.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", QMUIRadiusImageView.class);
    activity.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover_img, "field 'ivCover'", AppCompatImageView.class);
    activity.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickname'", AppCompatTextView.class);
    activity.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", AppCompatTextView.class);
    activity.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", AppCompatTextView.class);
    activity.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", AppCompatTextView.class);
    activity.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", AppCompatTextView.class);
    activity.tvWorkTips = Utils.findRequiredViewAsType(source, R.id.tv_work_tips, "field 'tvWorkTips'", AppCompatTextView.class);
    activity.tvShareShop = Utils.findRequiredViewAsType(source, R.id.tv_share_shop, "field 'tvShareShop'", AppCompatTextView.class);
    layoutChangeAvatar = Utils.findRequiredView(source, R.id.layout_change_avatar, "method 'onClickListener'");
    // DebouncingOnClickListener drops a click that comes right after another, so a double tap does
    // not open two screens or dialogs.
    layoutChangeAvatar.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    layoutCoverImg = Utils.findRequiredView(source, R.id.layout_cover_img, "method 'onClickListener'");
    layoutCoverImg.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    layoutChangeNickname = Utils.findRequiredView(source, R.id.layout_change_nickname, "method 'onClickListener'");
    layoutChangeNickname.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    // The gender row gets its listener for every user, even though fillUserInfo makes it visible
    // only for type 1.
    layoutChangeGender = Utils.findRequiredView(source, R.id.layout_change_gender, "method 'onClickListener'");
    layoutChangeGender.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    // Routed to onClickListener, whose branch for this id does nothing.
    layoutBindMobile = Utils.findRequiredView(source, R.id.layout_bind_mobile, "method 'onClickListener'");
    layoutBindMobile.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    layoutEmail = Utils.findRequiredView(source, R.id.layout_email, "method 'onClickListener'");
    layoutEmail.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    tvReceiveAddress = Utils.findRequiredView(source, R.id.tv_receive_address, "method 'onClickListener'");
    tvReceiveAddress.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickListener(clicked);
      }
    });
    // From here on, the shop-section views are routed to onClickShopInfo instead of
    // onClickListener.
    tvResume = Utils.findRequiredView(source, R.id.tv_resume, "method 'onClickShopInfo'");
    tvResume.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    layoutComment = Utils.findRequiredView(source, R.id.layout_comment, "method 'onClickShopInfo'");
    layoutComment.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    layoutWorkTips = Utils.findRequiredView(source, R.id.layout_work_tips, "method 'onClickShopInfo'");
    layoutWorkTips.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    layoutShareShop = Utils.findRequiredView(source, R.id.layout_share_shop, "method 'onClickShopInfo'");
    layoutShareShop.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    tvMineQrCode = Utils.findRequiredView(source, R.id.tv_mine_qr_code, "method 'onClickShopInfo'");
    tvMineQrCode.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    layoutAuth = Utils.findRequiredView(source, R.id.layout_auth, "method 'onClickShopInfo'");
    layoutAuth.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClickShopInfo(clicked);
      }
    });
    // logout takes no view, so the clicked view is not passed on.
    btnLogout = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    btnLogout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.logout();
      }
    });

    // Resources come from the source view's context; getDimensionPixelSize converts each dimension
    // to whole pixels for the current screen density.
    Resources res = source.getContext().getResources();
    activity.dimen_36dp = res.getDimensionPixelSize(R.dimen.dimen_36dp);
    // These field names differ from the resource names; refreshUploadedImage uses these two values
    // for the cover size.
    activity.dp_60 = res.getDimensionPixelSize(R.dimen.dimen_60dp);
    activity.dp_40 = res.getDimensionPixelSize(R.dimen.dimen_40dp);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the activity and then clears it, so a second call finds null and throws instead of
    // running again.
    UserInfoActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // The activity no longer holds the layout's views once these fields are nulled.
    target.ivAvatar = null;
    target.ivCover = null;
    target.tvNickname = null;
    target.tvGender = null;
    target.tvMobile = null;
    target.tvEmail = null;
    target.tvComment = null;
    target.tvWorkTips = null;
    target.tvShareShop = null;

    // Each listener is removed before its reference is dropped, so the views can no longer call
    // back into the activity.
    layoutChangeAvatar.setOnClickListener(null);
    layoutChangeAvatar = null;
    layoutCoverImg.setOnClickListener(null);
    layoutCoverImg = null;
    layoutChangeNickname.setOnClickListener(null);
    layoutChangeNickname = null;
    layoutChangeGender.setOnClickListener(null);
    layoutChangeGender = null;
    layoutBindMobile.setOnClickListener(null);
    layoutBindMobile = null;
    layoutEmail.setOnClickListener(null);
    layoutEmail = null;
    tvReceiveAddress.setOnClickListener(null);
    tvReceiveAddress = null;
    tvResume.setOnClickListener(null);
    tvResume = null;
    layoutComment.setOnClickListener(null);
    layoutComment = null;
    layoutWorkTips.setOnClickListener(null);
    layoutWorkTips = null;
    layoutShareShop.setOnClickListener(null);
    layoutShareShop = null;
    tvMineQrCode.setOnClickListener(null);
    tvMineQrCode = null;
    layoutAuth.setOnClickListener(null);
    layoutAuth = null;
    btnLogout.setOnClickListener(null);
    btnLogout = null;
  }
}
