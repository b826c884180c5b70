/*
 * Lists the current user's saved delivery addresses, fetched from the server, in one of two modes
 * chosen by the "is_chose" extra: a picking mode, where tapping a row returns that address to the
 * caller, and a managing mode, where each row's checkbox sets the default address through a save
 * request. Adding and editing both open the "/address/edit" route, with request codes 3 and 4, and
 * onActivityResult tells the two results apart by that code. Both network calls go through
 * userApi, which initData builds, and register their subscriptions with addDisposables so their
 * results are handled on the main thread.
 */
package com.lorratec.user.address;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorratec.user.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.UserApi;
import com.lorratec.user.model.Address;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * <p>DESC:收货地址列表</p>
 */
@Route(path = "/address/list", extras = 1)
public class ReceiveAddressActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Assigned by ReceiveAddressActivity_ViewBinding; initData dereferences both, so binding has
     * to happen before it runs.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    /**
     * Built in initData with one of two row layouts, depending on the mode.
     */
    public RecyclerAdapter<Address> adapter;
    public UserApi userApi;
    /**
     * Index of the row whose edit screen was opened last; it stays -1 until then, and
     * onActivityResult ignores an edit result while it is -1.
     */
    public int selectedPosition = -1;
    /**
     * Id of the caller's current choice: in picking mode only the row with this id shows a checked
     * radio button, and when it is non-empty an edit result goes straight back to the caller.
     */
    public String addressId;

    @Override
    public int getLayoutId() {
        return R.layout.act_receive_address;
    }

    @Override
    public void initData() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.setLoadMoreEnabled(false);

        // A missing title and an empty title both fall back to the default title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            setTitle("选择地址");
        }else{
            setTitle(title);
        }

        addressId = getIntent().getStringExtra("address_id");
        // Defaults to true, so a caller that passes no flag gets picking mode.
        boolean isChose = getIntent().getBooleanExtra("is_chose", true);
        if (isChose) {
            adapter = new RecyclerAdapter<Address>(this, R.layout.item_chose_address) {
                @Override
                public void bindItem(RecyclerViewHolder holder, Address item, int position) {
                    holder.getText(R.id.tv_address_info).setText(String.format("%1$s       %2$s       %3$s", item.name, item.sex, item.mobile));
                    holder.getText(R.id.tv_address_detail).setText(String.format("%1$s%2$s%3$s\n%4$s", item.provinceName, item.cityName, item.districtName, item.address));
                    AppCompatRadioButton rbCheck = holder.findView(R.id.rb_check_state);
                    rbCheck.setChecked(TextUtils.equals(addressId, item.id));
                    // Passing request code 4 sends this screen's result to the edit branch of
                    // onActivityResult, which uses selectedPosition to find the row.
                    holder.findView(R.id.layout_edit).setOnClickListener(v -> {
                        selectedPosition = position;
                        Postcard postcard = ARouter.getInstance().build("/address/edit").withParcelable("_receive_address", item);
                        // Only the presence of "title" is checked, so even an empty title extra
                        // changes the edit screen's button text.
                        if (getIntent().hasExtra("title")) {
                            postcard.withString("button_text", getString(R.string.save));
                        }
                        postcard.navigation(ReceiveAddressActivity.this, 4);
                    });
                }
            };
            // Only picking mode registers the row click, so tapping a row in managing mode never
            // reaches onItemClick.
            adapter.setOnItemClickListener(this);
        } else {
            adapter = new RecyclerAdapter<Address>(this, R.layout.item_address_list) {
                @Override
                public void bindItem(RecyclerViewHolder holder, Address item, int position) {
                    holder.getText(R.id.tv_address_info).setText(String.format("%1$s       %2$s       %3$s", item.name, item.sex, item.mobile));
                    holder.getText(R.id.tv_address_detail).setText(String.format("%1$s%2$s%3$s\n%4$s", item.provinceName, item.cityName, item.districtName, item.address));
                    AppCompatCheckBox cbDefaultAddress = holder.findView(R.id.cb_default_address);
                    // a rebound row drops the listener of the item it showed before its box is set
                    cbDefaultAddress.setOnCheckedChangeListener(null);
                    cbDefaultAddress.setChecked(item.isDefault == 1);
                    cbDefaultAddress.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // The flag is updated locally before the request; setDefaultAddress flips
                        // it back if the save fails.
                        item.isDefault = isChecked ? 1 : 0;
                        setDefaultAddress(position, item);
                    });
                    holder.findView(R.id.tv_edit_address).setOnClickListener(v -> {
                        selectedPosition = position;
                        Postcard postcard = ARouter.getInstance().build("/address/edit").withParcelable("_receive_address", item);
                        if (getIntent().hasExtra("title")) {
                            postcard.withString("button_text", getString(R.string.save));
                        }
                        postcard.navigation(ReceiveAddressActivity.this, 4);
                    });
                }
            };
        }
        mSuperRecyclerView.setAdapter(adapter);

        // A refresh reloads only when the list is empty, because loadAddressList appends with
        // addAll; on a filled list a reload would repeat every row, so the spinner is just
        // stopped.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (adapter.isEmpty()) {
                loadAddressList();
            } else {
                UIHelper.setRefreshing(mSwipeRefreshLayout, false);
            }
        });

        // Must exist before the first loadAddressList, which uses it straight away.
        userApi = MyRetrofit.get().createService(UserApi.class);
        loadAddressList();
    }

    /**
     * Run by the add button's click listener; request code 3 makes onActivityResult clear and
     * reload the whole list instead of inserting a single row.
     */
    public void addNewAddress() {
        Postcard postcard = ARouter.getInstance().build("/address/edit");
        if (getIntent().hasExtra("title")) {
            postcard.withString("button_text", getString(R.string.save));
        }
        postcard.navigation(this, 3);
    }

    /**
     * 清除默认地址状态
     */
    public final void clearDefaultFlags() {
        // Clears the flag on the first row marked default and stops there, then redraws every row;
        // onActivityResult calls it before an edit makes another row the default.
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Address item = adapter.getItem(i);
            if (item.isDefault == 1) {
                item.isDefault = 0;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the item's already-flipped isDefault as is_default. For example, checking row 2 sends
     * 1: on success, the first other row marked default is reset and all rows are redrawn; if the
     * server rejects it or the call fails, the flag goes back to 0 and row 2 is redrawn unchecked.
     */
    public final void setDefaultAddress(int position, Address address) {
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "saveUserAddress");
        params.put("address_id", address.id);
        params.put("is_default", address.isDefault);
        addDisposables(userApi.saveAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    UIHelper.updateToast(result.message);
                    if (result.isSuccess()) {
                        // Turning a default off needs no change to other rows, so nothing else is
                        // redrawn.
                        if (address.isDefault == 1) {
                            int count = adapter.getItemCount();
                            for (int i = 0; i < count; i++) {
                                if (i != position) {
                                    Address item = adapter.getItem(i);
                                    if (item.isDefault == 1) {
                                        item.isDefault = 0;
                                        break;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        address.isDefault = address.isDefault == 1 ? 0 : 1;
                        // bindItem drops the checkbox listener before setting the box, so
                        // redrawing with the restored flag does not fire another save.
                        adapter.refreshItem(position);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.updateToast("设置失败~");
                    address.isDefault = address.isDefault == 1 ? 0 : 1;
                    adapter.refreshItem(position);
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other result code are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                // The list is cleared first because loadAddressList appends; without this, every
                // existing row would appear twice.
                adapter.clear();
                mSuperRecyclerView.loadMoreComplete();
                loadAddressList();
            } else if (requestCode == 4) {
                // Nothing happens if the edit screen returned no address or no row was opened for
                // editing.
                Address receiveAddress = data.getParcelableExtra("receive_address");
                if (receiveAddress != null && selectedPosition != -1) {
                    if (!TextUtils.isEmpty(addressId)) {
                        //选择地址状态,直接返回编辑后的地址
                        setResult(RESULT_OK, getIntent().putExtra("receive_address", receiveAddress));
                        finish();
                    } else {
                        Address item = adapter.getItem(selectedPosition);
                        // If the edit makes a non-default row the default, the old default is
                        // cleared first so that two rows do not both show as default.
                        if (item.isDefault == 0 && receiveAddress.isDefault == 1) {
                            clearDefaultFlags();
                        }
                        // Fields are copied one by one into the list's own object, so the row
                        // keeps its id and its place in the adapter.
                        item.name = receiveAddress.name;
                        item.mobile = receiveAddress.mobile;
                        item.sex = receiveAddress.sex;

                        item.provinceId = receiveAddress.provinceId;
                        item.provinceName = receiveAddress.provinceName;

                        item.cityId = receiveAddress.cityId;
                        item.cityName = receiveAddress.cityName;

                        item.districtId = receiveAddress.districtId;
                        item.districtName = receiveAddress.districtName;

                        item.address = receiveAddress.address;
                        item.isDefault = receiveAddress.isDefault;
                        adapter.refreshItem(selectedPosition);
                    }
                }
            }
        }
    }

    /**
     * Posts getUserAddressList with the current user's uid and appends the reply to the adapter;
     * every caller shown runs it only on an empty list. An empty or missing list shows the empty
     * view instead. On failure a toast is shown, the spinner stops, and the list is left as it
     * was.
     */
    public final void loadAddressList() {
        mSwipeRefreshLayout.setRefreshing(true);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getUserAddressList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        addDisposables(userApi.getAddressList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (ListUtils.isEmpty(result.data)) {
                        mSuperRecyclerView.showEmpty(0, "您还没有常用地址");
                    } else {
                        adapter.addAll(result.data);
                    }
                }, e -> {
                    UIHelper.updateToast("读取地址失败，请下拉重试~");
                    mSwipeRefreshLayout.setRefreshing(false);
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * The result is the launching intent with the tapped Address added under "receive_address", so
     * the caller's own extras, such as title and address_id, come back with it.
     */
    @Override
    public void onItemClick(View view, int position) {
        //选择地址状态
        Address item = adapter.getItem(position);
        setResult(RESULT_OK, getIntent().putExtra("receive_address", item));
        finish();
    }
}
