/*
 * Looks up the swipe-refresh layout and the recycler view in the result fragment's inflated view
 * and stores them in the fragment's public fields, along with two dimension values converted to
 * pixels. unbind clears the two view fields again. The constructor has to run before the fragment
 * touches those fields, and unbind can run only once per binding.
 */
package com.lorratec.activity;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorratec.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class SearchArtistActivity$ArtistResultFragment_ViewBinding implements Unbinder {
  public SearchArtistActivity.ArtistResultFragment target;

  @UiThread
  public SearchArtistActivity$ArtistResultFragment_ViewBinding(SearchArtistActivity.ArtistResultFragment target,
      View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);

    Resources res = source.getContext().getResources();
    // getDimensionPixelSize rounds each size to whole pixels. unbind leaves these two int fields
    // as they are.
    target.dimen_56dp = res.getDimensionPixelSize(R.dimen.dimen_56dp);
    target.dimen_4dp = res.getDimensionPixelSize(R.dimen.dimen_4dp);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchArtistActivity.ArtistResultFragment target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mSuperRecyclerView = null;
  }
}
