/*
 * Lets the user pick tags from a three-level tree of types, categories and subjects, and returns
 * the choice to the caller. initData requests the tag lists from the server, links each subject
 * under its category and each category under its type by matching pid to id, and passes the types
 * to buildTagViews on the main thread. buildTagViews lays out three four-column grids under
 * titles. Choosing a type fills the category grid with its children, and choosing a category fills
 * the subject grid. The three selected-index fields are the state every click handler reads and
 * resets, and the top bar's confirm button turns them into joined ids and names set as the
 * activity result.
 */
package com.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.shop.R;
import com.shop.api.PostApi;
import com.shop.model.TagModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerDelegateAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;

public class SelectTagActivity extends BaseActivity {
    /**
     * Each adapter shows one level; categoryAdapter and subjectAdapter start empty and are
     * refilled from the children of the item picked one level up.
     */
    public RecyclerDelegateAdapter<TagModel> typeAdapter;
    public RecyclerDelegateAdapter<TagModel> categoryAdapter;
    public RecyclerDelegateAdapter<TagModel> subjectAdapter;
    /**
     * Positions into the matching adapter's current list, where -1 means nothing is picked. A
     * lower level's index is reset to -1 whenever its list is replaced, so a kept index always
     * refers to the list on screen.
     */
    public int selectedTypeIndex = -1;
    public int selectedCategoryIndex = -1;
    public int selectedSubjectIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.act_select_tag;
    }

    /**
     * Builds the whole screen from the type list and wires the confirm button; initData calls it
     * only with a non-empty list. Sections are added to the DelegateAdapter in display order: type
     * title, type grid, category title, category grid, subject title, subject grid.
     */
    public final void buildTagViews(List<TagModel> types) {
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        DelegateAdapter mDelegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        mRecyclerView.setAdapter(mDelegateAdapter);

        // One LayoutParams instance is shared by all three section titles, each 50dp high and as
        // wide as the list.
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(50));
        int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        AppCompatTextView title = new AppCompatTextView(this);
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setText("类型");
        mDelegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(title));

        // Four columns per row with fixed gaps. With auto expand off, a short last row keeps
        // four-column cell widths instead of stretching its items.
        GridLayoutHelper gridHelper = new GridLayoutHelper(4);
        gridHelper.setHGap(horizontalSpace);
        gridHelper.setVGap(verticalSpace);
        gridHelper.setAutoExpand(false);
        // The category title is created hidden and before typeAdapter because the type click
        // handler captures it to show or hide it.
        AppCompatTextView titleTwo = new AppCompatTextView(this);
        titleTwo.setVisibility(View.GONE);
        // The selected type gets the red background and all others gray; notifyDataSetChanged in
        // the click handler redraws every cell so the previous choice turns gray again.
        typeAdapter = new RecyclerDelegateAdapter<TagModel>(this, gridHelper, R.layout.item_chose, types) {
            @Override
            public void bindItem(RecyclerViewHolder holder, TagModel item, int position) {
                AppCompatTextView itemView = (AppCompatTextView) holder.itemView;
                itemView.setText(item.name);
                itemView.setBackgroundResource(position == selectedTypeIndex ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
            }
        };
        // Tapping the already chosen type does nothing. A type with no children clears the
        // category and subject lists and their selections, and hides the category title.
        typeAdapter.setOnItemClickListener((v, position) -> {
            if (selectedTypeIndex != position) {
                selectedTypeIndex = position;
                typeAdapter.notifyDataSetChanged();
                // categoryAdapter and subjectAdapter are assigned later in this method, but this
                // handler only runs on a tap after the method has returned, so both exist by then.
                TagModel model = typeAdapter.getItem(position);
                List<TagModel> children = model.children;
                if (!ListUtils.isEmpty(children)) {
                    titleTwo.setVisibility(View.VISIBLE);
                    selectedCategoryIndex = -1;
                    // The category index is reset before the list is replaced, so it never points
                    // into the new list at a stale position; the old category's subjects go too.
                    categoryAdapter.clear();
                    categoryAdapter.addAll(children);
                    selectedSubjectIndex = -1;
                    subjectAdapter.clear();
                } else {
                    titleTwo.setVisibility(View.GONE);
                    selectedCategoryIndex = -1;
                    categoryAdapter.clear();
                    selectedSubjectIndex = -1;
                    subjectAdapter.clear();
                }
            }
        });
        mDelegateAdapter.addAdapter(typeAdapter);

        titleTwo.setLayoutParams(titleParams);
        titleTwo.setGravity(Gravity.CENTER_VERTICAL);
        titleTwo.setTextColor(Color.BLACK);
        titleTwo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTwo.setText("类别");
        mDelegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(titleTwo));
        GridLayoutHelper gridHelper2 = new GridLayoutHelper(4);
        gridHelper2.setHGap(horizontalSpace);
        gridHelper2.setVGap(verticalSpace);
        gridHelper2.setAutoExpand(false);
        AppCompatTextView titleThree = new AppCompatTextView(this);
        titleThree.setVisibility(View.GONE);
        // Created without a list, so the category grid stays empty until a type with children is
        // tapped.
        categoryAdapter = new RecyclerDelegateAdapter<TagModel>(this, gridHelper2, R.layout.item_chose) {
            @Override
            public void bindItem(RecyclerViewHolder holder, TagModel item, int position) {
                AppCompatTextView itemView = (AppCompatTextView) holder.itemView;
                itemView.setText(item.name);
                itemView.setBackgroundResource(position == selectedCategoryIndex ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
            }
        };
        // Same rule as the type grid, one level down: a new category resets the subject choice and
        // either fills the subject list with its children or empties it and hides the subject
        // title when it has none.
        categoryAdapter.setOnItemClickListener((v, position) -> {
            if (selectedCategoryIndex != position) {
                selectedCategoryIndex = position;
                categoryAdapter.notifyDataSetChanged();
                List<TagModel> children = categoryAdapter.getItem(position).children;
                if (ListUtils.isEmpty(children)) {
                    titleThree.setVisibility(View.GONE);
                    selectedSubjectIndex = -1;
                    subjectAdapter.clear();
                } else {
                    titleThree.setVisibility(View.VISIBLE);
                    selectedSubjectIndex = -1;
                    subjectAdapter.clear();
                    subjectAdapter.addAll(children);
                }
            }
        });
        mDelegateAdapter.addAdapter(categoryAdapter);

        titleThree.setLayoutParams(titleParams);
        titleThree.setGravity(Gravity.CENTER_VERTICAL);
        titleThree.setTextColor(Color.BLACK);
        titleThree.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleThree.setText("题材");
        mDelegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(titleThree));
        GridLayoutHelper gridHelper3 = new GridLayoutHelper(4);
        gridHelper3.setHGap(horizontalSpace);
        gridHelper3.setVGap(verticalSpace);
        gridHelper3.setAutoExpand(false);
        // The subject adapter and its click handler are created only while the field is still
        // null; if the field is already set, the existing adapter is added again as it is.
        if (subjectAdapter == null) {
            subjectAdapter = new RecyclerDelegateAdapter<TagModel>(this, gridHelper3, R.layout.item_chose) {
                @Override
                public void bindItem(RecyclerViewHolder holder, TagModel item, int position) {
                    AppCompatTextView itemView = (AppCompatTextView) holder.itemView;
                    itemView.setText(item.name);
                    itemView.setBackgroundResource(position == selectedSubjectIndex ? R.drawable.bg_tag_red : R.drawable.bg_tag_gray);
                }
            };
            subjectAdapter.setOnItemClickListener((v, position) -> {
                if (selectedSubjectIndex != position) {
                    selectedSubjectIndex = position;
                    subjectAdapter.notifyDataSetChanged();
                }
            });
        }
        mDelegateAdapter.addAdapter(subjectAdapter);

        // The confirm button is added only when buildTagViews runs, that is after a non-empty tag
        // list has arrived.
        mTopBar.addRightTextButton(R.string.confirm, 105).setOnClickListener(v -> {
            // At least one level must be chosen, and a type alone is enough, since no level here
            // requires another.
            if (selectedTypeIndex == -1 && selectedSubjectIndex == -1 && selectedCategoryIndex == -1) {
                UIHelper.showToast("请选择标签");
                return;
            }

            // Ids are joined with commas and names with the enumeration comma, both in the order
            // type, subject, category, with a separator only before entries after the first. For
            // example, type {id 3, name A} and category {id 7, name B} with no subject give ids
            // 3,7 and names A、B.
            StringBuilder ids = new StringBuilder();
            StringBuilder tags = new StringBuilder();
            if (selectedTypeIndex != -1) {
                TagModel type = typeAdapter.getItem(selectedTypeIndex);
                ids.append(type.id);
                tags.append(type.name);
            }
            if (selectedSubjectIndex != -1) {
                if (ids.length() > 0) {
                    ids.append(",");
                    tags.append("、");
                }
                TagModel subject = subjectAdapter.getItem(selectedSubjectIndex);
                ids.append(subject.id);
                tags.append(subject.name);
            }
            if (selectedCategoryIndex != -1) {
                if (ids.length() > 0) {
                    ids.append(",");
                    tags.append("、");
                }
                TagModel category = categoryAdapter.getItem(selectedCategoryIndex);
                ids.append(category.id);
                tags.append(category.name);
            }
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus tag_ids and tag_names.
            Intent data = getIntent();
            data.putExtra("tag_ids", ids.toString());
            data.putExtra("tag_names", tags.toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    @Override
    public void initData() {
        // The map step runs before observeOn, so parsing and tree building happen on the thread
        // the request emits on, and only buildTagViews moves to the main thread.
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "searchTag");
        addDisposables(MyRetrofit.get().createService(PostApi.class).postRequest(params)
                .map(result -> {
                    // A failed result, or one without tagList, becomes an empty list. The
                    // subscriber ignores an empty list, so the screen then stays without grids and
                    // without a confirm button.
                    if (result.isSuccess()) {
                        JsonObject dataObj = (JsonObject) result.data;
                        if (dataObj.has("tagList")) {
                            dataObj = dataObj.getAsJsonObject("tagList");
                            Type type = new TypeToken<ArrayList<TagModel>>() {
                            }.getType();
                            // Each level is read from the value array of its own object under
                            // tagList. If one of the three objects is missing, the call on it
                            // throws and the error reaches the error handler.
                            List<TagModel> types = GsonUtils.fromJsonElement(dataObj.getAsJsonObject("lxTagList").get("value"), type);
                            List<TagModel> categories = GsonUtils.fromJsonElement(dataObj.getAsJsonObject("lbTagList").get("value"), type);
                            List<TagModel> subjects = GsonUtils.fromJsonElement(dataObj.getAsJsonObject("tcTagList").get("value"), type);
                            // Attach subjects to their categories, then categories to their types
                            for (TagModel pModel : categories) {
                                // Each parent gets a fresh children list, and a child joins every
                                // parent whose id equals its pid; TextUtils.equals also counts two
                                // nulls as equal. A subject whose pid matches no category is left
                                // out of the tree and never shown. The cost is categories times
                                // subjects comparisons.
                                pModel.children = new ArrayList<TagModel>();
                                for (TagModel cModel : subjects) {
                                    if (TextUtils.equals(pModel.id, cModel.pid))
                                        pModel.children.add(cModel);
                                }
                            }
                            // Categories are linked after their subjects, so each type receives
                            // categories that already carry their subject lists.
                            for (TagModel pModel : types) {
                                pModel.children = new ArrayList<TagModel>();
                                for (TagModel cModel : categories) {
                                    if (TextUtils.equals(pModel.id, cModel.pid))
                                        pModel.children.add(cModel);
                                }
                            }
                            return types;
                        }
                    }
                    return Collections.<TagModel>emptyList();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!ListUtils.isEmpty(result)) {
                        buildTagViews(result);
                    }
                }, throwable -> {
                    // Network or parsing failures show the mapped message in a toast and are
                    // logged, and no views are built.
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
                    L.error(throwable, throwable.getMessage());
                }));
    }
}
