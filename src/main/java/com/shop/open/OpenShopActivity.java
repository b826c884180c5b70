/*
 * Runs the shop-opening flow as one activity hosting two fragments. The activity first shows
 * ChoseIdentityFragment, where tapping one of four identity options opens IdentityInfoFragment
 * with a tag from 1 to 4 in its arguments. The form picks each photo through its base class,
 * uploads it, and stores the returned ImageModel in the slot named by identityType. It also picks
 * a bank through BankListActivity and, on submit, posts all collected fields in one request. A
 * successful submission posts a user-update event on EventBus and closes the activity.
 */
package com.shop.open;

import android.app.Activity;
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

import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.shop.R;
import com.shop.activity.BankListActivity;
import com.shop.api.PostApi;
import com.shop.model.CommonModel;
import com.daldario.TakePhotoFragment;
import com.daldario.model.TResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.AgreementActivity;
import org.brisarex.activity.BaseFragmentActivity;
import org.brisarex.fragment.BaseFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.ImageUpload;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

public class OpenShopActivity extends BaseFragmentActivity {
    @Override
    public int getFragmentContainerId() {
        return R.id.main_container;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_fragment;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a duplicate.
        if (bundle == null) {
            BaseFragment choseIdentityFragment = new ChoseIdentityFragment();
            getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), choseIdentityFragment, ChoseIdentityFragment.class.getSimpleName()).addToBackStack(ChoseIdentityFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * The generated binding fills the view fields. The image fields start null and are set as
     * uploads succeed, and openShop reads them.
     */
    public static class IdentityInfoFragment extends TakePhotoFragment {
        public AppCompatEditText etArtistName;
        public AppCompatImageView ivIdCardOn;
        public AppCompatImageView ivIdCardOff;
        public AppCompatImageView ivIdCardHand;
        public AppCompatTextView tvOtherAuthTitle;
        public AppCompatTextView tOtherAuthTips;
        public AppCompatImageView ivOtherAuth;
        public AppCompatTextView tvBankName;
        public AppCompatEditText etBankCardNo;
        public AppCompatTextView tvAgreement;
        public QMUIAlphaButton btnOpenShop;
        /**
         * Identity kind taken from the arguments: 1 artist, 2 student, 3 gallery, 4 collector, as
         * set by ChoseIdentityFragment.
         */
        public int tag;
        // Image slot (1-4) that the next picked photo is assigned to
        public int identityType;
        /**
         * Bank returned by BankListActivity. It is null until one is chosen, and while it is null
         * openShop sends neither bank field.
         */
        public CommonModel bank;
        public ImageModel faceImage;
        public ImageModel backImage;
        public ImageModel handImage;
        /**
         * Optional fourth image; openShop sends it only when present and never requires it.
         */
        public ImageModel levelImage;
        /**
         * Pixel sizes for the thumbnails, read from dimension resources once in setupViews.
         */
        public int dp_60;
        public int dp_40;

        @Override
        public int getLayoutId() {
            return R.layout.fm_open_shop_identity_info;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 17 is the request code given to BankListActivity in onClickListener. Other results
            // leave the chosen bank as it was.
            if (resultCode == Activity.RESULT_OK && data != null && requestCode == 17) {
                this.bank = data.getParcelableExtra("bank");
                this.tvBankName.setText(this.bank.name);
            }
        }

        @Override
        public void setupViews() {
            // Tags 1 and 2 show the extra certification row with texts for their kind. Any other
            // tag hides the row, so levelImage stays null.
            this.tag = getArguments().getInt("tag");
            if (this.tag == 1) {
                getBaseActivity().setTitle("我是艺术家");
                this.tvOtherAuthTitle.setText("职称认证");
                this.tOtherAuthTips.setText("艺术协会会员证明（省级以上）");
            } else if (this.tag == 2) {
                getBaseActivity().setTitle("我是院校学生");
                this.tvOtherAuthTitle.setText("在校认证");
                this.tOtherAuthTips.setText("学生证认证");
            } else {
                // Inside this branch only 3 gets the gallery title; every other value, including
                // 4, gets the collector title.
                getBaseActivity().setTitle(this.tag == 3 ? "我是画廊" : "我是藏家");
                this.tvOtherAuthTitle.setVisibility(View.GONE);
                findViewById(R.id.layout_other_auth).setVisibility(View.GONE);
            }
            // Without a link movement method the clickable spans built below would not receive
            // taps.
            this.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            this.tvAgreement.setText(buildAgreementText(getResources().getString(R.string.open_shop_user_agreement)));
            // Zero means not yet computed, so later setupViews calls reuse the first values.
            if (this.dp_60 == 0) {
                this.dp_60 = getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
                this.dp_40 = getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
            }
        }

        /**
         * Makes every occurrence of the agreement title in text tappable; if the title is absent
         * the text comes back without spans.
         */
        private SpannableString buildAgreementText(String text) {
            int linkColor = ContextCompat.getColor(getContext(), R.color.qmui_config_color_blue);
            int backgroundColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
            SpannableString spannableString = new SpannableString(text);
            String title = "《星河文创平台用户使用协议》";
            // Every match gets its own span. For example, if the title starts at 10, the span runs
            // from 10 to 10 plus the title length, and the next search starts at that end.
            int start = text.indexOf(title);
            while (start > -1) {
                int end = start + title.length();
                // Normal and pressed text colours (both blue) and both background colours.
                spannableString.setSpan(new QMUITouchableSpan(linkColor, linkColor, backgroundColor, backgroundColor) {
                    @Override
                    public void onSpanClick(View view) {
                        Bundle bundle = new Bundle(2);
                        bundle.putString("title", "用户协议");
                        bundle.putString("agreement", "user_agreement");
                        IdentityInfoFragment.this.startActivity(AgreementActivity.class, bundle);
                    }
                }, start, end, Spanned.SPAN_MARK_MARK);
                start = text.indexOf(title, end);
            }
            return spannableString;
        }

        @Override
        public void onPhotoTakeCancelled() {
        }

        @Override
        public void onPhotoTakeFailed(TResult tResult, String message) {
        }

        @Override
        public void onPhotoTaken(TResult tResult) {
            // The waiting dialog covers the form until the upload answers; both callbacks dismiss
            // it.
            getBaseActivity().showWaitingDialog();
            // The compressed file is uploaded, and the result is handled on the main thread
            // because it updates views and shows toasts.
            addDisposables(ImageUpload.uploadImage(tResult.tImage.getCompressPath(), "head").observeOn(AndroidSchedulers.mainThread()).subscribe(jsonElement -> {
                getBaseActivity().dismissProgressDialog();
                // A JSON null body counts as failure. Otherwise it is parsed into an ImageModel
                // and placed in whatever slot identityType names when the response arrives.
                if (!jsonElement.isJsonNull()) {
                    showIdentityImage(GsonUtils.fromJson(jsonElement, ImageModel.class));
                } else {
                    UIHelper.updateToast("图片上传失败，请重试");
                }
            }, throwable -> {
                getBaseActivity().dismissProgressDialog();
                UIHelper.updateToast("图片上传失败，请重试");
                L.e(throwable, throwable.getMessage());
            }));
        }

        /**
         * Stores the image in the field for identityType (1 front, 2 back, 3 hand-held, 4 other
         * certification) and loads its small-image URL into that slot's view, resized to dp_60 by
         * dp_40 and centre-cropped. Any other value drops the image.
         */
        private void showIdentityImage(ImageModel imageModel) {
            if (this.identityType == 1) {
                this.faceImage = imageModel;
                GlideApp.with(this).load(this.faceImage.miniUrl).error(R.drawable.default_image_loading_bg).override(this.dp_60, this.dp_40).centerCrop()
                        .into(this.ivIdCardOn);
            } else if (this.identityType == 2) {
                this.backImage = imageModel;
                GlideApp.with(this).load(this.backImage.miniUrl).error(R.drawable.default_image_loading_bg).override(this.dp_60, this.dp_40).centerCrop()
                        .into(this.ivIdCardOff);
            } else if (this.identityType == 3) {
                this.handImage = imageModel;
                GlideApp.with(this).load(this.handImage.miniUrl).error(R.drawable.default_image_loading_bg).override(this.dp_60, this.dp_40).centerCrop()
                        .into(this.ivIdCardHand);
            } else if (this.identityType == 4) {
                this.levelImage = imageModel;
                GlideApp.with(this).load(this.levelImage.miniUrl).error(R.drawable.default_image_loading_bg).override(this.dp_60, this.dp_40).centerCrop()
                        .into(this.ivOtherAuth);
            }
        }

        /**
         * Handles clicks from the five rows bound in the binding class. Each photo row records its
         * slot before picking, because the slot is read only after the upload finishes.
         */
        public void onClickListener(View view) {
            int id = view.getId();
            if (id == R.id.layout_id_card_on) {
                this.identityType = 1;
                pickPhoto(1, false);
            } else if (id == R.id.layout_id_card_off) {
                this.identityType = 2;
                pickPhoto(1, false);
            } else if (id == R.id.layout_id_card_hand) {
                this.identityType = 3;
                pickPhoto(1, false);
            } else if (id == R.id.layout_other_auth) {
                this.identityType = 4;
                pickPhoto(1, false);
            } else if (id == R.id.layout_bank_name) {
                // Request code 17 is the one onActivityResult checks before reading the bank
                // extra.
                startActivityForResult(BankListActivity.class, 17);
            }
        }

        public void openShop() {
            // Checks run in this order and stop at the first missing item, showing its toast. The
            // name and the three identity images are required.
            if (this.etArtistName.length() == 0) {
                UIHelper.showToast("请输入姓名");
            } else if (this.faceImage == null) {
                UIHelper.showToast("请上传身份证正面");
            } else if (this.backImage == null) {
                UIHelper.showToast("请上传身份证反面");
            } else if (this.handImage == null) {
                UIHelper.showToast("请上传手持身份证照片");
            } else {
                // The button stays disabled while the request runs, so the form cannot be
                // submitted twice; both failure paths turn it back on.
                this.btnOpenShop.setEnabled(false);
                getBaseActivity().showWaitingDialog();
                ArrayMap<String, Object> arrayMap = ApiFactory.createCommonParams();
                arrayMap.put("action", "artistApply");
                arrayMap.put("uid", BaseApplication.getCurrentUser().getUid());
                arrayMap.put("name", ViewUtils.getText(this.etArtistName));
                arrayMap.put("identity_face_img_path", this.faceImage.id);
                arrayMap.put("identity_back_img_path", this.backImage.id);
                arrayMap.put("identity_hand_img_path", this.handImage.id);
                if (this.levelImage != null) {
                    arrayMap.put("level_img_path", this.levelImage.id);
                }
                if (this.bank != null) {
                    arrayMap.put("account_bank_id", this.bank.id);
                    arrayMap.put("acount_number", ViewUtils.getText(this.etBankCardNo));
                }
                // Tag maps to the request's type value: 1 gives 5, 2 gives 20, 4 gives 10, and
                // anything else, such as 3, gives 15.
                if (this.tag == 1) {
                    arrayMap.put("type", 5);
                } else if (this.tag == 2) {
                    arrayMap.put("type", 20);
                } else if (this.tag == 4) {
                    arrayMap.put("type", 10);
                } else {
                    arrayMap.put("type", 15);
                }
                addDisposables(MyRetrofit.get().createService(PostApi.class).postRequest(arrayMap).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    getBaseActivity().dismissProgressDialog();
                    UIHelper.updateToast(result.message);
                    // On success the update event is posted and the activity closes, so the button
                    // is not re-enabled. Otherwise the server message is shown and the form can be
                    // sent again.
                    if (result.isSuccess()) {
                        EventBus.getDefault().post("user_update");
                        getBaseActivity().finish();
                        return;
                    }
                    this.btnOpenShop.setEnabled(true);
                }, throwable -> {
                    getBaseActivity().dismissProgressDialog();
                    UIHelper.showToast("提交失败，请重试");
                    this.btnOpenShop.setEnabled(true);
                    L.e(throwable, throwable.getMessage());
                }));
            }
        }
    }

    /**
     * First screen of the flow; each of its four options opens the form with its own tag.
     */
    public static class ChoseIdentityFragment extends BaseFragment implements View.OnClickListener {
        @Override
        public int getLayoutId() {
            return R.layout.fm_open_shop_chose_identity;
        }

        @Override
        public void setupViews() {
            getBaseActivity().setTitle(R.string.open_shop);
            findViewById(R.id.tv_artist).setOnClickListener(this);
            findViewById(R.id.tv_students).setOnClickListener(this);
            findViewById(R.id.tv_gallery).setOnClickListener(this);
            findViewById(R.id.tv_collectors).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The whole click is skipped when isFastDoubleClick returns true.
            if (!ViewUtils.isFastDoubleClick()) {
                int tag = 0;
                int id = view.getId();
                if (id == R.id.tv_artist) {
                    tag = 1;
                } else if (id == R.id.tv_students) {
                    tag = 2;
                } else if (id == R.id.tv_gallery) {
                    tag = 3;
                } else if (id == R.id.tv_collectors) {
                    tag = 4;
                }
                // tag stays 0 for unknown views, and then nothing is opened.
                if (tag > 0) {
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("tag", tag);
                    IdentityInfoFragment identityInfoFragment = new IdentityInfoFragment();
                    // The tag travels in the arguments because IdentityInfoFragment reads it in
                    // setupViews.
                    identityInfoFragment.setArguments(bundle);
                    startFragment(identityInfoFragment);
                }
            }
        }
    }
}
