/*
 * Lets the user create a new delivery address or edit an existing one, then hands the result back
 * to the calling screen under "receive_address". initData picks the mode from the
 * "_receive_address" extra and fills the form. The bound save button calls save, which validates
 * the input, copies the form into editingAddress and posts either an add or an update request. The
 * region picker is built on first use from the "cities" asset and writes province, city and
 * district ids straight into editingAddress, which is the state shared by every step. userApi is
 * only assigned at the end of initData, so saving relies on initData having run first.
 */
package com.lorratec.user.address;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.lorratec.user.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.UserApi;
import com.lorratec.user.model.Address;
import com.lorratec.user.model.BaseAreaModel;
import com.lorratec.user.model.Province;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.ResourceUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.materialedittext.MaterialEditText;
import org.brisarex.widget.mobile.MobileLayout;
import org.brisarex.widget.pickerview.PickerViewDialog;

@Route(path = "/address/edit")
public class EditAddressActivity extends BaseActivity {
    public MaterialEditText etReceiverName;
    public AppCompatRadioButton radioBtnMan;
    public AppCompatRadioButton radioBtnWoman;
    public RadioGroup radioReceiverGender;
    public MobileLayout mMobileLayout;
    public AppCompatTextView tvCity;
    public MaterialEditText etAddress;
    public SwitchCompat mSwitchCompat;
    public QMUIButton btnSave;
    /**
     * Null until initData, which sets it from the intent or to a fresh Address. An empty id is
     * what makes save choose an add over an update.
     */
    public Address editingAddress;

