/*
 * Wires ChoseArtFragment to its layout. The constructor stores the recycler view in the fragment's
 * field and attaches click listeners that call onCancel and onConfirm. It keeps both button views
 * so unbind can detach those listeners. unbind may run once: it drops the fragment reference, the
 * recycler field and both listeners, and a second call throws.
 */
package com.lorratec.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorratec.R;

import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ChoseArtActivity$ChoseArtFragment_ViewBinding implements Unbinder {
  public ChoseArtActivity.ChoseArtFragment target;

  public View cancelButton;

  public View confirmButton;

  @UiThread
  public ChoseArtActivity$ChoseArtFragment_ViewBinding(
      final ChoseArtActivity.ChoseArtFragment target, View source) {
    this.target = target;

    View view;
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel_chose, "method 'onCancel'");
    cancelButton = view;
    // The debouncing listener ignores further clicks until the first has been handled, so a quick
    // double tap calls the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onConfirm'");
    confirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoseArtActivity.ChoseArtFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSuperRecyclerView = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
