/*
 * Shows a paged grid of artists that can be filtered by type tabs and by first letter, and opens
 * an artist's shop on tap. The fragment is the view side of ArtistContract: it pushes filters into
 * the presenter with setParam and calls loadArtists, then receives showTypes, showArtists, onError
 * and the loading callbacks back. The artist adapter, the letter adapters, letterIndex, typeIndex
 * and types are fields that outlive the view, so setupViews rebuilds the lists and tabs from them
 * when the view is recreated. Every filter change clears the adapter first, which makes getPage
 * start again at 1.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;
import com.lorratec.activity.SearchArtistActivity;
import com.lorratec.model.ArtistResult;
import com.lorratec.model.TypeModel;
import com.lorratec.presenter.ArtistContract;
import com.lorratec.presenter.ArtistPresenter;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.shop.activity.ShopActivity;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.AndroidUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.widget.MultiSwipeRefreshLayout;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ArtistFragment extends DelayLoadFragment implements ArtistContract.View, OnItemClickListener {


  public TabLayout tabs;
  public MultiSwipeRefreshLayout mSwipeRefreshLayout;
  public SuperRecyclerView mSuperRecyclerView;

  public RecyclerAdapter<String> letterAdapter;
  public RecyclerAdapter<String> letterAllAdapter;

  public ArtistContract.Presenter presenter;
  /**
   * Type list from the presenter; tab position i maps to types.get(i). It is kept so showTypes can
   * rebuild the tabs after the view is recreated.
   */
  public List<TypeModel> types;

  /**
   * Set from resources by the view binding, along with the two dimensions below.
   */
  public int colorBlack;
  public int colorRed;
  public int dimen_4dp;
  public int dimen_56dp;
  public RecyclerAdapter<ArtistResult.Artist> adapter;
  /**
   * Built on first use in showLetterDialog and reused afterwards.
   */
  public QMUIDialog letterDialog;

  @Override public int getLayoutId() {
    return R.layout.fm_artist;
  }

  @Override
  public void lazyLoad() {
    // lazyLoaded turns true only after showArtists receives a non-empty page, so an empty or
    // failed first load starts the presenter again on the next lazy load.
    if (!lazyLoaded)
      presenter.start();
  }

  /**
   * Selected tab position and selected letter position; -1 means none. letterIndex is shared by
   * the letter strip and the dialog grid, and each reads it as a position in its own array.
   */
  public int typeIndex = -1;
  public int letterIndex = -1;

  public final void setupLetterList() {
    Context context = getContext();
    RecyclerView recyclerView = findViewById(R.id.recycler_chose);
    // Eight letters per row.
    recyclerView.setLayoutManager(new GridLayoutManager(context, 8));
    recyclerView.addItemDecoration(new DividerGridItemDecoration(context));
    // Built once, so a recreated view reattaches the same adapter and keeps the highlighted
    // letter.
    if (letterAdapter == null) {
      letterAdapter = new RecyclerAdapter<String>(
          context, R.layout.item_grid_text,
          getResources().getStringArray(R.array.chose_letter)) {
        @Override public void bindItem(RecyclerViewHolder holder, String item, int position) {
          AppCompatTextView textView = (AppCompatTextView) holder.itemView;
          textView.setText(item);
          // The last cell is the entry that opens the full list, and it is never highlighted even
          // when letterIndex equals its position.
          if (position != getItemCount() - 1) {
            if (letterIndex == position) {
              textView.setTextColor(colorRed);
            } else {
              textView.setTextColor(colorBlack);
            }
          } else {
            textView.setTextColor(colorBlack);
          }
        }
      };
      letterAdapter.setOnItemClickListener((view, position) -> {
        int oldLetterIndex = letterIndex;
        // Tapping the already selected letter does nothing. The "more" entry always reaches
        // showLetterDialog, even when a pick in the full list left letterIndex at its position.
        if (oldLetterIndex != position || position == letterAdapter.getItemCount() - 1) {
          // the last entry opens the dialog with the full letter list
          if (position == letterAdapter.getItemCount() - 1) {
            showLetterDialog();
          } else {
            // The old and new cells are refreshed in both grids, so the red highlight moves
            // wherever letterIndex is drawn.
            letterIndex = position;
            letterAdapter.notifyItemChanged(oldLetterIndex);
            letterAdapter.notifyItemChanged(position);
            if (letterAllAdapter != null) {
              letterAllAdapter.notifyItemChanged(oldLetterIndex);
              letterAllAdapter.notifyItemChanged(position);
            }
            // Emptying the adapter makes getPage return 1, and re-enabling load-more lets paging
            // resume after an earlier showNoMore.
            adapter.clear();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            showLoading();
            presenter.setParam("first_letter", letterAdapter.getItem(position));
            presenter.loadArtists();
          }
        }
      });
    }
    recyclerView.setAdapter(letterAdapter);
  }

  public final void showLetterDialog() {
    // The dialog and its grid are built only once; later calls just show it again.
    if (letterDialog == null) {
      Context context = getContext();
      letterDialog = new QMUIDialog.CustomDialogBuilder(context)
          .setLayout(R.layout.recycler_view)
          .create();
      RecyclerView mRecyclerView = letterDialog.findViewById(R.id.mRecyclerView);
      mRecyclerView.setLayoutManager(new GridLayoutManager(context, 8));
      mRecyclerView.addItemDecoration(new DividerGridItemDecoration(context));
      letterAllAdapter = new RecyclerAdapter<String>(context, R.layout.item_grid_text,
          getResources().getStringArray(R.array.chose_letter_all)) {
        @Override public void bindItem(RecyclerViewHolder holder, String item, int position) {
          AppCompatTextView textView = (AppCompatTextView) holder.itemView;
          textView.setText(item);
          if (position != getItemCount() - 1) {
            if (letterIndex == position) {
              textView.setTextColor(colorRed);
            } else {
              textView.setTextColor(colorBlack);
            }
          } else {
            textView.setTextColor(colorBlack);
          }
        }
      };
      mRecyclerView.setAdapter(letterAllAdapter);
      letterAllAdapter.setOnItemClickListener((view, position) -> {
        int oldLetterIndex = letterIndex;
        // Choosing the entry that is already selected only dismisses the dialog.
        if (oldLetterIndex != position) {
          // the last entry clears the letter filter
          if (position == letterAllAdapter.getItemCount() - 1) {
            // Resets letterIndex to -1 so that no cell in either grid is highlighted.
            letterIndex = -1;
            presenter.setParam("first_letter", null);
          } else {
            letterIndex = position;
            presenter.setParam("first_letter", letterAllAdapter.getItem(letterIndex));
          }
          // The whole strip is redrawn because letterIndex now refers to a position in the longer
          // dialog list.
          letterAdapter.notifyDataSetChanged();
          letterAllAdapter.notifyItemChanged(oldLetterIndex);
          letterAllAdapter.notifyItemChanged(letterIndex);
          showLoading();
          adapter.clear();
          mSuperRecyclerView.setLoadMoreEnabled(true);
          presenter.loadArtists();
        }
        // Dismissed after every tap, including a tap on the current selection.
        letterDialog.dismiss();
      });
    }
    letterDialog.show();
  }

  @Override public void showLoading() {
    mSwipeRefreshLayout.setRefreshing(true);
  }

  @Override public int getPage() {
    // Pages hold 15 artists: 0 loaded gives page 1, 30 loaded gives page 3, and 31 loaded still
    // gives page 3.
    return adapter.getItemCount() / 15 + 1;
  }

  @Override public void onDestroyView() {
    // Detaches tabListener, a field that outlives the view, from the outgoing TabLayout; showTypes
    // adds it again to the new tabs.
    tabs.clearOnTabSelectedListeners();
    super.onDestroyView();
  }

  @Override public void setupViews() {
    QMUITopBarLayout mTopBarLayout = findViewById(R.id.mTopBar);
    mTopBarLayout.setTitle("艺术家");
    mTopBarLayout
        .addRightImageButton(R.mipmap.ic_search_white, 100)
        .setOnClickListener(v -> {
          startActivity(SearchArtistActivity.class);
        });

    setupLetterList();

    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    mSwipeRefreshLayout.setSwipeableChildren(R.id.mSuperRecyclerView);
    Context context = getContext();
    mSuperRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    mSuperRecyclerView.addItemDecoration(new DividerGridItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider_12dp)));

    // Created once per fragment, so loaded artists survive view recreation.
    if (adapter == null) {
      adapter = new RecyclerAdapter<ArtistResult.Artist>(context, R.layout.item_grid_artist) {
        @Override
        public void bindItem(RecyclerViewHolder holder, ArtistResult.Artist item, int position) {
          QMUILinearLayout qmuiLinearLayout = (QMUILinearLayout) holder.itemView;
          qmuiLinearLayout.setRadius(dimen_4dp);
          if (item.artistAvatar != null) {
            GlideApp.with(ArtistFragment.this)
                .load(item.artistAvatar.miniUrl)
                .placeholder(R.mipmap.default_head_portrait)
                .error(R.mipmap.default_head_portrait)
                .override(dimen_56dp)
                .into(holder.getImageView(R.id.iv_artist));
          } else {
            // a recycled cell drops the avatar of the artist it showed before
            GlideApp.with(ArtistFragment.this).load(R.mipmap.default_head_portrait).into(holder.getImageView(R.id.iv_artist));
          }
          holder.getText(R.id.tv_artist_name).setText(item.name);
          // An artist with no works shows a fixed label instead of a count.
          if (item.artNum == 0) {
            holder.getText(R.id.tv_art_num).setText("暂无作品");
          } else {
            holder.getText(R.id.tv_art_num).setText(String.format("作品数量%s", item.artNum));
          }
        }
      };
      adapter.setOnItemClickListener(this);
    }
    mSuperRecyclerView.setAdapter(adapter);

    // Pull-to-refresh drops the list and every filter: the letter highlight is cleared, the
    // presenter filters are cleared and the first tab is chosen.
    mSwipeRefreshLayout.setOnRefreshListener(() -> {
      adapter.clear();
      mSuperRecyclerView.loadMoreComplete();
      mSuperRecyclerView.setLoadMoreEnabled(true);
      int oldLetterIndex = letterIndex;
      letterIndex = -1;
      letterAdapter.notifyItemChanged(oldLetterIndex);
      presenter.clearFilters();
      // Selecting tab 0 fires tabListener, which sets position_id from types.get(0) and loads.
      // When tab 0 is already selected no event fires, so the load is started directly.
      if (tabs.getSelectedTabPosition() > 0) {
        TabLayout.Tab tabAt = tabs.getTabAt(0);
        if (tabAt != null)
          tabAt.select();
      } else {
        presenter.loadArtists();
      }

    });
    mSuperRecyclerView.setOnReloadListener(() -> presenter.loadArtists());
    mSuperRecyclerView.setOnLoadMoreListener(() -> presenter.loadArtists());
    // On first setup a presenter is created with this view. On a recreated view the existing
    // presenter is kept and the cached types rebuild the tabs.
    if (presenter == null)
      new ArtistPresenter(this);
    else
      showTypes(types);
  }

  /**
   * Every selection writes the tab's type id as position_id and restarts paging from an empty
   * list.
   */
  public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
    @Override public void onTabSelected(TabLayout.Tab tab) {
      typeIndex = tab.getPosition();
      TypeModel model = types.get(typeIndex);
      presenter.setParam("position_id", model.id);
      adapter.clear();
      mSuperRecyclerView.setLoadMoreEnabled(true);
      showLoading();
      presenter.loadArtists();
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override public void onTabReselected(TabLayout.Tab tab) {

    }
  };

  @Override public void showTypes(List<TypeModel> data) {
    if (!ListUtils.isEmpty(data)) {
      // A null or empty list leaves the current tabs and types untouched.
      tabs.removeAllTabs();
      for (TypeModel type : data) {
        tabs.addTab(tabs.newTab().setText(type.shortName));
      }
      // Restores the earlier tab after a rebuild. TabLayout already selects the first tab added to
      // an empty layout, so only positions above 0 need this.
      if (typeIndex > 0 && typeIndex < data.size()) {
        TabLayout.Tab tabAt = tabs.getTabAt(typeIndex);
        if (tabAt != null)
          tabAt.select();
      }

      // Added after the tabs are built and any selection is restored, so a rebuild fires no load.
      tabs.addOnTabSelectedListener(tabListener);

      this.types = data;
    }
  }

  @Override public void setPresenter(@NonNull ArtistContract.Presenter presenter) {
    AndroidUtils.checkNotNull(presenter, "presenter no be null");
    this.presenter = presenter;
  }

  @Override public void addSubscription(Disposable... disposables) {
    addDisposables(disposables);
  }

  @Override public void showArtists(ArtistResult result) {
    // A null or empty page shows the empty view only when nothing is loaded yet; otherwise it just
    // ends load-more.
    if (result == null || ListUtils.isEmpty(result.artists)) {
      if (adapter.isEmpty())
        mSuperRecyclerView.showEmpty();
      else
        mSuperRecyclerView.loadMoreComplete();
    } else {
      adapter.addAll(result.artists);
      // Reaching totalPage switches the list to its no-more state.
      if (result.page == result.totalPage)
        mSuperRecyclerView.showNoMore();
      else
        mSuperRecyclerView.loadMoreComplete();
      lazyLoaded = true;
    }
  }

  @Override public void onError(String msg) {
    // With nothing loaded the error view shows (its reload asks again); otherwise load-more ends.
    UIHelper.updateToast(msg);
    if (adapter.isEmpty())
      mSuperRecyclerView.showError();
    else
      mSuperRecyclerView.loadMoreComplete();
  }

  @Override public void onItemClick(View itemView, int position) {
    Bundle bundle = new Bundle(1);
    // Opens the shop of the tapped artist and passes its shopId.
    bundle.putString("shop_id", adapter.getItem(position).shopId);
    startActivity(ShopActivity.class, bundle);
  }

  @Override public void hideLoading() {
    mSwipeRefreshLayout.setRefreshing(false);
  }
}
