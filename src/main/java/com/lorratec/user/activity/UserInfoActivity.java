/*
 * Shows and edits the signed-in user's profile. It first paints cached values from
 * BaseApplication's current user, then fetches the server profile through userApi and fills the
 * rest, showing the gender row for type 1 users and the shop rows for every other type. Text edits
 * come back from input screens through onActivityResult, update the views and call setModified,
 * which adds a save button; saveUserInfo reads the views back into one request and closes the
 * screen on success. Picked images take a separate path: onTakeSuccess uploads the file, saves its
 * id at once, updates the cached user and redraws the avatar or cover chosen by imageType. The
 * modified flag makes back navigation ask before leaving.
 */
package com.lorratec.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lorratec.user.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.UserApi;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.daldario.TakePhotoActivity;
import com.daldario.model.TResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.InputActivity;
import org.brisarex.activity.InputTextAreaActivity;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.ImageUpload;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.Result;
import org.brisarex.model.User;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("CheckResult")
public class UserInfoActivity extends TakePhotoActivity {
    /**
     * Request codes passed to openActivityForResult and matched in onActivityResult; each input
     * screen gets its own code so the returned text lands in the matching view.
     */
    public final int requestNickname = 1; //昵称
    public final int requestEmail = 2; // 邮箱
    public final int requestComment = 3; // 评论
    public final int requestWorkTips = 4; // 创作谈
    public final int requestShareShop = 5; //店铺分享

    /**
     * Says which image the next photo pick is for: 1 is the avatar, 2 the cover. The click handler
     * sets it before showTakeMenu, and onTakeSuccess and refreshUploadedImage both branch on it.
     */
    public int imageType;

    /**
     * Pixel sizes filled by the view binding from dimension resources and used to size Glide
     * loads.
     */
    public int dimen_36dp;
    public int dp_60;
    public int dp_40;

    @BindView(R.id.iv_avatar)
    public QMUIRadiusImageView ivAvatar;

    @BindView(R.id.iv_cover_img)
    public AppCompatImageView ivCover;
    @BindView(R.id.tv_nick_name)
    public AppCompatTextView tvNickname;

    @BindView(R.id.tv_gender)
    public AppCompatTextView tvGender;

    @BindView(R.id.tv_mobile)
    public AppCompatTextView tvMobile;
    @BindView(R.id.tv_email)
    public AppCompatTextView tvEmail;

    @BindView(R.id.tv_comment)
    public AppCompatTextView tvComment;

    @BindView(R.id.tv_work_tips)
    public AppCompatTextView tvWorkTips;

    @BindView(R.id.tv_share_shop)
    public AppCompatTextView tvShareShop;


    /**
     * Built on the first QR-code tap and then reused, so later taps show the same dialog with the
     * values read at that first build.
     */
    public QMUIDialog qrCodeDialog;
    /**
     * Set by fillUserInfo only for users whose type is not 1, and read when the QR dialog is first
     * built.
     */
    public String qrCodeUrl;
    public String artistName;
    /**
     * Last uploaded image: miniUrl is drawn on screen, maxUrl is stored in the cached user, and id
     * is sent to the server.
     */
    public ImageModel uploadedImage;
    public UserApi userApi;

    /**
     * True while a text or gender edit is unsaved; onBackPressed asks before leaving while it
     * holds, and notifyUserUpdated clears it after a save.
     */
    public boolean modified;

    @Override
    public int getLayoutId() {
        return R.layout.act_user_info;
    }

    /**
     * Draws from the cached user so the screen shows something before the network reply. The cover
     * is loaded only when its value passes the URL check; otherwise the layout's own image stays.
     */
    public final void refreshUserViews() {
        User user = BaseApplication.getCurrentUser();
        GlideApp.with(this)
                .load(user.getPhoto())
                .error(R.mipmap.default_head_portrait)
                .override(dimen_36dp)
                .into(ivAvatar);
        if (VerificationUtils.isUrl(user.getBgUrl())) {
            GlideApp.with(this)
                    .load(user.getBgUrl())
                    .error(R.mipmap.default_head_portrait)
                    .override(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(40))
                    .into(ivCover);
        }
        tvNickname.setText(user.getName());

        // Replaces the range 3 to 7 of the mobile number with four asterisks, so only part of the
        // number is shown.
        tvMobile.setText(StringUtils.replaceRange(user.getMobile(), "****", 3, 7));
    }

    @Override
    public void initData() {
        // The service must exist before loadUserInfo and before any save, because all of them call
        // userApi.
        userApi = MyRetrofit.get().createService(UserApi.class);
        refreshUserViews();

        loadUserInfo();
    }

