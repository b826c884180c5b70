/*
 * Runs a two-step artist search. The activity adds the search form fragment once. The form
 * collects a free-text name, an area from a three-level picker built from the bundled "cities"
 * asset, and a position from a list fetched from the server. Both pickers are built on first use
 * and reused afterwards. On search, the form packs the criteria into a Bundle and starts a result
 * fragment. The result fragment copies the criteria into request parameters, pages through the
 * artist list 15 items at a time, and appends each page to its adapter. Tapping an artist opens
 * the shop screen with that artist's shop id.
 */
package com.lorratec.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.api.ArtistApi;
import com.lorratec.model.ArtistResult;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.BaseAreaModel;
import com.lorratec.user.model.Province;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.shop.activity.ShopActivity;
import com.shop.api.PostApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.activity.BaseFragmentActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.fragment.BaseFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.ResourceUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.pickerview.PickerViewDialog;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class SearchArtistActivity extends BaseFragmentActivity {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            final SearchArtistFragment fragment = new SearchArtistFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(getFragmentContainerId(), fragment, SearchArtistFragment.class.getSimpleName())
                    .addToBackStack(SearchArtistFragment.class.getSimpleName())
                    .commit();
        }
    }

    public static class SearchArtistFragment extends BaseFragment {

        public SearchView mSearchView;

        public AppCompatTextView tvAddress;

        public AppCompatTextView tvTitle;

        @Override
        public int getLayoutId() {
            return R.layout.fm_search_artist;
        }



        /**
         * Created once per fragment instance in setupViews. choseTitle uses it to request the
         * position list.
         */
        public PostApi postApi;
        @Override
        public void setupViews() {
            getBaseActivity().setTitle(R.string.search_artist);
            mSearchView.setIconified(false);

            if (postApi == null) {
                postApi = MyRetrofit.get().createService(PostApi.class);
            }
            // When the view is set up again, existing pickers go back to their first row. In the
            // area picker, the first row at every level is the "不限" sentinel.
            if (areaDialog != null) {
                areaDialog.setSelectOptions(0, 0, 0);
            }
            if (positionDialog != null) {
                positionDialog.setSelectOptions(0);
            }
        }

        /**
         * Stays null until the first choseArea subscriber has built it, and is declared without a
         * type argument.
         */
        public PickerViewDialog areaDialog;
        /**
         * A null name means no restriction at that level. onSearch sends only the names that are
         * non-null.
         */
        public String provinceName;
        public String cityName;
        public String districtName;

        public void choseArea() {
            if (ViewUtils.isFastDoubleClick()) {
                return;
            }
            if (areaDialog == null) {
                // The asset is read and parsed inside fromCallable. Only delivery is moved to the
                // main thread, where the dialog is built and shown. areaDialog stays null until
                // the subscriber runs.
                addDisposables(Observable.fromCallable(() -> {
                    String json = ResourceUtils.readAssetFile(getContext(), "cities");
                    Type type = new TypeToken<ArrayList<Province>>() {
                    }.getType();
                    return (ArrayList<Province>) GsonUtils.fromJsonString(json, type);
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    // "不限" (no restriction) entries are prepended at every level
                    BaseAreaModel anyDistrict = new BaseAreaModel();
                    anyDistrict.name = "不限";

                    // A single sentinel city object, holding only the sentinel district, is shared
                    // by every province's city list.
                    Province.City anyCity = new Province.City();
                    anyCity.name = "不限";
                    anyCity.districtList = new ArrayList<>(1);
                    anyCity.districtList.add(anyDistrict);

                    Province anyProvince = new Province();
                    anyProvince.name = "不限";
                    anyProvince.cityList = new ArrayList<>(1);
                    anyProvince.cityList.add(anyCity);

                    // Index 0 at province level is now the sentinel. Its id is never set here, and
                    // the listener treats an empty id as "no restriction".
                    list.add(0, anyProvince);
                    areaDialog = new PickerViewDialog<>(getContext(), "选择省市区");

                    // The picker takes parallel lists. cityList.get(i) holds the cities of
                    // list.get(i), and districtList.get(i).get(j) holds the districts of city j in
                    // province i.
                    ArrayList<ArrayList<Province.City>> cityList = new ArrayList<>(list.size());
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        List<Province.City> value = list.get(i).cityList;
                        // The sentinel is inserted into each province's own cityList, so
                        // province.cityList.get(option2) in the listener indexes the same rows the
                        // picker shows.
                        value.add(0, anyCity);
                        cityList.add((ArrayList<Province.City>) value);
                    }

                    ArrayList<ArrayList<ArrayList<BaseAreaModel>>> districtList = new ArrayList<>(list.size());
                    size = cityList.size();
                    for (int i = 0; i < size; i++) {
                        List<Province.City> value = cityList.get(i);
                        ArrayList<ArrayList<BaseAreaModel>> cityDistricts = new ArrayList<>(value.size());
                        for (Province.City city : value) {
                            if (city.districtList == null) {
                                city.districtList = new ArrayList<>(1);
                            }
                            // The sentinel district is prepended, so it is the first district row
                            // of each city; a city with no districts gets only the sentinel. The
                            // shared sentinel city already holds it.
                            if (city != anyCity) {
                                city.districtList.add(0, anyDistrict);
                            }
                            cityDistricts.add((ArrayList<BaseAreaModel>) city.districtList);
                        }
                        districtList.add(cityDistricts);
                    }

                    areaDialog.setPicker(list, cityList, districtList, true);
                    areaDialog.setCyclic(false);
                    // For example, options (0, x, y) select the sentinel province and clear all
                    // three names. Options (3, 0, 0) select list index 3, which is the third
                    // province from the asset, with the sentinel city and district. Only
                    // provinceName is set, and the label reads "<province>  不限  不限".
                    areaDialog.setOnOptionsSelectListener((options1, option2, options3) -> {
                        Province province = list.get(options1);
                        if (TextUtils.isEmpty(province.id)) {
                            provinceName = null;
                            cityName = null;
                            districtName = null;
                            tvAddress.setText("不限");
                            return;
                        }

                        provinceName = province.name;
                        Province.City city = province.cityList.get(option2);
                        if (TextUtils.isEmpty(city.id)) {
                            cityName = null;
                        } else {
                            cityName = city.name;
                        }

                        // districtList is the same list object that was handed to the picker, so
                        // options3 lines up with the shown rows.
                        BaseAreaModel district = city.districtList.get(options3);
                        if (TextUtils.isEmpty(district.id)) {
                            districtName = null;
                        } else {
                            districtName = district.name;
                        }

                        tvAddress.setText(String.format("%s  %s  %s", province.name, city.name, district.name));
                    });
                    areaDialog.show();
                }, e -> L.e(e, e.getMessage())));
                return;
            }
            areaDialog.show();
        }

        /**
         * Stays null until a non-empty position list has loaded.
         */
        public PickerViewDialog<String> positionDialog;

        public void choseTitle() {
            if (ViewUtils.isFastDoubleClick()) {
                return;
            }
            if (positionDialog == null) {
                final ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                params.put("action", "getPositionList");
                // An unsuccessful result, or one without positionList, maps to an empty list. In
                // that case no dialog is created, and the next click requests the list again.
                addDisposables(postApi.postRequest(params).map(result -> {
                    if (result.isSuccess()) {
                        JsonObject data = (JsonObject) result.data;
                        if (data.has("positionList")) {
                            Type listModelType = new TypeToken<ArrayList<BaseAreaModel>>() {
                            }.getType();
                            return (List<BaseAreaModel>) GsonUtils.fromJsonElement(data.get("positionList"), listModelType);
                        }
                    }
                    return Collections.<BaseAreaModel>emptyList();
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                    if (!ListUtils.isEmpty(list)) {
                        positionDialog = new PickerViewDialog<String>(getContext(), "选择职称");
                        positionDialog.setPicker((ArrayList) list);
                        positionDialog.setCyclic(false);
                        positionDialog.setOnOptionsSelectListener((position, options2, options3) -> {
                            // position indexes the list passed to setPicker. The id is stored as
                            // the view's tag, and onSearch reads it back as position_id.
                            BaseAreaModel model = list.get(position);
                            tvTitle.setText(model.name);
                            tvTitle.setTag(model.id);
                        });
                        positionDialog.show();
                    }
                }, e -> L.e(e, e.getMessage())));
                return;
            }
            positionDialog.show();
        }

        public void onSearch() {

            // The two labels are checked by their visible text. After choosing the "不限" area, the
            // label reads "不限", so this check passes even though no area name will be sent.
            if (TextUtils.isEmpty(mSearchView.getQuery())
                    && tvAddress.length() == 0
                    && tvTitle.length() == 0) {
                UIHelper.showToast("请输入搜索条件");
                return;
            }

            // The number is only a capacity hint. Up to five keys can be put below.
            final Bundle bundle = new Bundle(3);
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                bundle.putString("name", mSearchView.getQuery().toString());
            }
            if (provinceName != null) {
                bundle.putString("province_name", provinceName);
            }

            if (cityName != null) {
                bundle.putString("city_name", cityName);
            }

            if (districtName != null) {
                bundle.putString("district_name", districtName);
            }

            if (tvTitle.length() > 0) {
                // The tag is set together with the text by the position picker's listener.
                bundle.putString("position_id", (String) tvTitle.getTag());
            }

            final ArtistResultFragment fragment = new ArtistResultFragment();
            fragment.setArguments(bundle);
            // Every key put here has a matching lookup in the result fragment's setupViews, which
            // copies it under the same name.
            startFragment(fragment);
        }
    }
    public static class ArtistResultFragment extends BaseFragment implements OnItemClickListener {
        public SwipeRefreshLayout mSwipeRefreshLayout;
        public SuperRecyclerView mSuperRecyclerView;

        /**
         * The adapter lives in a field, so it outlives view recreation. setupViews builds it, the
         * base params and artistApi only while it is still null.
         */
        public RecyclerAdapter<ArtistResult.Artist > adapter;

        /**
         * All page requests share this map. loadArtists overwrites page and re-appends the common
         * params on every call.
         */
        public final ArrayMap<String, Object> params = new ArrayMap<>();

        public ArtistApi artistApi;

        @Override
        public void setupViews() {
            getBaseActivity().setTitle("搜索结果");
            if (adapter == null) {
                params.put("action", "getArtistList");
                params.put("page_size", 15);
                artistApi = MyRetrofit.get().createService(ArtistApi.class);
            }
            
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            final Context context = getContext();
            mSuperRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            mSuperRecyclerView.addItemDecoration(new DividerGridItemDecoration(context,
                    ContextCompat.getDrawable(context, R.drawable.divider_12dp)));


            if (adapter == null) {
                // The dimen fields are read at bind time, after the view binding has filled them
                // in.
                adapter = new RecyclerAdapter<ArtistResult.Artist>(context, R.layout.item_grid_artist) {
                    @Override
                    public void bindItem(RecyclerViewHolder holder, ArtistResult.Artist artist, int position) {
                        ((QMUILinearLayout) holder.itemView).setRadius(dimen_4dp);
                        if (artist.artistAvatar != null) {
                            GlideApp.with(ArtistResultFragment.this).load(artist.artistAvatar.miniUrl)
                                    .placeholder(R.mipmap.default_head_portrait)
                                    .error(R.mipmap.default_head_portrait)
                                    .override(dimen_56dp)
                                    .into(holder.getImageView(R.id.iv_artist));
                        }
                        holder.getText(R.id.tv_artist_name).setText(artist.name);
                        // An artNum of zero shows a "no works" text. Any other count is formatted
                        // into the label.
                        if (artist.artNum == 0) {
                            holder.getText(R.id.tv_art_num).setText("暂无作品");
                        } else {
                            holder.getText(R.id.tv_art_num).setText(String.format("作品数量%s", artist.artNum));
                        }
                    }
                };
                // Item taps go to onItemClick below.
                adapter.setOnItemClickListener(this);
            }

            mSuperRecyclerView.setAdapter(adapter);
            // Pull-to-refresh only stops the indicator
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                UIHelper.setRefreshing(mSwipeRefreshLayout, false);
            });
            // Both the reload and the load-more callbacks call loadArtists, which works out the
            // page from the current item count.
            mSuperRecyclerView.setOnReloadListener(this::loadArtists);
            mSuperRecyclerView.setOnLoadMoreListener(this::loadArtists);

            // Only the keys present in the arguments become request parameters. Absent keys stay
            // out of the request.
            final Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("name")) {
                    params.put("name", bundle.getString("name"));
                }
                if (bundle.containsKey("position_id")) {
                    params.put("position_id", bundle.getString("position_id"));
                }

                if (bundle.containsKey("province_name")) {
                    params.put("province_name", bundle.getString("province_name"));
                }
                if (bundle.containsKey("city_name")) {
                    params.put("city_name", bundle.getString("city_name"));
                }
                if (bundle.containsKey("district_name")) {
                    params.put("district_name", bundle.getString("district_name"));
                }
            }
            // With an empty adapter, this first call requests page 1 and shows the refresh
            // indicator.
            loadArtists();
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_super_recycler;
        }

        /**
         * Filled with pixel sizes by the view binding's constructor. The adapter uses them for the
         * avatar size and the item corner radius.
         */
        public int dimen_56dp;
        public int dimen_4dp;

        public final void loadArtists() {
            if (adapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // The common params are appended before page is written, on each call.
            ApiFactory.appendCommonParams(params);
            // 15 items per page, pages start at 1
            params.put("page", adapter.getItemCount() / 15 + 1);
            addDisposables(artistApi.getArtists(params).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (result.data != null && !ListUtils.isEmpty(result.data.artists)) {
                            adapter.addAll(result.data.artists);
                            // When the returned page equals totalPage, the footer shows "no more".
                            // Otherwise it goes back to its load-more state.
                            if (result.data.page == result.data.totalPage) {
                                mSuperRecyclerView.showNoMore();
                            } else {
                                mSuperRecyclerView.loadMoreComplete();
                            }
                        } else if (adapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.showNoMore();
                        }
                    }, e -> {
                        // Errors are shown on screen only when nothing has loaded; an error while
                        // loading more pages resets the footer, so scrolling retries.
                        if (adapter.isEmpty()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSuperRecyclerView.showError();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                        L.e(e, e.getMessage());
                    }));
        }

        @Override
        public void onItemClick(View view, int position) {
            final Bundle bundle = new Bundle(1);
            // position indexes the adapter's current items, and the shop id travels to
            // ShopActivity under "shop_id".
            bundle.putString("shop_id", adapter.getItem(position).shopId);
            startActivity(ShopActivity.class, bundle);
        }

        @Override
        public void onDestroyView() {
            // This empties the adapter that outlives the view, so the next setupViews starts again
            // from page 1.
            adapter.clear();
            super.onDestroyView();
        }
    }
}
