/*
 * Screen where the user applies to open a shop with a name, three identity photos, an optional
 * qualification photo and optional bank details. On start, initData disables the submit button and
 * requests any earlier application. applyArtistInfo then refills the form, sets the title and
 * extra proof row by applicant type, and enables the button. Each photo row stores idCardType
 * before opening the picker. onTakeSuccess uploads the picked image, and applyPickedImage routes
 * it by that idCardType to the matching field and thumbnail. openShop checks the required pieces,
 * posts them with the stored type, and closes the screen once the server accepts.
 */
package com.shop.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.shop.R;
import com.shop.activity.BankListActivity;
import com.shop.api.PostApi;
import com.shop.model.CommonModel;
import com.daldario.TakePhotoActivity;
import com.daldario.model.TResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.AgreementActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.ImageUpload;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/open/result")
public class OpenResultActivity extends TakePhotoActivity {

    /**
     * These views are assigned by OpenResultActivity_ViewBinding and set back to null by its
     * unbind, so they are usable only between the two.
     */
    public AppCompatEditText etArtistName;
    public AppCompatImageView ivIdCardOn, ivIdCardOff, ivIdCardHand;
    public AppCompatTextView tvOtherAuthTitle, tOtherAuthTips;
    public AppCompatImageView ivOtherAuth;
    public AppCompatTextView tvBankName;
    public AppCompatEditText etBankCardNo;
    public AppCompatTextView tvAgreement;
    public QMUIAlphaButton btnOpenShop;

    /**
     * Uploaded or previously saved images whose id values openShop sends. The first three must be
     * non-null before submitting; levelImg is optional.
     */
    public ImageModel identityFaceImg, identityBackImg, identityHandImg, levelImg;
    /**
     * Bank picked in BankListActivity or rebuilt from the saved application. The bank id and card
     * number are sent only when this is non-null.
     */
    public CommonModel bankInfo;
    /**
     * type comes from the saved application and is posted back unchanged. idCardType records which
     * slot the next upload fills: 1 ID front, 2 ID back, 3 hand-held ID, 4 qualification proof.
     */
    public int type, idCardType;
    /**
     * Pixel sizes of the 60dp and 40dp dimensions, written by the view binding and used as the
     * thumbnail size in every image load here.
     */
    public int dp_60, dp_40;

    /**
     * Created in initData; openShop depends on initData having run first.
     */
    public PostApi api;

    @Override
    public int getLayoutId() {
        return R.layout.act_open_result;
    }

    /**
     * Makes every occurrence of the agreement title in source a clickable link that opens
     * AgreementActivity with the user agreement. Text without the title comes back with no spans.
     */
    public final SpannableString buildAgreementSpan(String source) {
        int linkColor = ContextCompat.getColor(this, R.color.qmui_config_color_blue);
        int backgroundColor = ContextCompat.getColor(this, android.R.color.transparent);
        SpannableString spanString = new SpannableString(source);
        String keyword = "《墨宝艺术网用户使用协议》";
        int end = 0;
        int index = 0;
        // The search resumes from the end of the previous match, so matches never overlap and the
        // loop stops once indexOf returns -1. The title is 13 characters long, so a match at index
        // 10 is spanned from 10 to 23, and the next search starts at 23.
        while ((index = source.indexOf(keyword, index)) > -1) {
            end = index + keyword.length();
            // The link colour is used for both normal and pressed text, and the background stays
            // transparent in both states.
            spanString.setSpan(new QMUITouchableSpan(linkColor, linkColor, backgroundColor, backgroundColor) {
                @Override
                public void onSpanClick(View widget) {
                    Bundle bundle = new Bundle(2);
                    bundle.putString("title", "用户协议");
                    bundle.putString("agreement", "user_agreement");
                    openActivity(AgreementActivity.class, bundle);
                }
            }, index, end, Spanned.SPAN_MARK_MARK);
            index = end;
        }
        return spanString;
    }

    /**
     * Uploads the compressed picked image and, on the main thread, passes the parsed ImageModel to
     * applyPickedImage. A JSON-null reply or an error shows a retry toast and leaves every image
     * field as it was.
     */
    @Override
    public void onTakeSuccess(TResult result) {
        showWaitingDialog();
        addDisposables(ImageUpload.uploadImage(result.tImage.getCompressPath(), "head")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonElement -> {
                    dismissProgressDialog();
                    if (jsonElement.isJsonNull()) {
                        UIHelper.updateToast("图片上传失败，请重试");
                    } else {
                        ImageModel imgInfo = GsonUtils.fromJson(jsonElement, ImageModel.class);
                        applyPickedImage(imgInfo);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    UIHelper.updateToast("图片上传失败，请重试");
                    L.e(throwable, throwable.getMessage());
                }));
    }

