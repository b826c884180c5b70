/*
 * Shows one auction item's detail page and lets the user follow its bidding, pay a deposit or
 * place a bid. onInitData posts a getAuctionDetail request and hands the returned object to
 * renderDetail. On the first call renderDetail fills every section; on later calls it refreshes
 * only the price, deposit state, latest offer, follow state and collection state, and the
 * inherited data field (null until the first render) tells the two cases apart. renderDetail also
 * sets auctionPrice, riseStep, mobile and the tag on btnPlaceOrder, and placeOrder reads these to
 * choose between deposit payment and the bid sheet. submitOffer sends the chosen bid and reloads
 * through onInitData, as do the login and payment events caught by onEvent.
 */
package com.lorratec.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.model.AuctionModel;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.payment.PayDepositActivity;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.shop.model.ArtModel;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.AgreementActivity;
import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.Arith;
import org.brisarex.util.DateUtils;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/art/auction")
public class AuctionDetailActivity extends BaseArtActivity {
    /**
     * Written by renderDetail with the auction status or countdown; placeOrder also uses it only
     * as a handler to post the delayed dismissal of a tip dialog.
     */
    public AppCompatTextView tvAuctionLimitTime;  //竞拍详情及剩余时间
    /**
     * Created only for status 5 with time left; cancelled on status 15 and in onDestroy so its
     * ticks stop touching views.
     */
    public CountDownTimer countDownTimer;
    /**
     * Built on the first bid attempt and reused afterwards, so its listeners and price view are
     * set up once.
     */
    public QMUIBottomSheet offerSheet;
    /**
     * Shop owner's mobile taken from shop_info; placeOrder compares it with the current user's
     * mobile to stop the publisher from bidding on their own item.
     */
    public String mobile;
    /**
     * Parsed from auction_info on every load; placeOrder uses it as the floor for the default and
     * lowest allowed bid.
     */
    public float auctionPrice; //当前竞拍价
    /**
     * Updated only when auction_info has rise_price, so it keeps its earlier value (0 at start)
     * otherwise.
     */
    public float riseStep; //每次加价额度
    /**
     * Reset to auctionPrice + riseStep each time the sheet is shown, stepped by the sheet buttons,
     * and sent by submitOffer.
     */
    public float currentOffer;  //当前出价

    @Override
    public int getLayoutId() {
        return R.layout.act_auction_detail;
    }

