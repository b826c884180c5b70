/*
 * Shows one shop's page. initData reads the shop id from the launching intent, sets up the top bar
 * and the follow button's tint, then posts a getShopDetail request; a successful JSON reply is
 * handed to bindShopDetail on the main thread. bindShopDetail fills the title, blurred background,
 * avatar, intro and follow state, stores the artist id and share info, and builds the two
 * ShopFragment tabs in a ViewPager. The fields shopId, artistId, shareInfo and postApi are shared
 * between these steps and the click handlers: the share and artist-intro clicks read values set by
 * bindShopDetail, and toggleFans reuses the postApi created in initData.
 */
package com.shop.activity;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.R;
import com.shop.api.PostApi;
import com.shop.fragment.ShopFragment;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.TabsAdapter;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.BlurTransformation;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;

/**
 * The public view fields topBar, tvFocus and mCollapsingTopBarLayout are assigned by
 * ShopActivity_ViewBinding from the inflated layout and cleared again by its unbind.
 */
public class ShopActivity extends BaseActivity {

	public QMUICollapsingTopBarLayout mCollapsingTopBarLayout;

	public QMUITopBar topBar;

	public AppCompatTextView tvFocus;

	public PostApi postApi;

	/**
	 * Comes from the "shop_id" intent extra and is null when that extra is absent; it is sent with
	 * both shop requests and passed to both tabs.
	 */
	public String shopId;
	/**
	 * Stays null until a detail reply contains artistInfo; the artist-intro click passes whatever
	 * value it holds at that moment.
	 */
	public String artistId;
	/**
	 * Stays null until the detail reply has a "share" entry, so the share button does nothing
	 * before then.
	 */
	public ShareInfo shareInfo;

	@Override
	public int getLayoutId() {
		return R.layout.act_shop;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	@Override
	public void initData() {

		shopId = getIntent().getStringExtra("shop_id");

		// 顶部导航条
		topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

		// The 103 is passed as the new button's view id.
		topBar.addRightImageButton(R.mipmap.ic_share_white, 103).setOnClickListener(v -> {
			if (shareInfo != null) {
				ShareUtils.share(ShopActivity.this, new ShareModel()
					.setTitle(shareInfo.title)
					.setContent(shareInfo.content)
					.setThumb(shareInfo.imgUrl)
					.setUrl(shareInfo.url));
			}
		});

		// 着色器
		ColorStateList colorList = ContextCompat.getColorStateList(this, R.color.color_white_red);
		// Tinting compound drawables through the TextView needs API 23 (M); on older versions the
		// drawable at index 1, the top one in left, top, right, bottom order, is tinted directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tvFocus.setCompoundDrawableTintList(colorList);
		} else {
			DrawableCompat.setTintList(tvFocus.getCompoundDrawables()[1], colorList);
		}

		// 网络接口
		postApi = MyRetrofit.get().createService(PostApi.class);

		// 获取店铺详情
		ArrayMap<String, Object> params = ApiFactory.createCommonParams();
		// Requests page 1 with a page size of 1; bindShopDetail reads the shopInfo, artistInfo and
		// share objects from the reply.
		params.put("action", "getShopDetail");
		params.put("uid", BaseApplication.getCurrentUser().getUid());
		params.put("shop_id", shopId);
		params.put("page", 1);
		params.put("page_size", 1);
		// observeOn moves result handling to the main thread because bindShopDetail touches views;
		// a transport error shows a network error toast and is logged.
		addDisposables(postApi
			.postRequest(params)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(result -> {
				// A reply the server marks as failed only shows its message, and nothing is bound.
				if (result.isSuccess()) {
					bindShopDetail(result.data.getAsJsonObject());
				} else {
					UIHelper.showToast(result.message);
				}
			}, throwable -> {
				UIHelper.showToast(NetworkFactory.getErrorMessage(throwable));
				L.error(throwable, throwable.getMessage());
			}));
	}

