/*
 * Runs the profile tab: it draws a header from the globally stored user, relabels the shop and
 * focus rows by user type, refreshes the user from the server, and sends taps to other screens
 * behind a login check. setupViews draws the header, which also fills the user field, and
 * registers with EventBus. lazyLoad and the login_result and user_update events then call
 * getUserInfo, which reads that field, so setupViews must have run first. A changed server user is
 * stored globally before updateUserView runs again, because updateUserView reads the global user,
 * not the emitted value. onDestroyView unregisters what setupViews registered.
 */
package com.lorratec.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.activity.MessageActivity;
import com.lorratec.activity.MyCollectionActivity;
import com.lorratec.activity.MyFocusActivity;
import com.lorratec.activity.OrderListActivity;
import com.lorratec.activity.ShopCartActivity;
import com.lorratec.huodong.ActivitiesActivity;
import com.lorratec.user.activity.UserInfoActivity;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.shop.activity.MineShopActivity;
import com.shop.api.PostApi;
import com.shop.open.OpenResultActivity;
import com.shop.open.OpenShopActivity;
import com.shop.open.OpenStatusActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.BlurTransformation;
import org.brisarex.glide.GlideApp;
import org.brisarex.glide.ViewGroupTarget;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.User;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.SysIntentUtil;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MineFragment extends DelayLoadFragment {

    public LinearLayout layout_user_header;
    public QMUITopBarLayout mTopBar;
    public QMUIRadiusImageView ivAvatar;
    public AppCompatTextView tvUserName;

    /**
     * Snapshot of the current user, used for the request uid, the change check and the click
     * routing. updateUserView and onEvent replace it, so between those calls it can lag behind the
     * global user.
     */
    public User user;
    /**
     * Latest message_count string from a userInfo response; it is written inside getUserInfo's map
     * step.
     */
    public String messageCount;
    public PostApi postApi;
    /**
     * Built once by the first getUserInfo call with action userInfo and reused afterwards. Later
     * calls only rewrite uid and the common parameters, so the action stays the same.
     */
    public ArrayMap<String, Object> params;

    @Override
    public int getLayoutId() {
        return R.layout.fm_mine;
    }

    /**
     * Does nothing for a logged-out user, because getUserInfo checks login itself.
     */
    @Override
    public void lazyLoad() {
        getUserInfo();
    }

    @Override
    public void setupViews() {
        mTopBar.setTitle("我的");
        // 1002 is the id given to the message button. Its click goes straight to MessageActivity
        // after the login check instead of through onClickListener.
        mTopBar.addRightImageButton(R.mipmap.ic_msg_white, 1002).setOnClickListener(v -> {
            if (BaseApplication.checkLogin()) {
                startActivity(MessageActivity.class);
            }
        });
        // Drawing the header here also fills the user field that getUserInfo and the click handler
        // read.
        updateUserView();
        // EventBus throws if the same subscriber registers twice, so this call must stay paired
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * Draws the header from BaseApplication.getCurrentUser(), not from the field, and stores the result
     * in user. Images load only when the value passes VerificationUtils.isUrl.
     */
    public final void updateUserView() {
        user = BaseApplication.getCurrentUser();
        // For a logged-in user, the avatar, background, name and row labels come from the user. An
        // image whose value fails the URL check leaves that view showing what it showed before.
        if (user.isLogin()) {
            if (VerificationUtils.isUrl(user.getPhoto())) {
                // The avatar is decoded at 90 dp and falls back to the default portrait if loading
                // fails.
                GlideApp.with(this).load(user.getPhoto())
                        .error(R.mipmap.default_head_portrait)
                        .override(QMUIDisplayHelper.dpToPx(90))
                        .into(ivAvatar);
            }
            if (VerificationUtils.isUrl(user.getBgUrl())) {
                // The background is center-cropped, then blurred, and loaded into a target
                // wrapping the header layout rather than an ImageView.
                ViewGroupTarget layoutTarget = new ViewGroupTarget(layout_user_header);
                GlideApp.with(this).load(user.getBgUrl())
                        .centerCrop()
                        .transform(new BlurTransformation())
                        .into(layoutTarget);
            }
            // With no name, the mobile number is shown with the characters between positions 3 and
            // 7 replaced by four asterisks.
            if (TextUtils.isEmpty(user.getName())) {
                tvUserName.setText(StringUtils.replaceRange(user.getMobile(), "****", 3, 7));
            } else {
                tvUserName.setText(user.getName());
            }
            // The row labels are looked up on every draw, so a change of user type relabels them
            // the next time the header is drawn.
            AppCompatTextView myFocusView = findViewById(R.id.tv_my_focus);
            // Type 1 gets the layout's default shop label back. Other types relabel both the focus
            // and shop rows.
            if (user.getType() == 1) {
                myFocusView.setText("我的关注");
                ((AppCompatTextView) findViewById(R.id.tv_my_shop)).setText("我要开店");
            } else {
                myFocusView.setText("关注/粉丝");
                AppCompatTextView myShopView = findViewById(R.id.tv_my_shop);
                myShopView.setText("我的网店");
            }
        } else {
            // For a logged-out user: default avatar, no background and a login prompt, undoing
            // whatever a previous logged-in draw left.
            GlideApp.with(this).load(R.mipmap.default_head_portrait)
                    .override(QMUIDisplayHelper.dpToPx(90))
                    .into(ivAvatar);
            layout_user_header.setBackground(null);
            tvUserName.setText("请登录");
        }
    }

    /**
     * Fetches the user from the server and redraws the header only when a compared field changed;
     * for a logged-out user it sends nothing.
     */
    public final void getUserInfo() {
        if (user.isLogin()) {
            // A null params marks the first call, and creating it also creates postApi, so the two
            // must always be set together.
            if (params == null) {
                params = ApiFactory.createCommonParams();
                params.put("action", "userInfo");
                params.put("uid", user.getUid());
                postApi = MyRetrofit.get().createService(PostApi.class);
            } else {
                params.put("uid", user.getUid());
                ApiFactory.appendCommonParams(params);
            }
            // The map step runs before observeOn, so parsing happens on whatever thread the
            // request emits on; only the subscriber touches views.
            addDisposables(postApi.postRequest(params)
                    .map(result -> {
                        if (result.isSuccess() && result.data != null) {
                            // A data value that is not a JSON object, or an imgPathInfo without
                            // max_url, throws here and ends in the error handler, which only logs.
                            JsonObject jsonObject = (JsonObject) result.data;
                            if (jsonObject.has("userInfo")) {
                                JsonObject userInfoJo = jsonObject.getAsJsonObject("userInfo");
                                // Gson fills the base object, and the keys checked below then
                                // overwrite single fields explicitly, each only when its key is
                                // present.
                                User userInfoLastest = GsonUtils.fromJson(jsonObject.get("userInfo"), User.class);
                                if (userInfoJo.has("name")) {
                                    userInfoLastest.setName(userInfoJo.get("name").getAsString());
                                }
                                if (userInfoJo.has("imgPathInfo")) {
                                    userInfoLastest.setPhoto(userInfoJo.getAsJsonObject("imgPathInfo").get("max_url").getAsString());
                                }
                                //个人背景
                                if (userInfoJo.has("mainImgPathInfo")) {
                                    JsonElement element = userInfoJo.get("mainImgPathInfo");
                                    // mainImgPathInfo is read only when it is a JSON object; any
                                    // other form leaves the background from the Gson parse.
                                    if (element.isJsonObject()) {
                                        userInfoLastest.setBgUrl(userInfoJo.getAsJsonObject("mainImgPathInfo").get("max_url").getAsString());
                                    }
                                }
                                //用户类型
                                if (userInfoJo.has("type")) {
                                    userInfoLastest.setType(userInfoJo.get("type").getAsInt());
                                }
                                //申请状态
                                if (userInfoJo.has("apply_status")) {
                                    userInfoLastest.setApplyStatus(userInfoJo.get("apply_status").getAsInt());
                                }
                                //是否绑定经纪人
                                if (userInfoJo.has("agent")) {
                                    userInfoLastest.setAgent(userInfoJo.get("agent").getAsInt());
                                }
                                //经纪人id
                                if (userInfoJo.has("agent_id")) {
                                    userInfoLastest.setAgentId(userInfoJo.get("agent_id").getAsString());
                                }
                                //店铺id
                                if (userInfoJo.has("shop_id")) {
                                    userInfoLastest.setShopId(userInfoJo.get("shop_id").getAsString());
                                }
                                //最新消息数量
                                if (userInfoJo.has("message_count")) {
                                    messageCount = userInfoJo.get("message_count").getAsString();
                                }
                                //是否有更新
                                boolean hasChange = user.getType() != userInfoLastest.getType() ||
                                        user.getApplyStatus() != userInfoLastest.getApplyStatus() ||
                                        user.getAgent() != userInfoLastest.getAgent() ||
                                        !TextUtils.equals(user.getName(), userInfoLastest.getName()) ||
                                        !TextUtils.equals(user.getPhoto(), userInfoLastest.getPhoto()) ||
                                        (!TextUtils.isEmpty(userInfoLastest.getBgUrl()) &&
                                                !TextUtils.equals(user.getBgUrl(), userInfoLastest.getBgUrl())) ||
                                        !TextUtils.equals(user.getName(), userInfoLastest.getName()) ||
                                        !TextUtils.equals(user.getShopId(), userInfoLastest.getShopId());
                                // hasChange covers type, apply status, agent, name, photo and shop
                                // id. agent_id and the message count are not compared, and an
                                // empty new background never counts, so a user who differs only by
                                // a removed background is not saved.
                                L.d("----hasChange:" + hasChange);
                                if (hasChange) {
                                    // The global user must be set before the subscriber runs,
                                    // because updateUserView reads
                                    // BaseApplication.getCurrentUser() rather than the emitted
                                    // user; saveUser also persists it.
                                    BaseApplication.setUser(userInfoLastest);
                                    User.saveUser(BaseApplication.get(), userInfoLastest);
                                    return userInfoLastest;
                                }
                            }
                        }
                        // Every no-change or failed-response path emits a new User, so the
                        // subscriber redraws only when the emitted user reports isLogin().
                        return new User();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loaded -> {
                        if (loaded.isLogin()) {
                            updateUserView();
                        }
                    }, e -> L.e(e, e.getMessage())));
        }
    }

    /**
     * Receives every String posted on the default EventBus; only login_result and user_update are
     * acted on.
     */
    @Subscribe
    public void onEvent(String event) {
        if (TextUtils.equals(event, "login_result") || TextUtils.equals(event, "user_update")) {
            if (BaseApplication.getCurrentUser().isLogin()) {
                // The field is refreshed before getUserInfo, so the request carries the new user's
                // uid and the change check compares against that user.
                user = BaseApplication.getCurrentUser();
                updateUserView();
                getUserInfo();
            } else {
                // When logged out, no request is made, and the redraw resets the header to the
                // login prompt.
                updateUserView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the register in setupViews, so a recreated view can register
        // again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Called by MineFragment_ViewBinding for its eight bound views; each branch opens its screen
     * only when checkLogin() passes.
     */
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.layout_user_header:
                if (BaseApplication.checkLogin()) {
                    startActivity(UserInfoActivity.class);
                }
                break;
            case R.id.layout_my_shop:
                if (BaseApplication.checkLogin()) {
                    // Routing uses the cached user field. For example, a type 1 user with apply
                    // status 0 lands on OpenShopActivity, while a user of any other type goes
                    // straight to MineShopActivity.
                    if (user.getType() == 1) {
                        if (user.getApplyStatus() == -1) {
                            startActivity(OpenResultActivity.class);
                        } else if (user.getApplyStatus() == 1) {
                            startActivity(OpenStatusActivity.class);
                        } else {
                            startActivity(OpenShopActivity.class);
                        }
                    } else {
                        startActivity(MineShopActivity.class);
                    }

                }
                break;
            case R.id.layout_my_focus:
                if (BaseApplication.checkLogin()) {
                    Bundle bundle = new Bundle(1);
                    // The type passed on comes from the cached field, so it is the value from the
                    // last header draw.
                    bundle.putInt("type", user.getType());
                    startActivity(MyFocusActivity.class, bundle);
                }
                break;
            case R.id.layout_my_collection:
                if (BaseApplication.checkLogin()) {
                    startActivity(MyCollectionActivity.class);
                }
                break;
            case R.id.tv_my_shop_cart:
                if (BaseApplication.checkLogin()) {
                    startActivity(ShopCartActivity.class);
                }
                break;
            case R.id.tv_my_order:
                if (BaseApplication.checkLogin()) {
                    startActivity(OrderListActivity.class);
                }
                break;
            case R.id.tv_new_activity:
                if (BaseApplication.checkLogin()) {
                    startActivity(ActivitiesActivity.class);
                }
                break;
            case R.id.tv_user_feedback:
                if (BaseApplication.checkLogin()) {
                    // This entry dials the hotline string resource rather than opening a screen.
                    SysIntentUtil.callPhone(getContext(), getString(R.string.hot_line));
                }
                break;
        }
    }
}
