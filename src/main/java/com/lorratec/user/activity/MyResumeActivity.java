/*
 * Lets the current user view and edit profile details. initData loads userInfo from the server,
 * and bindUserInfo fills gender, zi, hao, address, title and personal details, then attaches a
 * text watcher. Edits by typing, the gender menu, the area picker or the text-area screen call
 * markChanged, which adds a save button to the top bar and raises the changed flag. saveResume
 * posts the fields and finishes on success, and onBackPressed asks for confirmation while changes
 * are unsaved. The province, city and district ids are set only by the picker, so an address goes
 * to the server only when one was picked on this screen.
 */
package com.lorratec.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.user.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.api.UserApi;
import com.lorratec.user.model.BaseAreaModel;
import com.lorratec.user.model.Province;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.activity.InputTextAreaActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.ResourceUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.pickerview.PickerViewDialog;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class MyResumeActivity extends BaseActivity {
    public AppCompatTextView tvGender;
    public AppCompatEditText etWord;
    public AppCompatEditText etHao;
    public AppCompatTextView tvCommonAddress;
    public AppCompatTextView tvTitle;
    public AppCompatTextView tvPersonalDetails;

    public UserApi userApi;
    /**
     * Built on the first address tap from the bundled "cities" asset, then reused for later taps.
     */
    public PickerViewDialog pickerDialog;
    /**
     * An empty provinceId means no address was picked, and saveResume then leaves out all three
     * ids. districtId is "" when the chosen city has no districts.
     */
    public String provinceId, cityId, districtId;
    public boolean changed;

    @Override
    public int getLayoutId() {
        return R.layout.act_my_resume;
    }

    @Override
    public void initData() {
        this.userApi = MyRetrofit.get().createService(UserApi.class);

        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "userInfo");
        // getCurrentUser is dereferenced directly, so a logged-in user must exist before this
        // screen opens.
        params.put("uid", BaseApplication.getCurrentUser().getUid());

        addDisposables(userApi.postAction(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        bindUserInfo(result.data.getAsJsonObject());
                    } else {
                        UIHelper.updateToast(result.message);
                    }
                }, e -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * The keys sex, zi and hao are optional and checked with has. city_name, province_name,
     * district_name, position_name and introduce are read without checks, so they must be present
     * in userInfo.
     */
    public final void bindUserInfo(JsonObject jsonObject) {
        if (jsonObject.has("userInfo")) {
            JsonObject userObject = jsonObject.getAsJsonObject("userInfo");

            if (userObject.has("sex")) {
                String sex = userObject.get("sex").getAsString();
                // "1" maps to 男 and "2" to 女. Any other value is shown as it arrived.
                if (TextUtils.equals(sex, "1")) {
                    tvGender.setText("男");
                } else if (TextUtils.equals(sex, "2")) {
                    tvGender.setText("女");
                } else {
                    tvGender.setText(sex);
                }
            }
            if (userObject.has("zi")) {
                String zi = userObject.get("zi").getAsString();
                if (!TextUtils.isEmpty(zi)) {
                    etWord.setText(zi);
                    // Moves the cursor to the end of the filled text.
                    etWord.setSelection(zi.length());
                }
            }
            if (userObject.has("hao")) {
                etHao.setText(userObject.get("hao").getAsString());
            }
            // 常居地
            String city = userObject.get("city_name").getAsString();
            // The address line is filled only when city_name is non-empty, as "province city
            // district" joined by single spaces.
            if (!TextUtils.isEmpty(city)) {
                tvCommonAddress.setText(String.format("%s %s %s",
                        userObject.get("province_name").getAsString(),
                        city,
                        userObject.get("district_name").getAsString()));
            }

            tvTitle.setText(userObject.get("position_name").getAsString());

            String details = userObject.get("introduce").getAsString();
            if (!TextUtils.isEmpty(details)) {
                tvPersonalDetails.setText(details.trim());
            }
        }

        // The watchers are attached after the fields are filled, so the setText calls above do not
        // count as user changes.
        etWord.addTextChangedListener(textWatcher);
        etHao.addTextChangedListener(textWatcher);
    }

    /**
     * Only afterTextChanged acts. Any text edit in zi or hao marks the profile as changed.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            markChanged(true);
        }
    };

    /**
     * Dispatches on the clicked layout's id, and ignores the tap if it follows the previous one
     * too quickly.
     */
    public void onClickListener(View view) {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.layout_gender) {
            // Menu index 0 sets 男 and any other index sets 女, then the profile is marked changed.
            new QMUIDialog.MenuDialogBuilder(this)
                    .addItems(new String[]{"男", "女"}, (dialog, which) -> {
                        if (which == 0) {
                            tvGender.setText("男");
                        } else {
                            tvGender.setText("女");
                        }

                        markChanged(true);
                        dialog.dismiss();
                    })
                    .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                    .show();

        } else if (id == R.id.layout_common_address) {
            if (pickerDialog == null) {
                // Reads the "cities" asset and parses it as a list of Province objects, each
                // holding its own cityList.
                addDisposables(Observable.fromCallable(() -> {
                            String cities = ResourceUtils.readAssetFile(getApplicationContext(), "cities");
                            return (ArrayList<Province>) GsonUtils.fromJsonString(cities, new TypeToken<ArrayList<Province>>() {
                            }.getType());
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                            pickerDialog = new PickerViewDialog<>(MyResumeActivity.this, "选择省市区");
                            // 添加数据
                            ArrayList<List<Province.City>> cityLists = new ArrayList<>(list.size());
                            for (int i = 0, size = list.size(); i < size; i++) {
                                cityLists.add(list.get(i).cityList);
                            }
                            ArrayList<ArrayList<List<? extends BaseAreaModel>>> districtLists = new ArrayList<>(list.size());
                            for (int i = 0, size = cityLists.size(); i < size; i++) {
                                List<Province.City> cities = cityLists.get(i);
                                ArrayList<List<? extends BaseAreaModel>> lists = new ArrayList<>(cities.size());
                                for (Province.City city : cities) {
                                    if (ListUtils.isEmpty(city.districtList)) {
                                        lists.add(new ArrayList<>(1));
                                    } else {
                                        lists.add(city.districtList);
                                    }
                                }
                                districtLists.add(lists);
                            }
                            pickerDialog.setPicker(list, cityLists, districtLists, true);
                            pickerDialog.setCyclic(false);
                            // The three picked indices select province, city and district from the
                            // same lists. The label becomes "province  city  district", joined by
                            // two spaces, and the district is left out when the city has none.
                            pickerDialog.setOnOptionsSelectListener((options1, option2, options3) -> {
                                Province province = list.get(options1);
                                provinceId = province.id;
                                tvCommonAddress.setText(province.name);

                                Province.City city = province.cityList.get(option2);
                                cityId = city.id;
                                tvCommonAddress.append("  ");
                                tvCommonAddress.append(city.name);

                                if (ListUtils.isEmpty(city.districtList)) {
                                    districtId = "";
                                } else {
                                    BaseAreaModel district = city.districtList.get(options3);
                                    districtId = district.id;

                                    tvCommonAddress.append("  ");
                                    tvCommonAddress.append(district.name);
                                }
                                markChanged(true);
                            });
                            pickerDialog.show();

                        }, e -> L.e(e, e.getMessage())));
            } else {
                pickerDialog.show();
            }

        } else if (id == R.id.layout_personal_details) {
            // The current details text is passed to InputTextAreaActivity under request code 1.
            // onActivityResult reads the edited text back.
            Bundle bundle = new Bundle(2);
            bundle.putString("title", "履历描述");
            bundle.putString("text", tvPersonalDetails.getText().toString());
            openActivityForResult(InputTextAreaActivity.class, 1, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that has data and request code 1 replaces the details, taken from the
        // "new_text" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 1) {
                    tvPersonalDetails.setText(data.getStringExtra("new_text"));
                    markChanged(true);
                }
            }
        }
    }

    /**
     * Acts only when the flag actually flips. Every caller shown passes true, so the save button
     * is added on the first change and later edits do nothing here.
     */
    public void markChanged(boolean changed) {
        if (this.changed != changed) {
            mTopBar.addRightTextButton(R.string.save, 109)
                    .setOnClickListener(view -> saveResume());
            this.changed = changed;
        }
    }

    /**
     * Refuses to send when nothing changed. Otherwise it shows the waiting dialog, which both
     * result paths dismiss.
     */
    public final void saveResume() {
        if (!changed) {
            UIHelper.showToast("没有修改任何内容");
            return;
        }
        showWaitingDialog();

        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "saveUserInfo");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // Sex is sent only when the gender label is non-empty. Any label other than 男 is sent as
        // "2".
        if (tvGender.length() > 0) {
            if (TextUtils.equals(tvGender.getText().toString(), "男")) {
                params.put("sex", "1");
            } else {
                params.put("sex", "2");
            }
        }
        if (etWord.length() > 0) {
            params.put("zi", ViewUtils.getText(etWord));
        }
        if (etHao.length() > 0) {
            params.put("hao", ViewUtils.getText(etHao));
        }
        // City and district ids are sent only together with a picked province. districtId may be
        // "".
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province_id", provinceId);
            params.put("city_id", cityId);
            params.put("district_id", districtId);
        }

        // introduce is always sent, even when it is empty.
        params.put("introduce", tvPersonalDetails.getText().toString());

        // The request goes through saveAddress, but its action parameter is "saveUserInfo".
        addDisposables(userApi.saveAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        UIHelper.showToast("保存成功");
                        // Clearing the flag before finish keeps the state consistent with the
                        // saved data. A failed save leaves changed true, so the user can retry.
                        changed = false;
                        finish();
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, leaving requires confirming the "离开" action. Cancel just closes
        // the dialog and keeps the screen open.
        if (changed) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("修改的简历信息未保存，确定要离开吗？")
                    .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                    .addAction(0, "离开", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        } else {
            super.onBackPressed();
        }
    }
}