    /**
     * Makes every occurrence of the agreement title inside the given text clickable, opening the
     * agreement page. The text only reacts to taps when its TextView uses LinkMovementMethod, as
     * placeOrder sets up.
     */
    public final SpannableString buildAgreementSpan(String agreement) {
        final int themeColor = ContextCompat.getColor(this, R.color.qmui_config_color_blue);
        // A transparent highlight colour means a pressed link shows no background block, only the
        // blue text colour.
        final int highlightColor = ContextCompat.getColor(this, android.R.color.transparent);
        String keyword = "《示例平台竞拍协议》";
        SpannableString spannableString = new SpannableString(agreement);
        int start = 0, index;
        // The search resumes just past each match, so repeated titles each get their own span and
        // none is matched twice; if the title is absent the text is returned unstyled.
        while ((index = agreement.indexOf(keyword, start)) > -1) {
            // Example: a match at index 2 of a 10-character title gives a span over [2, 12) and
            // the next search starts at 12.
            start = index + keyword.length();
            spannableString.setSpan(new QMUITouchableSpan(
                            themeColor, themeColor, highlightColor, highlightColor) {
                        @Override
                        public void onSpanClick(View widget) {
                            // The agreement page receives a display title and the key naming which
                            // agreement to load.
                            Bundle bundle = new Bundle(2);
                            bundle.putString("title", "竞拍协议");
                            bundle.putString("agreement",
                                    "user_agreement");
                            openActivity(AgreementActivity.class, bundle);
                        }
                    }, index, start,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onInitData() {
        // The waiting dialog is dismissed on both the success and the error path, so it never
        // stays up after the request ends.
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getAuctionDetail");
        // The uid is sent even when the user is not logged in, so the detail can still be loaded;
        // lookRecords and placeOrder enforce login themselves.
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", artId);
        // Results are observed on the main thread because renderDetail and the toasts update views
        // directly.
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        // The data element must be a JSON object here; renderDetail decides from
                        // the cached data whether this is a first load or a refresh.
                        renderDetail(result.data.getAsJsonObject());
                    } else {
                        // A server-side failure shows the server message and leaves the page as it
                        // was.
                        UIHelper.updateToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    // Network or parsing errors are turned into a readable message for the toast
                    // and also logged with their stack trace.
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * 提交竞价
     */
    public final void submitOffer() {
        // Sends currentOffer as the bid; the sheet is already dismissed by the time this runs, so
        // nothing is left for the user to tap twice.
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "auctionOffer");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", artId);
        params.put("auction_price", currentOffer);
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        UIHelper.showToast("出价成功");
                        // A successful bid reloads the whole detail so the current price, leading
                        // offer and button state show the new bid.
                        onInitData();
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    // Any transport error shows one fixed retry message rather than the error
                    // text, which is logged instead.
                    UIHelper.showToast("出价失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Opens the full list of bid records, first routing to login if the user is not logged in.
     */
    public void lookRecords() {
        if (!BaseApplication.getCurrentUser().isLogin()) {
            RouterFactory.login();
            return;
        }
        // Does nothing when the detail has not loaded yet or the response had no auction_list;
        // only a non-empty list opens the records page.
        if (data != null && data.has("auction_list")) {
            JsonArray auctionList = data.getAsJsonArray("auction_list");
            if (auctionList.size() > 0) {
                Bundle bundle = new Bundle(1);
                bundle.putString("art_id", artId);
                openActivity(OfferPriceRecordsActivity.class, bundle);
            } else {
                UIHelper.showToast("暂无拍卖纪录");
            }
        }
    }

    /**
     * 竞价
     */
    public void placeOrder() {
        // Bidding needs a logged-in user; otherwise login is started and nothing else happens.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            RouterFactory.login();
            return;
        }
        // The tag is set by renderDetail: 1 means a deposit is required and unpaid, null means
        // bidding is allowed.
        Integer tag = (Integer) btnPlaceOrder.getTag();
        if (tag != null && tag == 1) {  //1为未交保证金
            // The publisher is recognised by matching mobile numbers and gets a failure tip
            // instead of the deposit page.
            if (TextUtils.equals(mobile, BaseApplication.getCurrentUser().getMobile())) {
                QMUITipDialog tips = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                        .setTipWord("拍品发布者不可参与竞价")
                        .create();
                tips.show();
                // The tip closes itself after 2000 ms; the text view is used only for its handler
                // to run the delayed dismissal.
                tvAuctionLimitTime.postDelayed(tips::dismiss, 2000);
            } else {
                Bundle bundle = new Bundle(2);
                bundle.putString("art_id", artId);
                bundle.putFloat("auction_price", auctionPrice);
                // The deposit page gets the item id and the current auction price; after a payment
                // the pay_success event reloads this page.
                openActivity(PayDepositActivity.class, bundle);
            }
            // Returning here keeps the bid sheet from opening until the deposit state changes.
            return;
        }
        // First use builds the sheet and wires its buttons; later uses only reset the price shown.
        if (offerSheet == null) {
            offerSheet = new QMUIBottomSheet(this);
            offerSheet.addContentView(R.layout.sheet_auction_offer_price);
            AppCompatTextView tvAgreement = offerSheet.findViewById(R.id.tv_agreement);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            // The agreement text goes through buildAgreementSpan so the agreement title inside it
            // opens the agreement page.
            tvAgreement.setText(buildAgreementSpan(getResources().getString(R.string.agreement_tips)));
            AppCompatTextView tvPrice = offerSheet.findViewById(R.id.tv_price);
            //默认出价为当前竞拍加一次
            currentOffer = (float) Arith.round(Arith.add(auctionPrice, riseStep), 2);
            tvPrice.setText(StringUtils.formatPrice(currentOffer));
            offerSheet.findViewById(R.id.btn_decrease).setOnClickListener(v -> {
                // The lowest bid allowed is one step above the current price: with price 100 and
                // step 10, 120 drops to 110, but at 110 the toast is shown and the value stays.
                if (currentOffer <= auctionPrice + riseStep) {
                    UIHelper.updateToast("出价不能低于当前价");
                    return;
                }
                // Each press moves down by exactly one step and rounds again to two places.
                currentOffer = (float) Arith.round(Arith.sub(currentOffer, riseStep), 2);
                tvPrice.setText(StringUtils.formatPrice(currentOffer));
            });
            // Increasing has no upper limit; each press adds one step.
            offerSheet.findViewById(R.id.btn_increase).setOnClickListener(v -> {
                currentOffer = (float) Arith.round(Arith.add(currentOffer, riseStep), 2);
                tvPrice.setText(StringUtils.formatPrice(currentOffer));
            });
            // The sheet closes before the request is sent, and the result is reported only through
            // toasts.
            offerSheet.findViewById(R.id.btn_offer_price).setOnClickListener(v -> {
                offerSheet.dismiss();
                submitOffer();
            });
        } else {
            // The reused sheet is reset to one step above the latest price, since a reload after
            // an earlier bid may have moved auctionPrice.
            AppCompatTextView tvPrice = offerSheet.findViewById(R.id.tv_price);
            //默认出价为当前竞拍加一次
            currentOffer = (float) Arith.round(Arith.add(auctionPrice, riseStep), 2);
            tvPrice.setText(StringUtils.formatPrice(currentOffer));
        }
        offerSheet.show();
    }

    /**
     * Fills the page from the detail object; the parameter shadows the cached field, and the
     * cached field is checked only to tell a first load from a refresh.
     */
    public final void renderDetail(JsonObject data) {
        if (this.data == null) {  //首次加载时填充全部信息，之后只刷新竞拍、关注和收藏状态
            // Stays 0 when auction_info is missing, which makes a status-5 item show as ended.
            long remainSecond = 0;
            if (data.has("image_info")) {
                // The large image is shown on the page and also passed to the gallery when the
                // picture is tapped.
                String imgUrl = data.getAsJsonObject("image_info").get("max_url").getAsString();
                ImageView ivArt = findViewById(R.id.iv_art);
                ImageLoadFactory.loadImage(this, imgUrl, ivArt);
                ivArt.setOnClickListener(v -> {
                    Bundle bundle = new Bundle(1);
                    bundle.putString("_images", imgUrl);
                    openActivity(ImageGalleryActivity.class, bundle);
                });
            }
            if (data.has("auction_info")) {
                JsonObject auctionInfo = data.getAsJsonObject("auction_info");
                auctionPrice = StringUtils.toFloat(auctionInfo.get("auction_price").getAsString());
                if (auctionInfo.has("rise_price")) {
                    riseStep = StringUtils.toFloat(auctionInfo.get("rise_price").getAsString());
                }
                // Unparsable start time or time limit fall back to 0.
                long startTime = StringUtils.parseLong(auctionInfo.get("create_time").getAsString(), 0);
                int timeLimit = StringUtils.parseInt(auctionInfo.get("time_limit").getAsString(), 0);
                // create_time is in seconds and time_limit in hours. Example: a start of 1,000,000
                // and a limit of 24 end at 1,086,400, so at 1,080,000 seconds 6,400 seconds
                // remain.
                remainSecond = startTime + timeLimit * 3600 - System.currentTimeMillis() / 1000;
                AppCompatTextView tvAuctionPrice = findViewById(R.id.tv_current_price);
                tvAuctionPrice.setText(StringUtils.formatPrice(auctionPrice));
                AppCompatTextView tvMarketPrice = findViewById(R.id.tv_market_price);
                tvMarketPrice.setText(
                        StringUtils.formatPriceText(auctionInfo.get("market_price").getAsString())
                );
                AppCompatTextView tvAuctionNums = findViewById(R.id.tv_auction_num);
                tvAuctionNums.setText(auctionInfo.get("auction_nums").getAsString());
                AppCompatTextView tvStartPrice = findViewById(R.id.tv_start_price);
                tvStartPrice.setText(
                        StringUtils.formatPriceText(auctionInfo.get("start_price").getAsString())
                );
                AppCompatTextView tvRisePrice = findViewById(R.id.tv_rise_price);
                tvRisePrice.setText(
                        StringUtils.formatPriceText(auctionInfo.get("rise_price").getAsString())
                );
                AppCompatTextView tvProtectPrice = findViewById(R.id.tv_protect_price);
                // The deposit amount is read as a number directly, unlike the prices above, which
                // are parsed from strings.
                float depositPrice = auctionInfo.get("deposit_cash").getAsFloat();
                tvProtectPrice.setText(StringUtils.formatPrice(depositPrice));
                //是否已交保证金
                if (depositPrice > 0 && auctionInfo.has("has_deposit")
                        && auctionInfo.get("has_deposit").getAsInt() != 1) {
                    btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_red));
                    btnPlaceOrder.setText("付保证金");
                    btnPlaceOrder.setEnabled(true);
                    // Tag 1 is what placeOrder checks to send the user to the deposit page.
                    btnPlaceOrder.setTag(1);
                } else {
                    btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_green));
                    btnPlaceOrder.setText("出价");
                    btnPlaceOrder.setEnabled(true);
                    // The tag is cleared so a later refresh that finds the deposit paid switches
                    // placeOrder to the bid sheet.
                    btnPlaceOrder.setTag(null);
                }
            }
            if (data.has("art_info")) {
                JsonObject artInfo = data.getAsJsonObject("art_info");
                int status = artInfo.get("status").getAsInt();
                // The art status decides the countdown text and whether the bid button stays
                // usable.
                switch (status) {
                    case 5:  //拍卖中
                        if (remainSecond > 0) {
                            // Ticks once a second for the time left. onFinish only changes the
                            // text, so the button stays enabled until the next reload reports the
                            // new status.
                            countDownTimer = new CountDownTimer(remainSecond * 1000,
                                    1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvAuctionLimitTime.setText(String.format("拍卖中 | 距离结束：%s",
                                            TimeUtils.formatDuration((int) (millisUntilFinished / 1000))));
                                }

                                @Override
                                public void onFinish() {
                                    tvAuctionLimitTime.setText("已结束");
                                }
                            }.start();
                        } else {
                            tvAuctionLimitTime.setText("已结束");
                            btnPlaceOrder.setText("已结束");
                            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                            btnPlaceOrder.setEnabled(false);
                        }
                        break;
                    case 13:  //交易中
                        tvAuctionLimitTime.setText("交易中");
                        btnPlaceOrder.setText("交易中");
                        btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                        btnPlaceOrder.setEnabled(false);
                        break;
                    case 15:  //已成交
                        // A finished deal stops any running countdown so it cannot overwrite the
                        // final status text.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        tvAuctionLimitTime.setText("已成交");
                        btnPlaceOrder.setText("已成交");
                        btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                        btnPlaceOrder.setEnabled(false);
                        break;
                    default:
                        // Other statuses are shown as ended once the time is up, and with a
                        // placeholder otherwise.
                        if (remainSecond <= 0) {
                            tvAuctionLimitTime.setText("已结束");
                            btnPlaceOrder.setText("已成交");
                            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                            btnPlaceOrder.setEnabled(false);
                        } else {
                            tvAuctionLimitTime.setText("---");
                        }
                }
                if (data.has("auction_list")) {
                    JsonArray auctionList = data.getAsJsonArray("auction_list");
                    if (auctionList.size() > 0) {
                        // Only the first entry is shown, as the latest offer; the records page
                        // lists the rest.
                        AuctionModel auction = GsonUtils.fromJson(auctionList.get(0), AuctionModel.class);
                        findViewById(R.id.layout_offer_records).setVisibility(View.VISIBLE);
                        AppCompatTextView tvOfferInfo = findViewById(R.id.tv_offer_info);
                        tvOfferInfo.setText(auction.mobile);
                        // State "1" marks the leading bid; any other value, including a missing
                        // one, is shown as outbid.
                        if (TextUtils.equals("1", auction.state)) {
                            tvOfferInfo.append("     领先");
                        } else {
                            tvOfferInfo.append("     淘汰");
                        }
                        AppCompatTextView tvOfferTime = findViewById(R.id.tv_offer_time);
                        final long currentTime = System.currentTimeMillis() / 1000;
                        // createTime is in seconds; an unparsable value falls back to the current
                        // time, and it is turned into milliseconds for formatting.
                        long createTime = StringUtils.parseLong(auction.createTime, currentTime);
                        String timeText = DateUtils.formatTime(createTime * 1000);
                        tvOfferTime.setText(timeText);
                        AppCompatTextView tvOfferPrice = findViewById(R.id.tv_offer_price);
                        tvOfferPrice.setText(StringUtils.formatPriceText(auction.price));
                    }
                }
                AppCompatTextView tvArtName = findViewById(R.id.tv_art_name);
                // The name is shown as the artist followed by the title in book-title marks.
                tvArtName.setText(String.format("%s《%s》",
                        artInfo.get("artist_name").getAsString(), artInfo.get("title").getAsString()));
                AppCompatTextView tvDetail = findViewById(R.id.tv_art_detail);
                tvDetail.setText(String.format("尺寸：%s\n材质：%s       年代：%s",
                        artInfo.get("standard").getAsString(), artInfo.get("material").getAsString(),
                        artInfo.get("produce_time").getAsString()));
                AppCompatTextView tvLoveNum = findViewById(R.id.tv_love_num);
                tvLoveNum.setText(artInfo.get("love_num").getAsString());
                AppCompatTextView tvScanNum = findViewById(R.id.tv_scan_num);
                tvScanNum.setText(tvLoveNum.getText());
                if (artInfo.has("tag_list")) {
                    renderTags(artInfo.getAsJsonArray("tag_list"));
                }
                String artInfoText = artInfo.get("introduce").getAsString();
                // Empty introductions leave the layout's existing text in place.
                if (!TextUtils.isEmpty(artInfoText)) {
                    AppCompatTextView tvArtInfo = findViewById(R.id.tv_art_info);
                    tvArtInfo.setText(artInfoText);
                }
                String authorInfoText = artInfo.get("artist_introduce").getAsString();
                if (!TextUtils.isEmpty(authorInfoText)) {
                    AppCompatTextView tvAuthorInfo = findViewById(R.id.tv_author_info);
                    tvAuthorInfo.setText(authorInfoText);
                }
            }
            if (data.has("shop_info")) {
                JsonObject shopInfo = data.get("shop_info").getAsJsonObject();
                // shopId goes to the inherited shop actions, and mobile to the publisher check in
                // placeOrder.
                shopId = shopInfo.get("shop_id").getAsString();
                mobile = shopInfo.get("mobile").getAsString();
                if (shopInfo.has("artist_avatar")) {
                    QMUIRadiusImageView ivArtist = findViewById(R.id.iv_artist);
                    // The avatar is loaded at a 48dp pixel size, with the default head image shown
                    // while loading and on failure.
                    int imageSize = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
                    String authorLogoUrl = shopInfo.get("artist_avatar").getAsJsonObject().get("mini_url").getAsString();
                    GlideApp.with(this)
                            .load(authorLogoUrl)
                            .placeholder(R.mipmap.default_head_portrait)
                            .error(R.mipmap.default_head_portrait)
                            .override(imageSize)
                            .into(ivArtist);
                }
                AppCompatTextView tvShopName = findViewById(R.id.tv_shop_name);
                tvShopName.setText(shopInfo.get("shop_name").getAsString());
                AppCompatTextView tvArtistInfo = findViewById(R.id.tv_artist_info);
                tvArtistInfo.setText(String.format("作品：%s   粉丝：%s",
                        shopInfo.get("art_num").getAsString(), shopInfo.get("fans_nums").getAsString()));
                if (shopInfo.has("art_list")) {
                    List<ArtModel> artList = GsonUtils.fromJsonElement(shopInfo.get("art_list"),
                            new TypeToken<ArrayList<ArtModel>>() {
                            }.getType());
                    if (!ListUtils.isEmpty(artList)) {
                        RecyclerView recyclerArt = findViewById(R.id.recycler_art);
                        // The shop's other works fill a two-column grid; the grid is set up only
                        // on first load, so decorations are not added twice.
                        recyclerArt.setLayoutManager(new GridLayoutManager(this, 2));
                        recyclerArt.addItemDecoration(new DividerGridItemDecoration(this,
                                ContextCompat.getDrawable(this, R.drawable.divider_12dp)));
                        RecyclerAdapter<ArtModel> adapter = new RecyclerAdapter<ArtModel>(this, R.layout.item_grid_art, artList) {
                            @Override
                            public void bindItem(RecyclerViewHolder holder, ArtModel item, int position) {
                                ImageModel imgInfo = item.imgInfo;
                                if (imgInfo != null) {
                                    ImageLoadFactory.loadImage(AuctionDetailActivity.this, imgInfo.miniUrl,
                                            holder.getImageView(R.id.iv_art));
                                }
                                holder.getText(R.id.tv_art_name).setText(item.title);
                                TextView tvArtType = holder.getText(R.id.tv_art_type_name);
                                // Type 1 is view-only, 2 shows the price, 3 is negotiable and 4 is
                                // an auction item; other types leave the text as it was.
                                switch (item.type) {
                                    case 1:
                                        tvArtType.setText("仅欣赏");
                                        break;
                                    case 2:
                                        tvArtType.setText(StringUtils.formatPriceText(item.price));
                                        break;
                                    case 3:
                                        tvArtType.setText("可议价");
                                        break;
                                    case 4:
                                        tvArtType.setText("拍卖品");
                                        break;
                                }
                            }
                        };
                        adapter.setOnItemClickListener((view, position) -> {
                            ArtModel artModel = adapter.getItem(position);
                            //跳转至作品详情页
                            if (artModel.type == 4) {
                                Bundle bundle = new Bundle(1);
                                bundle.putString("art_id", artModel.id);
                                openActivity(AuctionDetailActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle(1);
                                bundle.putString("art_id", artModel.id);
                                openActivity(ArtDetailActivity.class, bundle);
                            }
                        });
                        recyclerArt.setAdapter(adapter);
                    }
                }
                if (shopInfo.has("has_fans")) {
                    // A positive has_fans means the user already follows the shop, and the follow
                    // view is then selected.
                    hasFans = shopInfo.get("has_fans").getAsInt();
                    if (hasFans > 0) {
                        tvFocus.setSelected(true);
                    }
                }
            }
            if (data.has("collection_id")) {
                // A positive collection id means the item is already collected, and the collection
                // view is then selected.
                collectionId = data.get("collection_id").getAsInt();
                if (collectionId > 0) {
                    tvCollection.setSelected(true);
                }
            }
            if (data.has("share_info")) {
                JsonObject shareObj = data.getAsJsonObject("share_info");
                // The share data is built only when share_info is present, so without it shareInfo
                // keeps its earlier value.
                shareInfo = new ShareInfo();
                shareInfo.title = shareObj.get("title").getAsString();
                shareInfo.imgUrl =
                        shareObj.getAsJsonObject("img_path").get("mini_url").getAsString();
                shareInfo.url = shareObj.get("url").getAsString();
            }
        } else {
            // On refresh the countdown is not rebuilt and remainSecond is not recomputed, so the
            // timer from the first load keeps running.
            if (data.has("auction_info")) {
                JsonObject auctionInfo = data.getAsJsonObject("auction_info");
                auctionPrice = StringUtils.toFloat(auctionInfo.get("auction_price").getAsString());
                if (auctionInfo.has("rise_price")) {
                    riseStep = StringUtils.toFloat(auctionInfo.get("rise_price").getAsString());
                }
                AppCompatTextView tvAuctionPrice = findViewById(R.id.tv_current_price);
                tvAuctionPrice.setText(StringUtils.formatPrice(auctionPrice));
                AppCompatTextView tvProtectPrice = findViewById(R.id.tv_protect_price);
                float depositPrice = auctionInfo.get("deposit_cash").getAsFloat();
                tvProtectPrice.setText(StringUtils.formatPrice(depositPrice));
                //是否已交保证金
                if (depositPrice > 0 && auctionInfo.has("has_deposit")
                        && auctionInfo.get("has_deposit").getAsInt() != 1) {
                    btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_red));
                    btnPlaceOrder.setText("付保证金");
                    btnPlaceOrder.setEnabled(true);
                    btnPlaceOrder.setTag(1);
                } else {
                    btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_green));
                    btnPlaceOrder.setText("出价");
                    btnPlaceOrder.setEnabled(true);
                    btnPlaceOrder.setTag(null);
                }
            }
            // The latest offer is shown again, since a new bid may have changed who leads.
            if (data.has("auction_list")) {
                JsonArray auctionList = data.getAsJsonArray("auction_list");
                if (auctionList.size() > 0) {
                    AuctionModel auction = GsonUtils.fromJson(auctionList.get(0), AuctionModel.class);
                    findViewById(R.id.layout_offer_records).setVisibility(View.VISIBLE);
                    AppCompatTextView tvOfferInfo = findViewById(R.id.tv_offer_info);
                    tvOfferInfo.setText(auction.mobile);
                    if (TextUtils.equals("1", auction.state)) {
                        tvOfferInfo.append("     领先");
                    } else {
                        tvOfferInfo.append("     淘汰");
                    }
                    AppCompatTextView tvOfferTime = findViewById(R.id.tv_offer_time);
                    final long currentTime = System.currentTimeMillis() / 1000;
                    long createTime = StringUtils.parseLong(auction.createTime, currentTime);
                    String timeText = DateUtils.formatTime(createTime * 1000);
                    tvOfferTime.setText(timeText);
                    AppCompatTextView tvOfferPrice = findViewById(R.id.tv_offer_price);
                    tvOfferPrice.setText(StringUtils.formatPriceText(auction.price));
                }
            }
            // Only the follow flag is read on refresh; the shop fields and the art grid from the
            // first load stay as they were.
            if (data.has("shop_info")) {
                JsonObject shopInfo = data.get("shop_info").getAsJsonObject();
                if (shopInfo.has("has_fans")) {
                    hasFans = shopInfo.get("has_fans").getAsInt();
                    if (hasFans > 0) {
                        tvFocus.setSelected(true);
                    }
                }
            }
            if (data.has("collection_id")) {
                collectionId = data.get("collection_id").getAsInt();
                if (collectionId > 0) {
                    tvCollection.setSelected(true);
                }
            }
        }
        // Cached only after rendering, so the null check at the top sees the first load;
        // lookRecords also reads this cache.
        this.data = data;
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops pending ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
        // Releases the share SDK's resources once the activity is being destroyed.
        UMShareAPI.get(this).release();
    }

    @Subscribe
    public void onEvent(String event) {
        // A login or a completed deposit payment changes what this page shows, so the detail is
        // reloaded and renderDetail takes its refresh path.
        if (TextUtils.equals(event, "login_result") || TextUtils.equals(event, "pay_success")) {
            onInitData();
        }
    }
}