    /**
     * Requests the profile with action userInfo and the current uid. A failed reply, a reply
     * without data, or a network error shows a message and closes the screen; a successful reply
     * without a userInfo object leaves the cached views as they are.
     */
    public final void loadUserInfo() {
        final ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "userInfo");
        params.put("uid", BaseApplication.getCurrentUser().getUid());

        // Results are observed on the main thread because the callbacks touch views and call
        // finish.
        addDisposables(userApi.postAction(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.data != null) {
                        JsonObject data = result.data.getAsJsonObject();
                        if (data.has("userInfo")) {
                            fillUserInfo(data.getAsJsonObject("userInfo"));
                        }
                    } else {
                        UIHelper.updateToast(result.message);
                        finish();
                    }
                }, e -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    finish();
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Fills the fields that only the server provides. Optional keys are checked with has before
     * they are read; type, and for shop owners artist_name, qrcode and status_desc, are expected
     * to be present.
     */
    public final void fillUserInfo(JsonObject data) {
        if (data.has("email")) {
            tvEmail.setText(data.get("email").getAsString());
        }

        int type = data.get("type").getAsInt();
        // Type 1 reveals the gender row; any other value reveals the shop info and auth rows
        // instead. Which rows are visible later decides what saveUserInfo sends, because it checks
        // isShown.
        if (type == 1) {
            //普通用户
            findViewById(R.id.layout_change_gender).setVisibility(View.VISIBLE);
            if (data.has("sex")) {
                String sex = data.get("sex").getAsString();
                // Codes 1 and 2 map to the two labels; any other value is shown exactly as
                // received.
                if (TextUtils.equals(sex, "1")) {
                    tvGender.setText("男");
                } else if (TextUtils.equals(sex, "2")) {
                    tvGender.setText("女");
                } else {
                    tvGender.setText(sex);
                }
            }
        } else {
            //店主
            findViewById(R.id.layout_shop_info).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_auth).setVisibility(View.VISIBLE);

            if (data.has("comment")) {
                tvComment.setText(data.get("comment").getAsString());
            }
            if (data.has("talk")) {
                tvWorkTips.setText(data.get("talk").getAsString());
            }
            if (data.has("share_info")) {
                tvShareShop.setText(data.get("share_info").getAsString());
            }
            // artist_name qrcode status_desc
            artistName = data.get("artist_name").getAsString();
            qrCodeUrl = data.get("qrcode").getAsString();
            AppCompatTextView tvAuthTips = findViewById(R.id.tv_auth_tips);
            tvAuthTips.setText(data.get("status_desc").getAsString());
        }
    }

    /**
     * Redraws the chosen image from the upload's small URL; an imageType other than 1 or 2 leaves
     * both views unchanged.
     */
    public final void refreshUploadedImage() {
        if (imageType == 1) {
            // 重新加载头像
            GlideApp.with(this)
                    .load(uploadedImage.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dimen_36dp)
                    .centerCrop()
                    .into(ivAvatar);
        } else if (imageType == 2) {
            // 重新加载封面
            GlideApp.with(this)
                    .load(uploadedImage.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dp_60, dp_40)
                    .centerCrop()
                    .into(ivCover);
        }
    }

    /**
     * Uploads the compressed picture under the tag head for the avatar or artistmain for the
     * cover, then saves the new image id with saveUserInfo in the same chain, so one waiting
     * dialog covers both requests.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onTakeSuccess(TResult result) {
        showWaitingDialog();
        // 压缩后的图片路径
        String compressPath = result.tImage.getCompressPath();

        addDisposables(ImageUpload.uploadImage(compressPath, imageType == 1 ? "head" : "artistmain")
                .flatMap(json -> {
                    // A JSON null from the upload skips the save request and hands the subscriber
                    // a Result that carries only a message.
                    if (json.isJsonNull()) {
                        final Result<Object> failed = new Result<>();
                        failed.message = "图片上传失败，请重试";
                        return Observable.just(failed);
                    }
                    uploadedImage = GsonUtils.fromJson(json, ImageModel.class);
                    final User user = BaseApplication.getCurrentUser();
                    final ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                    params.put("action", "saveUserInfo");
                    params.put("uid", user.getUid());
                    if (imageType == 1) {
                        params.put("img_path", uploadedImage.id);
                        // The cached user gets the large URL and is persisted before the save
                        // request returns; refreshUserViews and the QR dialog read the photo from
                        // this cached user.
                        user.setPhoto(uploadedImage.maxUrl);
                    } else {
                        params.put("main_img_path", uploadedImage.id);
                        user.setBgUrl(uploadedImage.maxUrl);
                    }
                    User.saveUser(BaseApplication.get(), user);

                    // Only uid and the image key go in this request, so pending text edits are not
                    // sent with it and the modified flag stays as it was.
                    return userApi.saveAddress(params);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    dismissProgressDialog();
                    if (saved.isSuccess()) {
                        UIHelper.showToast("修改成功");
                        // The views are redrawn only after the server accepts the save.
                        refreshUploadedImage();
                        // Image changes are saved right away, so this broadcasts the user update;
                        // text edits not yet saved keep the modified flag.
                        EventBus.getDefault().post("user_update");
                    } else {
                        UIHelper.showToast(saved.message);
                    }
                }, e -> {
                    // Errors from either the upload or the save end up here and show the same
                    // upload-failed message.
                    dismissProgressDialog();
                    UIHelper.updateToast("图片上传失败，请重试");
                    L.e(e, e.getMessage());
                })
        );
    }

    /**
     * A failed pick does nothing; imageType keeps its value until the next tap.
     */
    @Override
    public void onTakeFail(TResult result, String msg) {
    }

    @Override
    public void onTakeCancel() {
    }

    /**
     * Handles taps on the general profile rows. Both image rows open the picker with the same
     * arguments and differ only in the imageType they set first.
     */
    public void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.layout_change_avatar) {
            //修改头像
            imageType = 1;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_cover_img) {
            // 封面
            imageType = 2;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_change_nickname) {
            // 昵称
            final Bundle bundle = new Bundle(2);
            bundle.putString("title", "昵称");
            bundle.putString("text", tvNickname.getText().toString());
            // The input screen gets the current text so the user edits it in place; the result
            // comes back under requestNickname.
            openActivityForResult(InputActivity.class, requestNickname, bundle);
        } else if (id == R.id.layout_change_gender) {
            // 性别
            new QMUIDialog.MenuDialogBuilder(UserInfoActivity.this)
                    .addItems(new String[]{"男", "女"}, (dialog, which) -> {
                        // The label picked here is the one fillUserInfo shows for the codes "1"/"2";
                        // saveUserInfo sends it back as that code.
                        if (which == 0) {
                            tvGender.setText("男");
                        } else {
                            tvGender.setText("女");
                        }
                        setModified(true);
                        dialog.dismiss();
                    })
                    .addAction(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        } else if (id == R.id.layout_bind_mobile) {
            // 手机
        } else if (id == R.id.layout_email) {
            // 邮箱
            final Bundle bundle = new Bundle(3);
            bundle.putString("title", "邮箱");
            bundle.putString("input_type", "email");
            bundle.putString("text", tvEmail.getText().toString());
            // Same flow as the nickname, plus an input_type entry, so the bundle holds three
            // values.
            openActivityForResult(InputActivity.class, requestEmail, bundle);
        } else if (id == R.id.tv_receive_address) {
            //收货地址
            ARouter.getInstance().build("/address/list")
                    .withString("title", "收货地址")
                    .withBoolean("is_chose", false)
                    .navigation();
        }
    }

    /**
     * Handles taps in the shop section; the three text rows open the multi-line input screen, each
     * with its own request code.
     */
    public void onClickShopInfo(View clickedView) {
        int id = clickedView.getId();
        if (id == R.id.tv_resume) {
            openActivity(MyResumeActivity.class);
        } else if (id == R.id.layout_comment) {
            // 评论
            final Bundle bundle = new Bundle(2);
            bundle.putString("title", "评论");
            bundle.putString("text", tvComment.getText().toString());
            openActivityForResult(InputTextAreaActivity.class, requestComment, bundle);
        } else if (id == R.id.layout_work_tips) {
            //创作谈
            final Bundle bundle = new Bundle(2);
            bundle.putString("title", "创作谈");
            bundle.putString("text", tvWorkTips.getText().toString());
            openActivityForResult(InputTextAreaActivity.class, requestWorkTips, bundle);
        } else if (id == R.id.layout_share_shop) {
            //店铺分享
            final Bundle bundle = new Bundle(2);
            bundle.putString("title", "店铺分享");
            bundle.putString("text", tvShareShop.getText().toString());
            openActivityForResult(InputTextAreaActivity.class, requestShareShop, bundle);
        } else if (id == R.id.tv_mine_qr_code) {
            if (qrCodeDialog == null) {
                // Views are looked up inside the dialog after create and filled only this once;
                // the shop name comes from artistName as set by fillUserInfo.
                qrCodeDialog = new QMUIDialog.CustomDialogBuilder(this)
                        .setLayout(R.layout.shop_qr_code)
                        .create();
                final AppCompatImageView qrView = qrCodeDialog.findViewById(R.id.iv_qr_code);
                ImageLoadFactory.loadImage(this, qrCodeUrl, qrView);

                final QMUIRadiusImageView artistView = qrCodeDialog.findViewById(R.id.iv_artist);
                GlideApp.with(this)
                        .load(BaseApplication.getCurrentUser().getPhoto())
                        .error(R.mipmap.default_head_portrait)
                        .override(getResources().getDimensionPixelSize(R.dimen.dimen_44dp))
                        .into(artistView);

                final AppCompatTextView tvShopName = qrCodeDialog.findViewById(R.id.tv_shop_name);
                tvShopName.setText(artistName);
            }
            qrCodeDialog.show();
        } else if (id == R.id.layout_auth) {
            ARouter.getInstance().build("/open/result").navigation();
        }
    }

    /**
     * The save action is installed only when the flag actually changes and the top bar doesn't
     * hold it yet, so repeated edits do not add it more than once.
     */
    @SuppressLint("CheckResult")
    public void setModified(boolean modified) {
        // 109 is the id given to the save button, so after the first add this lookup finds it and
        // the condition fails.
        if (this.modified != modified && mTopBar.findViewById(109) == null) {
            mTopBar.addRightTextButton(R.string.save, 109)
                    .setOnClickListener(v -> saveUserInfo());
        }
        // The flag is stored even when no button is added, so a later call compares against the
        // newest value.
        this.modified = modified;
    }

    /**
     * Clears the pending flag and posts the user_update string on the default EventBus, the same
     * event an image change posts.
     */
    public final void notifyUserUpdated() {
        modified = false;
        EventBus.getDefault().post("user_update");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless they are OK and carry data. Nickname and email keep their old
        // text when the returned value is empty, while the three shop texts accept empty text and
        // so can be cleared.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == requestNickname) {
                final String newNickname = data.getStringExtra("new_text");
                if (!TextUtils.isEmpty(newNickname)) {
                    tvNickname.setText(newNickname);
                    setModified(true);
                }
            } else if (requestCode == requestEmail) {
                final String newEmail = data.getStringExtra("new_text");
                if (!TextUtils.isEmpty(newEmail)) {
                    tvEmail.setText(newEmail);
                    setModified(true);
                }
            } else if (requestCode == requestComment) {
                final String newComment = data.getStringExtra("new_text");
                tvComment.setText(newComment);
                setModified(true);
            } else if (requestCode == requestWorkTips) {
                final String newTalk = data.getStringExtra("new_text");
                tvWorkTips.setText(newTalk);
                setModified(true);
            } else if (requestCode == requestShareShop) {
                final String newShareShop = data.getStringExtra("new_text");
                tvShareShop.setText(newShareShop);
                setModified(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With pending edits, back asks first; leaving through the dialog calls finish directly
        // and drops the edits.
        if (modified) {
            new QMUIDialog.MessageDialogBuilder(UserInfoActivity.this)
                    .setMessage("修改的用户信息未保存，确定要离开吗？")
                    .addAction(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .addAction(0, "离开", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends every non-empty field in one request. Gender is included only when its view is shown,
     * which happens only for type 1 users, so shop owners never send "sex". The shop texts are sent
     * whenever shown, so one left empty is cleared on the server.
     */
    public final void saveUserInfo() {
        showWaitingDialog();

        final ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "saveUserInfo");
        params.put("uid", BaseApplication.getCurrentUser().getUid());

        // length counts the text in the view, so an emptied nickname or email is left out of the
        // request instead of being sent empty.
        if (tvNickname.length() > 0) {
            params.put("name", tvNickname.getText().toString());
        }
        if (tvGender.isShown() && tvGender.length() > 0) {
            // Only the label 男 sends code 1; any other text in the view sends 2.
            params.put("sex", TextUtils.equals(tvGender.getText(), "男") ? "1" : "2");
        }
        if (tvEmail.length() > 0) {
            params.put("email", tvEmail.getText().toString());
        }
        if (tvComment.isShown()) {
            params.put("comment", tvComment.getText().toString());
        }
        if (tvWorkTips.isShown()) {
            params.put("talk", tvWorkTips.getText().toString());
        }
        if (tvShareShop.isShown()) {
            params.put("share_info", tvShareShop.getText().toString());
        }
        // On success the screen closes; on failure it stays open with the edits and the modified
        // flag kept.
        addDisposables(userApi.saveAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        UIHelper.showToast("保存成功");
                        notifyUserUpdated();
                        finish();
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                })
        );
    }

    /**
     * Asks first; only the confirm action logs out through BaseApplication and closes the screen.
     */
    public void logout() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定要退出吗？")
                .addAction(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, which) -> {
                    BaseApplication.logout();
                    dialog.dismiss();
                    finish();
                })
                .create(R.style.QMUI_Dialog)
                .show();
    }
}
