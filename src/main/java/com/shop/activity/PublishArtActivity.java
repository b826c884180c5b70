/*
 * Lets a user create a new artwork listing or edit an existing one in one of four sale modes held
 * in type: 1 display only, 2 fixed price, 3 negotiable, 4 auction. initData reads the art_id
 * extra. With an id it fetches the stored artwork and fillArtInfo copies it into the form; without
 * one the form starts empty. The main image comes from the photo flow inherited from
 * TakePhotoActivity, is uploaded in onTakeSuccess and is kept in uploadedImage, while description,
 * share text and tags are edited in other activities and return through onActivityResult. Several
 * views show a display string as text and keep the value to send in their tag, and onPublish
 * validates the form, posts publishArt or saveArtInfo, and finishes on success.
 */
package com.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.R;
import com.shop.api.PostApi;
import com.daldario.TakePhotoActivity;
import com.daldario.model.TResult;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.InputTextAreaActivity;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.ImageUpload;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ObjectUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.pickerview.PickerViewDialog;

/**
 * @Description: 作品发布页面
 * @Note: 发布模式：仅展示，定价，议价，拍卖
 */
public class PublishArtActivity extends TakePhotoActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Built in initData, so request code that uses it runs only after initData.
     */
    public PostApi postApi;

    public RadioGroup radioGroup;//发布模式
    public AppCompatRadioButton rbAuction,rbOncePrice,rbDiscussPrice,rbOnlyLook;
    public QMUIAlphaButton btnPublish;

    public AppCompatImageView ivArt; //主图
    public AppCompatEditText etArtName;//作品名称
    public AppCompatEditText etArtHeight;
    public AppCompatEditText etArtWidth;//画幅尺寸
    public AppCompatTextView tvArtYear;//创作年份
    public AppCompatTextView tvArtIntro;//作品描述
    public AppCompatEditText etArtMaterial;//作品材质
    public AppCompatTextView tvArtTag;//作品标签
    public AppCompatTextView tvArtShare;//分享内容

    /**
     * Holds the single price box used by types 2 and 3; hidden for auctions.
     */
    public View layout_price;
    public AppCompatTextView tvPriceLabel;
    public AppCompatEditText etArtPrice;//参考价格
    /**
     * Auction fields, made visible only when type 4 is chosen.
     */
    public View layout_auction_info;
    public AppCompatTextView tvTimeLimit;//拍卖时间
    public AppCompatEditText etStartPrice;//起拍价格
    public AppCompatEditText etRisePrice;//加价幅度
    public AppCompatEditText etMarketPrice;//市场预估价
    public AppCompatEditText etDepositCash;//保证金

    /**
     * Hidden for type 1 and shown for the other three modes by onCheckedChanged.
     */
    public View layout_state_info;

    /**
     * Null until an image is uploaded or loaded from the stored artwork; validateInput rejects the
     * form while it is null, and onPublish sends its id as img_path.
     */
    public ImageModel uploadedImage;
    /**
     * Values: 1 display only, 2 fixed price, 3 negotiable, 4 auction; onCheckedChanged keeps it in
     * step with the checked radio button.
     */
    public int type = 2;//发布模式
    /**
     * Each picker is created on first tap and reused afterwards, so its selection listener keeps
     * reading the list built at that time.
     */
    public PickerViewDialog<String> yearPicker,timeLimitPicker;


    @Override
    public void onTakeSuccess(TResult result) {
        // The waiting dialog is dismissed in both the success and the error callback.
        showWaitingDialog();
        // Uploads the compressed image under the art category and moves back to the main thread
        // before touching views.
        addDisposables(ImageUpload.uploadImage(result.tImage.getCompressPath(),"art")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    dismissProgressDialog();
                    // A JSON null result counts as a failed upload; otherwise the parsed model
                    // replaces any earlier image.
                    if(!json.isJsonNull()){
                        uploadedImage = GsonUtils.fromJson(json, ImageModel.class);
                        ImageLoadFactory.loadImage(this,uploadedImage.maxUrl,ivArt);
                    }else{
                        UIHelper.updateToast("图片上传失败，请重试");
                    }
                },e->{
                    dismissProgressDialog();
                    UIHelper.updateToast("图片上传失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }



    /**
     * Copies a getArtInfo response into the form. It expects artInfo to carry title, vertical,
     * horizontal, produce_time, introduce, material, share_info and type; imgPathInfo, tagList and
     * auctionInfo are optional.
     */
    public final void fillArtInfo(JsonObject element){
        if(element.has("artInfo")){
            JsonObject jsonObject = element.getAsJsonObject("artInfo");
            if(jsonObject.has("imgPathInfo")){
                uploadedImage = GsonUtils.fromJson(jsonObject.get("imgPathInfo"), ImageModel.class);
                ImageLoadFactory.loadImage(this,uploadedImage.maxUrl,ivArt);
            }
            etArtName.setText(jsonObject.get("title").getAsString());
            etArtHeight.setText(jsonObject.get("vertical").getAsString());
            etArtWidth.setText(jsonObject.get("horizontal").getAsString());
            String produceTime = jsonObject.get("produce_time").getAsString();
            // The display text gets the year suffix, while the tag keeps the bare year that
            // onPublish sends as produce_time.
            tvArtYear.setText(String.format("%s年", produceTime));
            tvArtYear.setTag(produceTime);
            tvArtIntro.setText(jsonObject.get("introduce").getAsString());
            etArtMaterial.setText(jsonObject.get("material").getAsString());
            if(jsonObject.has("tagList") && jsonObject.get("tagList").isJsonArray()){
                JsonArray jsonArray = jsonObject.getAsJsonArray("tagList");
                if(jsonArray.size()>0){
                    // Names go into the tag view's text joined by 、 and ids into its tag joined by
                    // commas. For tags {3, A} and {7, B}, the text becomes A、B and the tag becomes
                    // 3,7, the same shape onActivityResult stores.
                    StringBuilder tagIds = new StringBuilder();
                    int length = jsonArray.size();
                    for (int i = 0; i < length ; i++) {
                        JsonObject tag = jsonArray.get(i).getAsJsonObject();
                        tagIds.append(tag.get("id").getAsString());
                        tvArtTag.append(tag.get("name").getAsString());
                        if(i < length -1){
                            tvArtTag.append("、");
                            tagIds.append(",");
                        }
                    }

                    tvArtTag.setTag(tagIds.toString());
                }
            }
            tvArtShare.setText(jsonObject.get("share_info").getAsString());

            // Checking a radio button here fires onCheckedChanged, which initData registers before
            // this runs, whenever the checked button changes; it sets type again and switches the
            // panels.
            this.type = jsonObject.get("type").getAsInt();
            if(type == 1){
                rbOnlyLook.setChecked(true);
            } else if(type == 3){
                rbDiscussPrice.setChecked(true);
                etArtPrice.setText(StringUtils.trimTrailingZeros(jsonObject.get("price").getAsString()));
            } else if(type == 4){
                rbAuction.setChecked(true);
                if(jsonObject.has("auctionInfo")){
                    JsonObject auctionInfo = jsonObject.getAsJsonObject("auctionInfo");
                    String timeLimit = auctionInfo.get("time_limit").getAsString();
                    tvTimeLimit.setText(String.format("%s小时", timeLimit));
                    tvTimeLimit.setTag(timeLimit);
                    etStartPrice.setText(StringUtils.trimTrailingZeros(auctionInfo.get("start_price").getAsString()));
                    etRisePrice.setText(StringUtils.trimTrailingZeros(auctionInfo.get("rise_price").getAsString()));
                    etMarketPrice.setText(StringUtils.trimTrailingZeros(auctionInfo.get("market_price").getAsString()));
                    etDepositCash.setText(StringUtils.trimTrailingZeros(auctionInfo.get("deposit_cash").getAsString()));
                }
            } else {
                // Any type other than 1, 3 or 4 is shown as fixed price.
                rbOncePrice.setChecked(true);
                etArtPrice.setText(StringUtils.trimTrailingZeros(jsonObject.get("price").getAsString()));
            }
        }
    }


    /**
     * Checks fields in a fixed order and stops at the first failure, showing that field's toast.
     * The price rules depend on type, and type 1 needs no price at all.
     */
    public final boolean validateInput(){
        if(uploadedImage == null){
            UIHelper.showToast("请上传主封面图");
            return false;
        }
        if(etArtName.length() == 0){
            UIHelper.showToast("请输入作品名称");
            return false;
        }
        if(etArtHeight.length() == 0){
            UIHelper.showToast("请输入纵向尺寸");
            return false;
        }
        if(etArtWidth.length() == 0){
            UIHelper.showToast("请输入横向尺寸");
            return false;
        }
        // Counts characters, not value: 9999 passes, while 10000 is rejected.
        if(etArtHeight.length() > 4 || etArtWidth.length() > 4){
            UIHelper.showToast("纵横尺寸不能大于4位数");
            return false;
        }
        if(tvArtYear.length() == 0){
            UIHelper.showToast("请选择创作时间");
            return false;
        }
        if(etArtMaterial.length() == 0){
            UIHelper.showToast("请输入材质");
            return false;
        }
        if(tvArtTag.length() == 0){
            UIHelper.showToast("请选择分类标签");
            return false;
        }
        if(type == 2){
            if(etArtPrice.length() == 0){
                UIHelper.showToast("请输入出售价格");
                return false;
            }
        } else if(type == 3){
            if(etArtPrice.length() == 0){
                UIHelper.showToast("请输入议价参考价格");
                return false;
            }
        } else if(type == 4){
            if(tvTimeLimit.length() == 0){
                UIHelper.showToast("请选择时间限制");
                return false;
            }
            if(etStartPrice.length() == 0){
                UIHelper.showToast("请输入起拍价格");
                return false;
            }
            if(etRisePrice.length() == 0){
                UIHelper.showToast("请输入价幅度");
                return false;
            }
            if(etMarketPrice.length() == 0){
                UIHelper.showToast("请输入市场预估价");
                return false;
            }
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_publish_art;
    }

    @Override
    public void onTakeFail(TResult result, String msg) {

    }

    @Override
    public void onTakeCancel() {

    }

    /**
     * Request codes 17, 18 and 19 pair with the launches in onClickListener for description, share
     * text and tags. A result that is not RESULT_OK or carries no intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data!=null){
            if(requestCode == 17){
                tvArtIntro.setText(data.getStringExtra("new_text"));
            }
            else if(requestCode == 18){
                tvArtShare.setText(data.getStringExtra("new_text"));
            }else if(requestCode == 19){
                // Keeps the ids in the tag, as fillArtInfo does, so that onPublish can send them.
                String tagIds = data.getStringExtra("tag_ids");
                String tagNames = data.getStringExtra("tag_names");
                tvArtTag.setText(tagNames);
                tvArtTag.setTag(tagIds);
            }
        }
    }

    /**
     * Maps the checked button to type and shows the panels that mode needs.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        if(checkId == R.id.rb_auction){
            type = 4;
            layout_price.setVisibility(View.GONE);
            layout_auction_info.setVisibility(View.VISIBLE);
            layout_state_info.setVisibility(View.VISIBLE);
        }else if(checkId == R.id.rb_once_price){
            type = 2;
            layout_auction_info.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
            tvPriceLabel.setText("价格");
            layout_state_info.setVisibility(View.VISIBLE);
        }else if(checkId == R.id.rb_discuss_price){
            type = 3;
            layout_auction_info.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
            tvPriceLabel.setText("议价参考价格");
            layout_state_info.setVisibility(View.VISIBLE);
        }else if(checkId == R.id.rb_only_look){
            // Only layout_state_info is hidden here; layout_price and layout_auction_info keep the
            // visibility they last had.
            type = 1;
            layout_state_info.setVisibility(View.GONE);
        }
    }

    public void onClickListener(View v){
        int id = v.getId();
        if(id == R.id.layout_select_image){
            // Opens the inherited photo menu; the chosen image arrives in onTakeSuccess.
            showTakeMenu(1,false);
        }else if(id == R.id.layout_product_year){
            if(yearPicker == null){
                final List<String> years = new ArrayList<>();
                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                // Newest first: for a current year Y the list is Y, Y-1, down to 1985, so option
                // index 0 is the current year.
                for(int i = thisYear;i>1984;i--){
                    years.add(String.valueOf(i));
                }
                yearPicker = new PickerViewDialog<>(this,"选择年份");
                yearPicker.setPicker(years);
                yearPicker.setCyclic(false);
                yearPicker.setLabel("年");
                yearPicker.setOnOptionsSelectListener((option1,option2,option3)->{
                    // option1 indexes the same list passed to setPicker.
                    String year = years.get(option1);
                    tvArtYear.setText(String.format("%s年", year));
                    tvArtYear.setTag(year);
                });
            }
            yearPicker.show();
        }else if(id == R.id.layout_art_intro){
            Bundle bundle = new Bundle(2);
            bundle.putString("title","作品描述");
            bundle.putString("text",tvArtIntro.getText().toString());
            openActivityForResult(InputTextAreaActivity.class,17,bundle);
        }else if(id == R.id.layout_art_tag){
            openActivityForResult(SelectTagActivity.class,19);
        }else if(id == R.id.layout_art_share){
            Bundle bundle = new Bundle(2);
            bundle.putString("title","分享内容");
            bundle.putString("text",tvArtShare.getText().toString());
            openActivityForResult(InputTextAreaActivity.class,18,bundle);
        }else if(id == R.id.layout_time_limit){
            if(timeLimitPicker ==null){
                final List<String> times = new ArrayList<>();
                // The choices come from the limit_times string array; the chosen string becomes
                // the tag, which onPublish converts to an int.
                Collections.addAll(times,getResources().getStringArray(R.array.limit_times));
                timeLimitPicker = new PickerViewDialog<>(this,"选择时间");
                timeLimitPicker.setPicker(times);
                timeLimitPicker.setCyclic(false);
                timeLimitPicker.setLabel("小时");
                timeLimitPicker.setOnOptionsSelectListener((option1,option2,option3)->{
                    String limit = times.get(option1);
                    tvTimeLimit.setText(String.format("%s小时", limit));
                    tvTimeLimit.setTag(limit);
                });
            }
            timeLimitPicker.show();
        }

    }

    public void onPublish() {
        // Disabled before anything else so repeated taps cannot send twice. Each failing path
        // enables it again, and success finishes the activity instead.
        btnPublish.setEnabled(false);
        if(validateInput()){
            showWaitingDialog();
            // This is the same art_id extra that initData reads. Absent or empty means a new
            // artwork sent as publishArt; otherwise saveArtInfo updates that id.
            String id = getIntent().getStringExtra("art_id");
            ArrayMap<String,Object> arrayMap = ApiFactory.createCommonParams();
            if(TextUtils.isEmpty(id)){
                arrayMap.put("action","publishArt");
            }else{
                arrayMap.put("action","saveArtInfo");
                arrayMap.put("art_id",id);
            }
            arrayMap.put("uid", BaseApplication.getCurrentUser().getUid());
            arrayMap.put("img_path",uploadedImage.id);
            arrayMap.put("title",ViewUtils.getText(etArtName));
            arrayMap.put("vertical",ViewUtils.getText(etArtHeight));
            arrayMap.put("horizontal",ViewUtils.getText(etArtWidth));
            // The year and the tags are sent from tags, not from texts, so the values are bare,
            // such as the year without 年 and ids like 3,7.
            arrayMap.put("produce_time",ObjectUtils.toString(tvArtYear.getTag()));
            arrayMap.put("introduce",tvArtIntro.getText().toString());
            arrayMap.put("material",ViewUtils.getText(etArtMaterial));
            arrayMap.put("tags",ObjectUtils.toString(tvArtTag.getTag()));
            arrayMap.put("share_info",tvArtShare.getText().toString());
            arrayMap.put("type",type);
            // An auction sends its five fields. Every other type, 1 included, sends the price box
            // text as both guide_price and price.
            if(type == 4){
                arrayMap.put("time_limit", ObjectUtils.toInt(tvTimeLimit.getTag()));
                arrayMap.put("start_price",ViewUtils.getText(etStartPrice));
                arrayMap.put("rise_price",ViewUtils.getText(etRisePrice));
                arrayMap.put("market_price",ViewUtils.getText(etMarketPrice));
                arrayMap.put("deposit_cash",ViewUtils.getText(etDepositCash));
            } else {
                arrayMap.put("guide_price",ViewUtils.getText(etArtPrice));
                arrayMap.put("price",ViewUtils.getText(etArtPrice));
            }

            addDisposables(postApi.postRequest(arrayMap).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgressDialog();
                        if(result.isSuccess()){
                            UIHelper.showToast("发布成功");
                            // Sharing is offered only for a new artwork and only when the response
                            // has data. In that case share_info with its title1, content, url and
                            // imgInfo.mini_url is read without checks.
                            if(TextUtils.isEmpty(id) && result.data!=null){
                                JsonObject jsonObject = result.data.getAsJsonObject().getAsJsonObject("share_info");
                                ShareModel shareModel = new ShareModel();
                                shareModel.setTitle(jsonObject.get("title1").getAsString());
                                shareModel.setContent(jsonObject.get("content").getAsString());
                                shareModel.setUrl(jsonObject.get("url").getAsString());
                                shareModel.setThumb(jsonObject.getAsJsonObject("imgInfo").get("mini_url").getAsString());
                                // Each share outcome except onStart closes the page.
                                ShareUtils.share(this, shareModel, new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        finish();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        finish();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        finish();
                                    }
                                });
                            }else{
                                finish();
                            }
                        }else{
                            // A failure reported by the server shows the server's message and
                            // enables the button for a retry.
                            UIHelper.showToast(result.message);
                            btnPublish.setEnabled(true);
                        }
                    },e ->{
                        dismissProgressDialog();
                        UIHelper.showToast("作品发布失败，请重试");
                        btnPublish.setEnabled(true);
                        L.e(e, e.getMessage());
                    }));
        }else{
            btnPublish.setEnabled(true);
        }

    }

    @Override
    public void initData() {
        // Created before the listener and the load request, both of which depend on it.
        postApi = MyRetrofit.get().createService(PostApi.class);
        // Registered before fillArtInfo can run, so a loaded type also updates the panels.
        radioGroup.setOnCheckedChangeListener(this);
        String id = getIntent().getStringExtra("art_id");
        if(!TextUtils.isEmpty(id)){
            ArrayMap<String,Object> arrayMap = ApiFactory.createCommonParams();
            arrayMap.put("action","getArtInfo");
            arrayMap.put("uid", BaseApplication.getCurrentUser().getUid());
            arrayMap.put("art_id",id);
            addDisposables(postApi.postRequest(arrayMap).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // This load shows no waiting dialog. On success the loaded data fills the
                        // form; on failure only a toast appears.
                        if(result.isSuccess()){
                            fillArtInfo(result.data.getAsJsonObject());
                        }else{
                            UIHelper.showToast(result.message);
                        }
                    },e ->{
                        UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                        L.e(e, e.getMessage());
                    }));
        }
    }
}