    /**
     * Stores the image in the field chosen by idCardType and loads its miniUrl as a centre-cropped
     * thumbnail into the matching view. Any other idCardType value, such as the initial 0,
     * discards the image. For example, with idCardType 2 the image becomes identityBackImg and is
     * drawn into ivIdCardOff.
     */
    public final void applyPickedImage(ImageModel imgInfo) {
        if (idCardType == 1) {
            identityFaceImg = imgInfo;
            GlideApp.with(this)
                    .load(identityFaceImg.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dp_60, dp_40)
                    .centerCrop()
                    .into(ivIdCardOn);
        } else if (idCardType == 2) {
            identityBackImg = imgInfo;
            GlideApp.with(this)
                    .load(identityBackImg.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dp_60, dp_40)
                    .centerCrop()
                    .into(ivIdCardOff);
        } else if (idCardType == 3) {
            identityHandImg = imgInfo;
            GlideApp.with(this)
                    .load(identityHandImg.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dp_60, dp_40)
                    .centerCrop()
                    .into(ivIdCardHand);
        } else if (idCardType == 4) {
            levelImg = imgInfo;
            GlideApp.with(this)
                    .load(levelImg.miniUrl)
                    .error(R.drawable.default_image_loading_bg)
                    .override(dp_60, dp_40)
                    .centerCrop()
                    .into(ivOtherAuth);
        }
    }

    @Override
    public void onTakeFail(TResult result, String msg) {
    }

    @Override
    public void onTakeCancel() {

    }

