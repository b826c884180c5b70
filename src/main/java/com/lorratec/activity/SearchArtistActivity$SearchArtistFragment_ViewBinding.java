/*
 * Connects the search form fragment to its layout. Three views are stored in the fragment's
 * fields, and three clickable views get debounced listeners that call choseArea, choseTitle and
 * onSearch on the fragment. The clickable views are also kept in this object's own fields so that
 * unbind can detach their listeners and drop every reference. The constructor has to run with the
 * inflated view before any handler can fire, and unbind is allowed only once.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

public class SearchArtistActivity$SearchArtistFragment_ViewBinding implements Unbinder {
  public SearchArtistActivity.SearchArtistFragment target;

  /**
   * These three view fields exist only so that unbind can reach the listeners. They are never
   * assigned to the fragment.
   */
  public View layoutAddressView;

  public View layoutTitleView;

  public View btnSearchView;

  @UiThread
  public SearchArtistActivity$SearchArtistFragment_ViewBinding(final SearchArtistActivity.SearchArtistFragment target,
      View source) {
    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", AppCompatTextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AppCompatTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'choseArea'");
    layoutAddressView = view;
    // The debouncing listener forwards each click to doClick. The fragment's handlers also run
    // their own fast-double-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseArea();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_title, "method 'choseTitle'");
    layoutTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseTitle();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onSearch'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchArtistActivity.SearchArtistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of nulling
    // fields twice.
    this.target = null;

    target.mSearchView = null;
    target.tvAddress = null;
    target.tvTitle = null;

    // Each listener is removed before its view reference is dropped, so the view no longer holds
    // an anonymous listener that refers to the fragment.
    layoutAddressView.setOnClickListener(null);
    layoutAddressView = null;
    layoutTitleView.setOnClickListener(null);
    layoutTitleView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
