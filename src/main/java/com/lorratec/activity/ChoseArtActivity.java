/*
 * Lets the user filter artworks and then shows the matching list. The activity places
 * ChoseArtFragment in its container. That fragment fetches a tag list and arranges it into
 * category, sub category and material tiers. It stacks those tiers, four price choices and four
 * size inputs as sections of one recycler view. Confirm packs the choices into arguments for
 * ArtResultFragment, which turns them into request parameters, loads results ten per page and runs
 * one shared timer that refreshes auction countdowns. Both fragments keep their adapters and state
 * in fields across view rebuilds, so setupViews creates them only on the first pass.
 */
package com.lorratec.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.api.GoodsApi;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.shop.api.PostApi;
import com.shop.model.ArtModel;
import com.shop.model.TagModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.activity.BaseFragmentActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerDelegateAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.fragment.BaseFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * Hosts the two fragments in R.id.main_container; initData is empty because each fragment loads
 * its own data from setupViews.
 */
public class ChoseArtActivity extends BaseFragmentActivity {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the filter fragment. After a restore the fragment manager brings
        // back the earlier one, so adding it here too would stack a second copy.
        if (savedInstanceState == null) {
            ChoseArtFragment fragment = new ChoseArtFragment();
            getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), fragment, ChoseArtFragment.class.getSimpleName()).addToBackStack(ChoseArtFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.main_container;
    }

    /**
     * Filter form. The selection positions and the four option adapters outlive the fragment's
     * view, while the delegate adapter, section titles and size inputs are rebuilt on each
     * setupViews and showTags pass.
     */
    public static class ChoseArtFragment extends BaseFragment {

        public SuperRecyclerView mSuperRecyclerView;

        public RecyclerDelegateAdapter<TagModel> categoryAdapter;
        public RecyclerDelegateAdapter<TagModel> subCategoryAdapter;
        public RecyclerDelegateAdapter<TagModel> materialAdapter;
        public RecyclerDelegateAdapter<String> priceAdapter;

        /**
         * Index of the chosen item in the matching adapter, or -1 for none. bindItem compares it
         * with each row to pick the red or gray background, and onConfirm reads it to fill the
         * arguments.
         */
        public int categoryPosition = -1;
        public int subCategoryPosition = -1;
        public int materialPosition = -1;
        public int pricePosition = -1;

        // Section titles of the current view. The click listeners kept with the adapters show and
        // hide these, so a rebuilt view's titles follow them.
        public AppCompatTextView categoryText;
        public AppCompatTextView materialText;

        /**
         * Size bounds, reassigned from the freshly inflated size section on every showTags call;
         * onConfirm sends only the ones holding text.
         */
        public AppCompatEditText heightMinInput;
        public AppCompatEditText heightMaxInput;
        public AppCompatEditText widthMinInput;
        public AppCompatEditText widthMaxInput;

        /**
         * Holds every section of the recycler view. It is created in setupViews and emptied and
         * dropped in onDestroyView, so the next view must add all its sections again.
         */
        public DelegateAdapter delegateAdapter;
        /**
         * Created only on the first setupViews, before the first loadTags; the reload listener set
         * there calls loadTags with this same instance.
         */
        public PostApi postApi;

        /**
         * Finishes the activity itself rather than popping the fragment.
         */
        public void onCancel() {
            getBaseActivity().finish();
        }

        /**
         * Refuses to search when no tag or price is chosen and all four size inputs are empty,
         * showing a toast instead. Otherwise only the conditions that are set go into the
         * arguments. For example, category 0, sub category 2 and price 1 with empty inputs yield
         * tags set to the id of sub category 2, price set to "4999", and no size keys.
         */
        public void onConfirm() {
            if (-1 == categoryPosition && subCategoryPosition == -1 && materialPosition == -1 && pricePosition == -1 && heightMinInput.length() == 0 && heightMaxInput.length() == 0
                    && widthMinInput.length() == 0 && widthMaxInput.length() == 0) {
                UIHelper.updateToast("请选择筛选条件");
                return;
            }

            Bundle bundle = new Bundle();
            // The most specific selected tag wins
            if (materialPosition >= 0) {
                bundle.putString("tags", materialAdapter.getItem(materialPosition).id);
            } else if (subCategoryPosition >= 0) {
                bundle.putString("tags", subCategoryAdapter.getItem(subCategoryPosition).id);
            } else if (categoryPosition >= 0) {
                bundle.putString("tags", categoryAdapter.getItem(categoryPosition).id);
            }
            if (pricePosition >= 0) {
                bundle.putString("price", priceAdapter.getItem(pricePosition));
            }
            // Height bounds go under the cd_ keys and width bounds under the kd_ keys;
            // ArtResultFragment copies exactly these keys into its request.
            if (heightMinInput.length() > 0) {
                bundle.putString("cd_min", ViewUtils.getText(heightMinInput));
            }
            if (heightMaxInput.length() > 0) {
                bundle.putString("cd_max", ViewUtils.getText(heightMaxInput));
            }
            if (widthMinInput.length() > 0) {
                bundle.putString("kd_min", ViewUtils.getText(widthMinInput));
            }
            if (widthMaxInput.length() > 0) {
                bundle.putString("kd_max", ViewUtils.getText(widthMaxInput));
            }
            ArtResultFragment fragment = new ArtResultFragment();
            fragment.setArguments(bundle);
            startFragment(fragment);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fm_chose_art;
        }

        /**
         * clear removes every section adapter from the delegate adapter. The tag and price
         * adapters stay in their fields, so showTags can add the same adapters, with their data
         * and selections, to the next view.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            delegateAdapter.clear();
            delegateAdapter = null;
        }

        /**
         * Builds a fresh VirtualLayoutManager and delegate adapter for this view. Load more is
         * switched off, and the reload listener retries loadTags from the error state.
         */
        @Override
        public void setupViews() {
            getBaseActivity().setTitle(R.string.chose_art);

            Context context = getContext();

            VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(context);
            delegateAdapter = new DelegateAdapter(virtualLayoutManager);

            mSuperRecyclerView.setLayoutManager(virtualLayoutManager);
            mSuperRecyclerView.setAdapter(delegateAdapter);
            mSuperRecyclerView.setLoadMoreEnabled(false);
            mSuperRecyclerView.setOnReloadListener(this::loadTags);

            // Adapters survive the view, so the tags are only fetched once
            if (categoryAdapter == null) {
                postApi = MyRetrofit.get().createService(PostApi.class);
                loadTags();
            } else {
                showTags(null);
            }
        }

        /**
         * Fetches the tags and builds the category tree inside map, so the subscriber only sees
         * the finished list. A failed result or a response without tagList maps to an empty list
         * and shows the empty state. An exception, including one thrown when a tier object is
         * absent, reaches the error handler, which shows the error state and logs it.
         */
        public final void loadTags() {
            ArrayMap<String, Object> params = ApiFactory.createCommonParams();
            params.put("action", "searchTag");
            addDisposables(postApi.postRequest(params).map(result -> {
                List<TagModel> tagModels = Collections.emptyList();

                if (result.isSuccess() && result.data instanceof JsonObject && ((JsonObject) result.data).has("tagList")) {
                    JsonObject data = (JsonObject) result.data;
                    JsonObject tagList = data.getAsJsonObject("tagList");

                    final Type tagListType = new TypeToken<ArrayList<TagModel>>() {
                    }.getType();

                    List<TagModel> categoryTags = GsonUtils.fromJsonElement(tagList.getAsJsonObject("lxTagList").get("value"), tagListType);
                    List<TagModel> subCategoryTags = GsonUtils.fromJsonElement(tagList.getAsJsonObject("lbTagList").get("value"), tagListType);
                    List<TagModel> materialList = GsonUtils.fromJsonElement(tagList.getAsJsonObject("tcTagList").get("value"), tagListType);

                    // Build the tree: category -> sub category -> material
                    for (TagModel tagModel : subCategoryTags) {
                        // Each sub category takes as children every material whose pid equals its
                        // id. For example, sub category "5" collects all materials with pid "5". A
                        // material that matches no sub category appears nowhere.
                        ArrayList<TagModel> tags = new ArrayList<>();
                        for (TagModel item : materialList) {
                            if (TextUtils.equals(tagModel.id, item.pid)) {
                                tags.add(item);
                            }
                        }
                        tagModel.children = tags;
                    }

                    // A copy of the category list becomes the result, but it holds the same
                    // category objects, which gain their children below.
                    tagModels = new ArrayList<>(categoryTags);

                    // The same matching one level up: categories collect the sub categories, which
                    // already carry their materials, so the returned list holds the whole
                    // three-tier tree.
                    for (TagModel tagModel : tagModels) {
                        ArrayList<TagModel> tags = new ArrayList<>();
                        for (TagModel item : subCategoryTags) {
                            if (TextUtils.equals(tagModel.id, item.pid)) {
                                tags.add(item);
                            }
                        }
                        tagModel.children = tags;
                    }
                }
                return tagModels;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(tagModels -> {
                // An empty list, whether from a failed result or from no categories, shows the
                // empty state instead of the form.
                if (ListUtils.isEmpty(tagModels)) {
                    mSuperRecyclerView.showEmpty();
                } else {
                    showTags(tagModels);
                }
            }, throwable -> {
                mSuperRecyclerView.showError();
                L.e(throwable, throwable.getMessage());
            }));
        }

        /**
         * Adds sections to the delegate adapter in a fixed order that sets their order on screen:
         * type title, categories, category title, sub categories, material title, materials, price
         * title, prices, then the size inputs. All titles share one 50dp full-width layout. Each
         * grid has four columns with 16dp horizontal and 12dp vertical gaps and auto expand off,
         * so a short last row keeps its cell width.
         */
        public final void showTags(List<TagModel> tagModels) {
            Context context = getContext();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(50));
            int itemMargins = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
            int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
            GridLayoutHelper gridLayoutHelper;

            AppCompatTextView text = new AppCompatTextView(context);
            text.setLayoutParams(layoutParams);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(Color.BLACK);
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            text.setText("类型");
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(text));

            // A helper reaches an adapter only through the adapter's constructor, so it goes
            // unused when that section's adapter already exists.
            gridLayoutHelper = new GridLayoutHelper(4);
            gridLayoutHelper.setHGap(itemMargins);
            gridLayoutHelper.setVGap(padding);
            gridLayoutHelper.setAutoExpand(false);

            // The "类别" title is hidden until a category with children is clicked, so the click
            // listener needs it before it is added to the layout. A rebuilt view shows it when sub
            // categories are already listed.
            categoryText = new AppCompatTextView(context);
            categoryText.setVisibility(subCategoryAdapter == null || subCategoryAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

            if (null == categoryAdapter) {
                // Only the category adapter is given the fetched list; the sub category and
                // material adapters start empty and are filled by click listeners.
                categoryAdapter = new RecyclerDelegateAdapter<TagModel>(context, gridLayoutHelper, R.layout.item_chose, tagModels) {

                    @Override
                    public void bindItem(RecyclerViewHolder recyclerViewHolder, TagModel tagModel, int position) {
                        AppCompatTextView textView = (AppCompatTextView) recyclerViewHolder.itemView;
                        textView.setText(tagModel.name);
                        textView.setBackgroundResource(position == categoryPosition ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
                    }
                };

                categoryAdapter.setOnItemClickListener((view, position) -> {
                    // Tapping the chosen item again does nothing, so a choice can be changed but
                    // not cleared by tapping.
                    if (categoryPosition != position) {
                        categoryPosition = position;
                        // Rebinding every row moves the red background from the old choice to the
                        // new one; the other three click listeners do the same.
                        categoryAdapter.notifyDataSetChanged();

                        TagModel tagModel = categoryAdapter.getItem(position);
                        List<TagModel> children = tagModel.children;
                        // A category without children leaves the previous sub category list and
                        // selection in place. Only a category with children resets the sub
                        // category position to -1 and replaces the list, and drops the material
                        // list and choice of the old sub category.
                        if (!ListUtils.isEmpty(children)) {
                            categoryText.setVisibility(View.VISIBLE);
                            subCategoryPosition = -1;
                            subCategoryAdapter.clear();
                            subCategoryAdapter.addAll(children);
                            materialText.setVisibility(View.GONE);
                            materialPosition = -1;
                            materialAdapter.clear();
                        }
                    }
                });
            }
            delegateAdapter.addAdapter(categoryAdapter);

            categoryText.setLayoutParams(layoutParams);
            categoryText.setGravity(Gravity.CENTER_VERTICAL);
            categoryText.setTextColor(Color.BLACK);
            categoryText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            categoryText.setText("类别");
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(categoryText));

            gridLayoutHelper = new GridLayoutHelper(4);
            gridLayoutHelper.setHGap(itemMargins);
            gridLayoutHelper.setVGap(padding);
            gridLayoutHelper.setAutoExpand(false);

            // Hidden like categoryText while no materials are listed, and shown from the sub
            // category click listener.
            materialText = new AppCompatTextView(context);
            materialText.setVisibility(materialAdapter == null || materialAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

            if (null == subCategoryAdapter) {
                subCategoryAdapter = new RecyclerDelegateAdapter<TagModel>(context, gridLayoutHelper, R.layout.item_chose) {

                    @Override
                    public void bindItem(RecyclerViewHolder recyclerViewHolder, TagModel tagModel, int position) {
                        AppCompatTextView textView = (AppCompatTextView) recyclerViewHolder.itemView;
                        textView.setText(tagModel.name);
                        textView.setBackgroundResource(position == subCategoryPosition ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
                    }
                };

                subCategoryAdapter.setOnItemClickListener((view, position) -> {
                    if (subCategoryPosition != position) {
                        subCategoryPosition = position;
                        subCategoryAdapter.notifyDataSetChanged();

                        TagModel tagModel = subCategoryAdapter.getItem(position);
                        List<TagModel> children = tagModel.children;
                        // Unlike the category listener, a sub category without children still
                        // clears the material list and hides its title, while one with children
                        // replaces the list. Either way the material choice resets to -1, so a
                        // material index never points into another sub category's list.
                        if (ListUtils.isEmpty(children)) {
                            materialText.setVisibility(View.GONE);
                            materialPosition = -1;
                            materialAdapter.clear();
                        } else {
                            materialText.setVisibility(View.VISIBLE);
                            materialPosition = -1;
                            materialAdapter.clear();
                            materialAdapter.addAll(children);
                        }
                    }
                });
            }
            delegateAdapter.addAdapter(subCategoryAdapter);

            materialText.setLayoutParams(layoutParams);
            materialText.setGravity(Gravity.CENTER_VERTICAL);
            materialText.setTextColor(Color.BLACK);
            materialText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            materialText.setText("题材");
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(materialText));

            gridLayoutHelper = new GridLayoutHelper(4);
            gridLayoutHelper.setHGap(itemMargins);
            gridLayoutHelper.setVGap(padding);
            gridLayoutHelper.setAutoExpand(false);

            if (null == materialAdapter) {
                materialAdapter = new RecyclerDelegateAdapter<TagModel>(context, gridLayoutHelper, R.layout.item_chose) {

                    @Override
                    public void bindItem(RecyclerViewHolder recyclerViewHolder, TagModel tagModel, int position) {
                        AppCompatTextView textView = (AppCompatTextView) recyclerViewHolder.itemView;
                        textView.setText(tagModel.name);
                        textView.setBackgroundResource(position == materialPosition ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
                    }
                };

                materialAdapter.setOnItemClickListener((view, position) -> {
                    if (materialPosition != position) {
                        materialPosition = position;
                        materialAdapter.notifyDataSetChanged();
                    }
                });
            }
            delegateAdapter.addAdapter(materialAdapter);

            text = new AppCompatTextView(context);
            text.setLayoutParams(layoutParams);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(Color.BLACK);
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            text.setText("价格");
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(text));

            gridLayoutHelper = new GridLayoutHelper(4);
            gridLayoutHelper.setHGap(itemMargins);
            gridLayoutHelper.setVGap(padding);
            gridLayoutHelper.setAutoExpand(false);

            if (null == priceAdapter) {
                // The four strings are sent as the price value exactly as written; bindItem adds
                // the suffix only on screen.
                priceAdapter = new RecyclerDelegateAdapter<String>(context, gridLayoutHelper, R.layout.item_chose, new String[]{"999", "4999", "9999", "10000"}) {

                    @Override
                    public void bindItem(RecyclerViewHolder recyclerViewHolder, String price, int position) {
                        AppCompatTextView textView = (AppCompatTextView) recyclerViewHolder.itemView;
                        textView.setText(price);
                        // The last price is a lower bound, the others are upper bounds
                        if (position == 3) {
                            textView.append("以上");
                        } else {
                            textView.append("以下");
                        }
                        textView.setBackgroundResource(position == pricePosition ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
                    }
                };

                priceAdapter.setOnItemClickListener((view, position) -> {
                    if (pricePosition != position) {
                        pricePosition = position;
                        priceAdapter.notifyDataSetChanged();
                    }
                });
            }
            delegateAdapter.addAdapter(priceAdapter);

            // Inflated without a parent, so its layout params are set by hand. The size inputs
            // live in this view and are reassigned below on each pass.
            View sizeLayout = LayoutInflater.from(context).inflate(R.layout.view_chose_size, null);
            sizeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(sizeLayout));

            heightMinInput = sizeLayout.findViewById(R.id.et_height_min);
            heightMaxInput = sizeLayout.findViewById(R.id.et_height_max);
            widthMinInput = sizeLayout.findViewById(R.id.et_width_min);
            widthMaxInput = sizeLayout.findViewById(R.id.et_width_max);

            // The confirm button is enabled here, after the size inputs that onConfirm reads have
            // been assigned.
            findViewById(R.id.btn_confirm).setEnabled(true);
        }
    }

    /**
     * Results list. params, the adapter, the holder map and the API survive view rebuilds. The
     * adapter is emptied in onDestroyView, so each new view loads again from page 1.
     */
    public static class ArtResultFragment extends BaseFragment implements OnItemClickListener {

        public SwipeRefreshLayout mSwipeRefreshLayout;

        public SuperRecyclerView mSuperRecyclerView;

        public GoodsApi goodsApi;
        public RecyclerAdapter<ArtModel> adapter;
        /**
         * Request parameters shared by every loadData call. The action and page size are set once,
         * the filter keys come from the arguments, and the page number is rewritten on every
         * request.
         */
        public ArrayMap<String, Object> params = new ArrayMap<>();
        /**
         * Maps an adapter position to the holder currently showing that auction row, so the timer
         * can update visible countdowns without rebinding.
         */
        public SparseArrayCompat<RecyclerViewHolder> viewHolders;
        /**
         * One timer for all auction rows; the first bound auction row with auction info starts it,
         * and onDestroyView cancels it.
         */
        public CountDownTimer countDownTimer;

        @Override
        public int getLayoutId() {
            return R.layout.layout_super_recycler;
        }

        /**
         * The holder map is cleared only when a timer exists, which is the only case in which
         * holders were put in it. Clearing the adapter empties the list, so the next setupViews
         * asks for page 1 again.
         */
        @Override
        public void onDestroyView() {
            if (null != countDownTimer) {
                countDownTimer.cancel();
                countDownTimer = null;
                viewHolders.clear();
            }
            adapter.clear();
            super.onDestroyView();
        }

        @Override
        public void setupViews() {
            getBaseActivity().setTitle("筛选结果");
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

            Context context = getContext();
            mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            // On the first view only, the adapter, holder map, fixed params and API are created;
            // later views reuse them.
            if (null == adapter) {
                int imageSize = getResources().getDimensionPixelOffset(R.dimen.dimen_36dp);
                adapter = new RecyclerAdapter<ArtModel>(context, R.layout.item_art_list) {
                    @Override
                    public void bindItem(RecyclerViewHolder viewHolder, ArtModel model, int position) {
                        // A recycled holder no longer shows the row it was registered for.
                        int stale = viewHolders.indexOfValue(viewHolder);
                        // For example, a holder registered under position 2 that now binds row 7
                        // is removed here. It is put under 7 again only if row 7 is an auction row
                        // with auction info.
                        if (stale >= 0) {
                            viewHolders.removeAt(stale);
                        }

                        ImageModel imgInfo = model.imgInfo;
                        if (imgInfo != null) {
                            ImageLoadFactory.loadImage(ArtResultFragment.this, imgInfo.maxUrl, viewHolder.getImageView(R.id.iv_goods));
                        }
                        if (model.artistAvatar != null) {
                            GlideApp.with(ArtResultFragment.this).load(model.artistAvatar.miniUrl).placeholder(R.mipmap.default_head_portrait).error(R.mipmap.default_head_portrait).override(imageSize).into(viewHolder.getImageView(R.id.iv_artist));
                        }
                        viewHolder.getText(R.id.tv_goods_name).setText(model.title);
                        viewHolder.getText(R.id.tv_goods_info).setText(String.format("%s/%s/%s", model.standard, model.material, model.productionYear));
                        viewHolder.getText(R.id.tv_scan_num).setText(model.loveNum);

                        TextView priceText = viewHolder.getText(R.id.tv_current_price);
                        TextView countDownText = viewHolder.getText(R.id.tv_count_down_time);
                        TextView auctionNumText = viewHolder.getText(R.id.tv_auction_num);

                        // Type 4 is an auction
                        if (4 == model.type) {
                            viewHolder.findView(R.id.tv_current_price_label).setVisibility(View.VISIBLE);
                            countDownText.setVisibility(View.VISIBLE);
                            auctionNumText.setVisibility(View.VISIBLE);

                            // Only auction rows that carry auction info are registered with the
                            // timer.
                            if (null != model.auctionInfo) {
                                priceText.setText(StringUtils.formatPriceText(model.auctionInfo.price));
                                // countTime is the text onTick last wrote into the model, so a row
                                // that scrolls back into view shows the current value at once.
                                countDownText.setText(model.auctionInfo.countTime);
                                auctionNumText.setText(model.auctionInfo.nums);

                                // Registers the holder under this position for onTick;
                                // startCountDown does nothing when the timer already exists.
                                viewHolders.put(position, viewHolder);
                                startCountDown();
                            }
                        } else {
                            viewHolder.findView(R.id.tv_current_price_label).setVisibility(View.GONE);
                            countDownText.setVisibility(View.GONE);
                            auctionNumText.setVisibility(View.GONE);

                            int type = model.type;
                            // Type 1 and every type other than 2 get fixed labels; only type 2
                            // shows a formatted price.
                            if (1 == type) {
                                priceText.setText("仅供欣赏");
                            } else if (2 == type) {
                                priceText.setText(StringUtils.formatPriceText(model.price));
                            } else {
                                priceText.setText("议价");
                            }
                        }
                    }
                };

                viewHolders = new SparseArrayCompat<>();

                params.put("action", "appHomeSearch");
                params.put("page_size", 10);
                goodsApi = MyRetrofit.get().createService(GoodsApi.class);
            }

            mSuperRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);

            // Pull to refresh only stops the spinner; it neither clears the list nor reloads.
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                UIHelper.setRefreshing(mSwipeRefreshLayout, false);
            });
            // Retry from the error state and scrolling to the end both call loadData, which picks
            // the page from the item count.
            mSuperRecyclerView.setOnReloadListener(this::loadData);
            mSuperRecyclerView.setOnLoadMoreListener(this::loadData);

            // Copies only the filter keys that onConfirm may set. Because params persists, later
            // views put the same values again.
            Bundle bundle = getArguments();
            if (null != bundle) {
                if (bundle.containsKey("tags")) {
                    params.put("tags", bundle.getString("tags"));
                }
                if (bundle.containsKey("price")) {
                    params.put("price", bundle.getString("price"));
                }
                if (bundle.containsKey("cd_min")) {
                    params.put("cd_min", bundle.getString("cd_min"));
                }
                if (bundle.containsKey("cd_max")) {
                    params.put("cd_max", bundle.getString("cd_max"));
                }
                if (bundle.containsKey("kd_min")) {
                    params.put("kd_min", bundle.getString("kd_min"));
                }
                if (bundle.containsKey("kd_max")) {
                    params.put("kd_max", bundle.getString("kd_max"));
                }
            }
            loadData();
        }

        /**
         * Loads the next page and appends it. With 0 items loaded the request asks for page 1,
         * with 10 for page 2, with 20 for page 3. The spinner shows only while the list is empty.
         */
        public final void loadData() {
            if (adapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            ApiFactory.appendCommonParams(params);
            // Pages hold 10 items, so the next page follows from what is already loaded
            params.put("page", adapter.getItemCount() / 10 + 1);

            addDisposables(goodsApi.getShopArts(params).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                mSwipeRefreshLayout.setRefreshing(false);
                if (result.data != null && !ListUtils.isEmpty(result.data.artList)) {
                    adapter.addAll(result.data.artList);
                    // When the page just loaded is the last one the server reports, the footer
                    // shows no more; otherwise it resets so the next scroll loads again.
                    if (result.data.page == result.data.totalPage) {
                        mSuperRecyclerView.showNoMore();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                } else {
                    // An empty page with items already shown ends load-more. Only an empty first
                    // result shows the empty state.
                    if (adapter.isEmpty()) {
                        mSuperRecyclerView.showEmpty();
                    } else {
                        mSuperRecyclerView.showNoMore();
                    }
                }
            }, throwable -> {
                // Errors on later pages only reset the footer, so scrolling retries. The items
                // already shown stay in place.
                if (adapter.isEmpty()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSuperRecyclerView.showError();
                } else {
                    mSuperRecyclerView.loadMoreComplete();
                }
                L.e(throwable, throwable.getMessage());
            }));
        }

        /**
         * Creates the shared timer once; later calls do nothing while it exists. onTick recomputes
         * every auction in the adapter, not just the visible rows, so rows bound later already
         * carry fresh text.
         */
        public final void startCountDown() {
            if (null == countDownTimer) {
                // Ticks every second for as long as the screen is shown, updating the auction countdowns
                countDownTimer = new CountDownTimer(System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int systemTimeSecond = (int) (System.currentTimeMillis() / 1000);
                        int itemCount = adapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            ArtModel artModel = adapter.getItem(i);
                            if (null != artModel.auctionInfo) {
                                // Seconds left are createTime plus timeLimit hours minus now, and
                                // unparsable fields count as 0. For example, createTime 1000 and
                                // timeLimit 2 end at 8200, so at 8000 there are 200 seconds left.
                                // At 1 second or less the text switches to the ended label.
                                int second = StringUtils.parseInt(artModel.auctionInfo.createTime, 0) + StringUtils.parseInt(artModel.auctionInfo.timeLimit, 0) * 3600 - systemTimeSecond;
                                if (second > 1) {
                                    artModel.auctionInfo.countTime = String.format("距离结束:%s", TimeUtils.formatDuration(second));
                                } else {
                                    artModel.auctionInfo.countTime = "已结束";
                                }

                                // Only a row registered by bindItem under this position gets its
                                // text set directly; other rows show the new text when they are
                                // next bound.
                                RecyclerViewHolder viewHolder = viewHolders.get(i);
                                if (viewHolder != null) {
                                    viewHolder.getText(R.id.tv_count_down_time).setText(artModel.auctionInfo.countTime);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        }

        /**
         * Auction items (type 4) open the auction route and all others open the detail route, each
         * passing the item id as art_id.
         */
        @Override
        public void onItemClick(View view, int position) {
            ArtModel model = adapter.getItem(position);
            if (4 == model.type) {
                ARouter.getInstance().build("/art/auction").withString("art_id", model.id).navigation();
            } else {
                ARouter.getInstance().build("/art/detail").withString("art_id", model.id).navigation();
            }
        }
    }
}