	/**
	 * shopInfo, with its title and fans_nums, is read without has() checks, so the reply must
	 * contain them; artistInfo, share and has_fans are optional.
	 */
	public final void bindShopDetail(JsonObject result) {
		JsonObject shopInfo = result.getAsJsonObject("shopInfo");
		topBar.setTitle(shopInfo.get("title").getAsString());

		// Carries the avatar URL from the artist block to the share info, so the shared thumbnail
		// is null when there is no artist or no imgPathInfo.
		String imgUrl = null;
		if (result.has("artistInfo")) {
			JsonObject artistInfo = result.getAsJsonObject("artistInfo");
			artistId = artistInfo.get("id").getAsString();
			if (artistInfo.has("mainImgPathInfo")) {
				JsonElement element = artistInfo.get("mainImgPathInfo");
				// The background is set only when mainImgPathInfo is a JSON object and its max_url
				// passes isUrl; it is loaded with a blur radius of 25.
				if (!element.isJsonNull() && element.isJsonObject()) {
					String bgUrl = element.getAsJsonObject().get("max_url").getAsString();
					if (VerificationUtils.isUrl(bgUrl)) {
						AppCompatImageView imageView = findViewById(R.id.iv_bg_shop);
						GlideApp.with(this).load(bgUrl).transform(new BlurTransformation(25)).into(imageView);
					}
				}
			}


			// 名字和头像
			if (artistInfo.has("imgPathInfo")) {
				((AppCompatTextView)findViewById(R.id.tv_shop_name)).setText(artistInfo.get("name").getAsString());
				// mini_url is used both for the avatar, loaded at 80dp, and later as the share
				// thumbnail.
				imgUrl = artistInfo.getAsJsonObject("imgPathInfo").get("mini_url").getAsString();
				GlideApp
					.with(this)
					.load(imgUrl)
					.placeholder(R.mipmap.default_head_portrait)
					.error(R.mipmap.default_head_portrait)
					.override(QMUIDisplayHelper.dpToPx(80))
					.into((QMUIRadiusImageView)findViewById(R.id.iv_artist));
			}

			// 简介
			if (artistInfo.has("position_name")) {
				String positionName = artistInfo.get("position_name").getAsString();
				// An empty position name leaves the intro text as it is in the layout.
				if (!TextUtils.isEmpty(positionName)) {
					((AppCompatTextView)findViewById(R.id.tv_shop_intro)).setText(positionName);
				}
			}

		}

		if (result.has("share")) {
			shareInfo = GsonUtils.fromJson(result.get("share"), ShareInfo.class);
			// The thumbnail parsed from the share entry is replaced by the avatar URL, which may
			// be null.
			shareInfo.imgUrl = imgUrl;
		}

		if (shopInfo.has("has_fans")) {
			// A has_fans value of "0" means not following, and any other value marks the button
			// selected; toggleFans reads this state to choose between unfollow and follow.
			if (TextUtils.equals("0", shopInfo.get("has_fans").getAsString())) {
				tvFocus.setSelected(false);
			} else {
				tvFocus.setSelected(true);
			}
		}

		// 选项卡
		TabsAdapter mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
		// Both tabs use ShopFragment and differ only in the "tag" argument, 1 for works and 2 for
		// fans. Each label is a count, a newline, then a word; for example art_num "12" gives "12"
		// above the works word, and without artistInfo the count part is empty.
		Fragment fragment = new ShopFragment();
		Bundle worksArgs = new Bundle(2);
		worksArgs.putInt("tag", 1);
		worksArgs.putString("shop_id", shopId);
		fragment.setArguments(worksArgs);
		mTabsAdapter.addTab(fragment, String.format("%s\n作品", result.has("artistInfo") ? result.getAsJsonObject("artistInfo").get("art_num").getAsString() : ""));

		fragment = new ShopFragment();
		Bundle fansArgs = new Bundle(2);
		fansArgs.putInt("tag", 2);
		fansArgs.putString("shop_id", shopId);
		fragment.setArguments(fansArgs);
		mTabsAdapter.addTab(fragment, String.format("%s\n粉丝", shopInfo.get("fans_nums").getAsString()));


		// A new adapter is built each time, and bindShopDetail is called only from the detail
		// reply.
		ViewPager mViewPager = findViewById(R.id.mViewPager);
		mViewPager.setAdapter(mTabsAdapter);
		TabLayout mTabLayout = findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * The fast double-click check runs first. The artist intro opens without login, while private
	 * chat and follow go through checkLogin.
	 */
	public void onClickListener(View view) {
		if (ViewUtils.isFastDoubleClick()) return;
		int id = view.getId();
		if (id == R.id.tv_artist_intro) {
			// 艺术家介绍
			ARouter.getInstance()
				.build("/artist/info")
				.withString("artist_id", artistId)
				.navigation();
			return;
		}

		if (!BaseApplication.checkLogin()) return;

		if (id == R.id.tv_private_chat) {
			// Private chat only shows a notice toast.
			UIHelper.updateToast("功能正在升级中");
		} else if (id == R.id.tv_focus) {
			// 关注或取关
			toggleFans();
		}
	}

	/**
	 * 关注或取关
	 */
	public final void toggleFans() {
		// Disables the button until the reply arrives so repeated taps cannot send overlapping
		// requests; both the success and the error path enable it again.
		tvFocus.setEnabled(false);

		ArrayMap<String, Object> params = ApiFactory.createCommonParams();
		params.put("shop_id", shopId);
		params.put("uid", BaseApplication.getCurrentUser().getUid());
		// The selected state picks the action: selected sends deleteFans, otherwise setFans.
		if (tvFocus.isSelected()) {
			params.put("action", "deleteFans");
		} else {
			params.put("action", "setFans");
		}
		addDisposables(postApi
			.postRequest(params)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(result -> {
				// The server message is shown whatever the outcome, but the state flips only on
				// success, so a failed request leaves it unchanged.
				UIHelper.updateToast(result.message);
				if (result.isSuccess()) {
					tvFocus.setSelected(!tvFocus.isSelected());
				}
				tvFocus.setEnabled(true);
			}, throwable -> {
				UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
				tvFocus.setEnabled(true);
				L.error(throwable, throwable.getMessage());
			}));
	}
}