    /**
     * Request code 17 is the one onClickListener uses to open BankListActivity. The chosen bank
     * arrives as the "bank" parcelable extra and its name is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, keeps the previous bank selection.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 17) {
                bankInfo = data.getParcelableExtra("bank");
                tvBankName.setText(bankInfo.name);
            }
        }
    }

    /**
     * Each photo row sets idCardType before showing the picker, because onTakeSuccess later relies
     * on that value to decide which slot the upload fills. The bank row opens the bank list for a
     * result instead.
     */
    public void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.layout_id_card_on) {
            idCardType = 1;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_id_card_off) {
            idCardType = 2;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_id_card_hand) {
            idCardType = 3;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_other_auth) {
            idCardType = 4;
            showTakeMenu(1, false);
        } else if (id == R.id.layout_bank_name) {
            openActivityForResult(BankListActivity.class, 17);
        }
    }

    /**
     * Checks the name, then the front, back and hand-held photos, stopping at the first missing
     * one with a toast. The qualification photo and bank are optional.
     */
    public void openShop() {
        if (etArtistName.length() == 0) {
            UIHelper.showToast("请输入姓名");
            return;
        }
        if (identityFaceImg == null) {
            UIHelper.showToast("请上传身份证正面");
            return;
        }
        if (identityBackImg == null) {
            UIHelper.showToast("请上传身份证反面");
            return;
        }
        if (identityHandImg == null) {
            UIHelper.showToast("请上传手持身份证照片");
            return;
        }
        // The button stays disabled while the request runs and is re-enabled only on rejection or
        // error, which blocks repeated submits.
        btnOpenShop.setEnabled(false);
        showWaitingDialog();

        ArrayMap<String, Object> map = ApiFactory.createCommonParams();
        map.put("action", "artistApply");
        map.put("uid", BaseApplication.getCurrentUser().getUid());
        map.put("name", ViewUtils.getText(etArtistName));
        map.put("identity_face_img_path", identityFaceImg.id);
        map.put("identity_back_img_path", identityBackImg.id);
        map.put("identity_hand_img_path", identityHandImg.id);
        if (levelImg != null) {
            map.put("level_img_path", levelImg.id);
        }
        // The card number is read only when a bank is set, so a number typed without choosing a
        // bank is not sent.
        if (bankInfo != null) {
            map.put("account_bank_id", bankInfo.id);
            map.put("acount_number", ViewUtils.getText(etBankCardNo));
        }
        // type echoes the value loaded in applyArtistInfo and stays 0 when no earlier application
        // was returned.
        map.put("type", type);

        addDisposables(api.postRequest(map).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    UIHelper.updateToast(result.message);
                    // On success, the string "user_update" is posted on the default EventBus and
                    // the screen finishes. Otherwise the server message is shown and the button is
                    // re-enabled for another try.
                    if (result.isSuccess()) {
                        EventBus.getDefault().post("user_update");
                        finish();
                    } else {
                        btnOpenShop.setEnabled(true);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    UIHelper.showToast("提交失败，请重试");
                    btnOpenShop.setEnabled(true);
                    L.e(throwable, throwable.getMessage());
                }));
    }

    @Override
    public void initData() {
        // The button is enabled in applyArtistInfo once the earlier application has been read.
        btnOpenShop.setEnabled(false);
        // LinkMovementMethod is needed for the touchable spans in the agreement text to receive
        // clicks.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(buildAgreementSpan(getResources().getString(R.string.open_shop_user_agreement)));

        // The service is created here, before its first request, and reused by openShop.
        api = MyRetrofit.get().createService(PostApi.class);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getArtistApplyInfo");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        addDisposables(api.postRequest(params).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        applyArtistInfo(result.data.getAsJsonObject());
                    } else {
                        UIHelper.updateToast(result.message);
                    }
                }, throwable -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
                    L.e(throwable, throwable.getMessage());
                }));
    }

    /**
     * Refills the form from the earlier application under "artistInfo". Without that key, every
     * field keeps its default and only the button is enabled.
     */
    public final void applyArtistInfo(JsonObject object) {
        if (object.has("artistInfo")) {
            JsonObject artistInfo = object.getAsJsonObject("artistInfo");
            type = artistInfo.get("type").getAsInt();
            // 5 titles the screen as artist with a professional-title proof row. 20 titles it as
            // student with a school proof row. 10 (collector) and 15 (gallery) hide the extra
            // proof row. Any other value leaves the title and row as laid out.
            switch (type) {
                case 5:
                    setTitle("我是艺术家");
                    tvOtherAuthTitle.setText("职称认证");
                    tOtherAuthTips.setText("艺术协会会员证明（省级以上）");
                    break;
                case 10:
                    setTitle("我是藏家");
                    tvOtherAuthTitle.setVisibility(View.GONE);
                    findViewById(R.id.layout_other_auth).setVisibility(View.GONE);
                    break;
                case 15:
                    setTitle("我是画廊");
                    tvOtherAuthTitle.setVisibility(View.GONE);
                    findViewById(R.id.layout_other_auth).setVisibility(View.GONE);
                    break;
                case 20:
                    setTitle("我是院校学生");
                    tvOtherAuthTitle.setText("在校认证");
                    tOtherAuthTips.setText("学生证认证");
                    break;
            }
            // The rejection reason is shown only when the saved application contains one.
            if (artistInfo.has("reason")) {
                ((AppCompatTextView) findViewById(R.id.tv_reject_reason)).setText(artistInfo.get("reason").getAsString());
            }
            etArtistName.setText(artistInfo.get("name").getAsString());
            // Each identity image is parsed from its saved info object and drawn only when parsing
            // gives a non-null model, so the thumbnail stays empty otherwise.
            identityFaceImg = GsonUtils.fromJson(artistInfo.get("identityFaceImgPathInfo"), ImageModel.class);
            if (identityFaceImg != null) {
                GlideApp.with(this)
                        .load(identityFaceImg.miniUrl)
                        .error(R.drawable.default_image_loading_bg)
                        .override(dp_60, dp_40)
                        .centerCrop()
                        .into(ivIdCardOn);
            }
            identityBackImg = GsonUtils.fromJson(artistInfo.get("identityBackImgPathInfo"), ImageModel.class);
            if (identityBackImg != null) {
                GlideApp.with(this)
                        .load(identityBackImg.miniUrl)
                        .error(R.drawable.default_image_loading_bg)
                        .override(dp_60, dp_40)
                        .centerCrop()
                        .into(ivIdCardOff);
            }
            identityHandImg = GsonUtils.fromJson(artistInfo.get("identityHandImgPathInfo"), ImageModel.class);
            if (identityHandImg != null) {
                GlideApp.with(this)
                        .load(identityHandImg.miniUrl)
                        .error(R.drawable.default_image_loading_bg)
                        .override(dp_60, dp_40)
                        .centerCrop()
                        .into(ivIdCardHand);
            }
            // The qualification image is used only when the saved value is a JSON object. Any
            // other shape, such as an array, leaves levelImg null.
            if (artistInfo.has("levelImgPathList")) {
                JsonElement element = artistInfo.get("levelImgPathList");
                if (element.isJsonObject()) {
                    levelImg = GsonUtils.fromJson(element, ImageModel.class);
                    if (levelImg != null) {
                        GlideApp.with(this)
                                .load(levelImg.miniUrl)
                                .error(R.drawable.default_image_loading_bg)
                                .override(dp_60, dp_40)
                                .centerCrop()
                                .into(ivOtherAuth);
                    }
                }
            }
            // When a bank id was saved, a CommonModel is rebuilt from the stored id and name, so
            // openShop resends them with the saved card number.
            if (artistInfo.has("account_bank_id")) {
                bankInfo = new CommonModel();
                bankInfo.id = artistInfo.get("account_bank_id").getAsString();
                bankInfo.name = artistInfo.get("account_bank_name").getAsString();
                tvBankName.setText(bankInfo.name);
                etBankCardNo.setText(artistInfo.get("acount_number").getAsString());
            }
        }
        // Reached in every case, so the button is usable once the response has been applied.
        btnOpenShop.setEnabled(true);
    }
}