    public EditAddressActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_edit_address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the contact pick started under MobileLayout.REQUEST_CONTACT. The contact's
        // display name fills the receiver field, and the still-open cursor is passed to
        // mMobileLayout.
        super.onActivityResult(requestCode, resultCode, data);
        //读取系统的联系人
        if (resultCode == RESULT_OK && requestCode == MobileLayout.REQUEST_CONTACT) {
            Uri contactData = data.getData();
            Cursor cursor = this.getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                etReceiverName.setText(contactName);
                mMobileLayout.setCursor(cursor);
            } else if (cursor != null) {
                // The cursor is only closed here, when it has no rows. When it has rows it is
                // handed off to mMobileLayout instead.
                cursor.close();
            }
        }
    }

    /**
     * Runs only when validateInput passes. It writes the form back into editingAddress before
     * choosing a request, so both requests send the current form values.
     */
    public void save() {
        if (validateInput()) {
            editingAddress.name = ViewUtils.getText(etReceiverName);
            // If neither radio button is checked, sex keeps whatever value editingAddress already
            // had.
            if (radioReceiverGender.getCheckedRadioButtonId() == R.id.radio_btn_man) {
                editingAddress.sex = "先生";
            } else if (radioReceiverGender.getCheckedRadioButtonId() == R.id.radio_btn_woman) {
                editingAddress.sex = "女士";
            }
            editingAddress.mobile = mMobileLayout.getMobile();
            editingAddress.address = ViewUtils.getText(etAddress);
            // The switch maps to the 1/0 integer that putAddressFields sends as is_default.
            if (mSwitchCompat.isChecked()) {
                editingAddress.isDefault = 1;
            } else {
                editingAddress.isDefault = 0;
            }
            // TextUtils.isEmpty treats a null id as empty too. Addresses built in initData have no
            // id, so they are added rather than updated.
            if (TextUtils.isEmpty(editingAddress.id)) {
                saveNewAddress();
            } else {
                updateAddress();
            }
        }
    }

    /*由MyRetrofit创建的用户接口*/
    public UserApi userApi;

    /*调用saveAddress接口新增地址*/
    public final void saveNewAddress() {
        // The progress dialog is dismissed in both the success and the error callback, so it never
        // outlives the request.
        showProgressDialog("正在保存...");
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "addUserAddress");
        putAddressFields(params);
        addDisposables(userApi.saveAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    dismissProgressDialog();
                    if (r.isSuccess()) {
                        //将结果返回给上一页
                        setResult(RESULT_OK, getIntent().putExtra("receive_address", GsonUtils.fromJson(r.data, Address.class)));
                        finish();
                    } else {
                        //出现异常则显示异常的提示
                        UIHelper.updateToast(r.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.updateToast("保存失败，请重试~");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Shared by add and update so both send the same fields, the default switch included. districtId
     * may be "" when the chosen city has no districts.
     */
    public final void putAddressFields(ArrayMap<String, Object> params) {
        // Called after "action" is set and, for updates, after "address_id". It adds only the
        // address fields, so one map serves both requests.
        params.put("is_default", editingAddress.isDefault);
        params.put("uid", editingAddress.uid);
        params.put("name", editingAddress.name);
        params.put("sex", editingAddress.sex);
        params.put("mobile", editingAddress.mobile);
        params.put("province_id", editingAddress.provinceId);
        params.put("city_id", editingAddress.cityId);
        params.put("district_id", editingAddress.districtId);
        params.put("address", editingAddress.address);
    }

    /**
     * Uses the same saveAddress endpoint as an add, but with action "saveUserAddress" plus
     * address_id. On success it returns the local editingAddress, not server data.
     */
    public final void updateAddress() {
        showProgressDialog("正在更新...");
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "saveUserAddress");
        params.put("address_id", editingAddress.id);
        putAddressFields(params);
        addDisposables(userApi.saveAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    dismissProgressDialog();
                    if (r.isSuccess()) {
                        setResult(RESULT_OK, getIntent().putExtra("receive_address", editingAddress));
                        finish();
                    } else {
                        //出现异常则显示异常的提示
                        UIHelper.updateToast(r.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.updateToast("更新失败，请重试~");
                    L.e(e, e.getMessage());
                }));
    }

    /*输入的数据验证*/
    public final boolean validateInput() {
        if (etReceiverName.length() == 0) {
            UIHelper.updateToast("联系人不能为空~");
            etReceiverName.requestFocus();
            QMUIKeyboardHelper.showKeyboard(etReceiverName, true);
            return false;
        }
        if (etReceiverName.length() > 5) {
            UIHelper.updateToast("联系人长度不能超过5位~");
            etReceiverName.requestFocus();
            QMUIKeyboardHelper.showKeyboard(etReceiverName, true);
            return false;
        }
        // getMobileEditText(true) supplies the view that the keyboard is opened on for a bad phone
        // number.
        if (!VerificationUtils.isPhoneNumber(mMobileLayout.getMobile())) {
            UIHelper.updateToast("请输入正确的手机号码~");
            QMUIKeyboardHelper.showKeyboard(mMobileLayout.getMobileEditText(true), true);
            return false;
        }
        // cityId is set only by the picker or carried in from an edited address. districtId is not
        // checked because a city may have no districts.
        if (TextUtils.isEmpty(editingAddress.cityId)) {
            UIHelper.updateToast("请选择收货人所在的省市区");
            return false;
        }
        if (etAddress.length() == 0) {
            UIHelper.updateToast("请填写详细地址~");
            etAddress.requestFocus();
            QMUIKeyboardHelper.showKeyboard(etAddress, true);
            return false;
        }
        return true;
    }

    //选择省市区
    public void choseCity() {
        // Drops taps that arrive too close together, so the asset is not parsed twice and the
        // dialog is not opened twice.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        // The dialog is built once, on the first call. Later calls skip the asset parse and reuse
        // it.
        if (cityPickerDialog == null) {
            addDisposables(Observable
                    .fromCallable(() -> (ArrayList<Province>) GsonUtils.fromJsonString(ResourceUtils.readAssetFile(getApplicationContext(), "cities"),
                            new TypeToken<ArrayList<Province>>() {
                            }.getType()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(provinceList -> {
                        cityPickerDialog = new PickerViewDialog<>(this, "选择省市区");
                        // Builds lists whose indices line up for the picker: options2Items[i]
                        // holds the cities of province i, and options3Items[i][j] holds the
                        // districts of city j in province i.
                        ArrayList<ArrayList<Province.City>> options2Items = new ArrayList<>(provinceList.size());
                        int size = provinceList.size();
                        for (int i = 0; i < size; i++) {
                            options2Items.add(provinceList.get(i).cityList);
                        }
                        ArrayList<ArrayList<ArrayList<BaseAreaModel>>> options3Items = new ArrayList<>(provinceList.size());
                        size = options2Items.size();
                        for (int j = 0; j < size; j++) {
                            ArrayList<Province.City> cities = options2Items.get(j);
                            ArrayList<ArrayList<BaseAreaModel>> towns = new ArrayList<>(cities.size());
                            for (Province.City city : cities) {
                                if (!ListUtils.isEmpty(city.districtList)) {
                                    towns.add(city.districtList);
                                } else {
                                    //没有区县时用空列表占位
                                    towns.add(new ArrayList<>(1));
                                }
                            }
                            options3Items.add(towns);
                        }
                        cityPickerDialog.setPicker(provinceList, options2Items, options3Items, true);
                        cityPickerDialog.setCyclic(false);
                        /*地址*/
                        cityPickerDialog.setOnOptionsSelectListener((o1, o2, o3) -> {
                            Province province = provinceList.get(o1);
                            editingAddress.provinceId = province.id;
                            editingAddress.provinceName = province.name;
                            // setText clears the previous choice, and the appends then build a
                            // single label, e.g. province, city, district names concatenated with
                            // no separator.
                            tvCity.setText(province.name);    //显示省份
                            Province.City city = province.cityList.get(o2);
                            editingAddress.cityId = city.id;
                            editingAddress.cityName = city.name;
                            tvCity.append(city.name);
                            if (ListUtils.isEmpty(city.districtList)) {
                                // A city without districts stores "" for both district fields, and
                                // the label shows only the province and city.
                                editingAddress.districtId = editingAddress.districtName = "";
                            } else {
                                BaseAreaModel town = city.districtList.get(o3);
                                editingAddress.districtId = town.id;
                                editingAddress.districtName = town.name;
                                tvCity.append(town.name);
                            }
                        });
                        cityPickerDialog.show();
                    }, e -> {
                        L.e(e, e.getMessage());
                    }));
        } else {
            // Reuses the dialog, which still remembers the listener and lists from the first
            // build.
            cityPickerDialog.show();
        }
    }

    /*城市选择器*/
    public PickerViewDialog cityPickerDialog;


    @Override
    public void initData() {
        // A missing extra means the screen is adding a new address; otherwise it edits the
        // passed-in one.
        editingAddress = getIntent().getParcelableExtra("_receive_address");
        if (editingAddress == null) {
            setTitle(R.string.add_address);
            radioBtnMan.setChecked(true);
            editingAddress = new Address();
            // The uid is taken from the current user, so a new address is owned by whoever is
            // signed in.
            editingAddress.uid = BaseApplication.getCurrentUser().getUid();
            etReceiverName.requestFocus();
        } else {
            setTitle(R.string.edit_address);
            etReceiverName.setText(editingAddress.name);
            // Moves the caret to the end of the prefilled name.
            etReceiverName.setSelection(etReceiverName.length());
            // These are the same two literals that save writes, so a round trip restores the radio
            // choice. Any other value leaves both buttons unchecked.
            if (TextUtils.equals(editingAddress.sex, "先生")) {
                radioBtnMan.setChecked(true);
            } else if (TextUtils.equals(editingAddress.sex, "女士")) {
                radioBtnWoman.setChecked(true);
            }
            mMobileLayout.setMobile(editingAddress.mobile);
            if (!TextUtils.isEmpty(editingAddress.provinceName)) {
                // The label is only built when a province is present. A missing district name
                // would be formatted as "null".
                tvCity.setText(String.format("%s%s%s", editingAddress.provinceName, editingAddress.cityName, editingAddress.districtName));
            }
            etAddress.setText(editingAddress.address);
            // Only switches on for 1. Otherwise the switch keeps its layout default.
            if (editingAddress.isDefault == 1) {
                mSwitchCompat.setChecked(true);
            }
            etAddress.requestFocus();
        }
        String buttonText = getIntent().getStringExtra("button_text");
        // The caller may override the button label through "button_text"; the default is the
        // save-and-use string.
        if (TextUtils.isEmpty(buttonText)) {
            btnSave.setText(R.string.save_and_use);
        } else {
            btnSave.setText(buttonText);
        }

        userApi = MyRetrofit.get().createService(UserApi.class);
    }
}
