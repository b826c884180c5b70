/*
 * Connects a PublishArtActivity to the views of its layout. The constructor looks up each required
 * view by id and stores it in the activity's fields. It then attaches click handlers that forward
 * to the activity: the publish button goes to onPublish, and six layout rows go to one shared
 * onClickListener(View) that receives the clicked view. The button and rows are also kept in this
 * object's own fields so that unbind can later detach their listeners and set every bound activity
 * field back to null; unbind may run only once.
 */
package com.shop.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaButton;
import com.shop.R;

/**
 * Works as an Unbinder: it holds the target from construction until unbind, and a null target
 * field is what marks the bindings as cleared.
 */
public class PublishArtActivity_ViewBinding implements Unbinder {
    public PublishArtActivity target;
    /**
     * Each of these holds a view that got a click listener, kept so unbind can remove that
     * listener again.
     */
    public View publishView;
    public View selectImageView;
    public View productYearView;
    public View artIntroView;
    public View artTagView;
    public View artShareView;
    public View timeLimitView;

    /**
     * Must run on the UI thread because it reads and changes views. Any id missing from source
     * makes the Utils lookup throw, and the quoted description names the field or method that
     * needed it.
     */
    @UiThread
    public PublishArtActivity_ViewBinding(PublishArtActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType both finds the view and casts it to the given class, so a layout
        // element of the wrong widget type fails here rather than later inside the activity.
        target.ivArt = Utils.findRequiredViewAsType(source, R.id.iv_art, "field 'ivArt'", AppCompatImageView.class);
        target.etArtName = Utils.findRequiredViewAsType(source, R.id.et_art_name, "field 'etArtName'", AppCompatEditText.class);
        target.etArtHeight = Utils.findRequiredViewAsType(source, R.id.et_art_height, "field 'etArtHeight'", AppCompatEditText.class);
        target.etArtWidth = Utils.findRequiredViewAsType(source, R.id.et_art_width, "field 'etArtWidth'", AppCompatEditText.class);
        target.tvArtYear = Utils.findRequiredViewAsType(source, R.id.tv_art_year, "field 'tvArtYear'", AppCompatTextView.class);
        target.tvArtIntro = Utils.findRequiredViewAsType(source, R.id.tv_art_intro, "field 'tvArtIntro'", AppCompatTextView.class);
        target.etArtMaterial = Utils.findRequiredViewAsType(source, R.id.et_art_material, "field 'etArtMaterial'", AppCompatEditText.class);
        target.tvArtTag = Utils.findRequiredViewAsType(source, R.id.tv_art_tag, "field 'tvArtTag'", AppCompatTextView.class);
        target.tvArtShare = Utils.findRequiredViewAsType(source, R.id.tv_art_share, "field 'tvArtShare'", AppCompatTextView.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_auction, "field 'radioGroup'", RadioGroup.class);
        target.rbAuction = Utils.findRequiredViewAsType(source, R.id.rb_auction, "field 'rbAuction'", AppCompatRadioButton.class);
        target.rbOncePrice = Utils.findRequiredViewAsType(source, R.id.rb_once_price, "field 'rbOncePrice'", AppCompatRadioButton.class);
        target.rbDiscussPrice = Utils.findRequiredViewAsType(source, R.id.rb_discuss_price, "field 'rbDiscussPrice'", AppCompatRadioButton.class);
        target.rbOnlyLook = Utils.findRequiredViewAsType(source, R.id.rb_only_look, "field 'rbOnlyLook'", AppCompatRadioButton.class);
        // These two layouts, and layout_price below, are stored as plain View, so no cast is done
        // and any widget type is accepted.
        target.layout_state_info = Utils.findRequiredView(source, R.id.layout_state_info, "field 'layout_state_info'");
        target.layout_auction_info = Utils.findRequiredView(source, R.id.layout_auction_info, "field 'layout_auction_info'");
        target.tvTimeLimit = Utils.findRequiredViewAsType(source, R.id.tv_time_limit, "field 'tvTimeLimit'", AppCompatTextView.class);
        target.etStartPrice = Utils.findRequiredViewAsType(source, R.id.et_start_price, "field 'etStartPrice'", AppCompatEditText.class);
        target.etRisePrice = Utils.findRequiredViewAsType(source, R.id.et_rise_price, "field 'etRisePrice'", AppCompatEditText.class);
        target.etMarketPrice = Utils.findRequiredViewAsType(source, R.id.et_market_price, "field 'etMarketPrice'", AppCompatEditText.class);
        target.etDepositCash = Utils.findRequiredViewAsType(source, R.id.et_deposit_cash, "field 'etDepositCash'", AppCompatEditText.class);
        target.layout_price = Utils.findRequiredView(source, R.id.layout_price, "field 'layout_price'");
        target.tvPriceLabel = Utils.findRequiredViewAsType(source, R.id.tv_price_label, "field 'tvPriceLabel'", AppCompatTextView.class);
        target.etArtPrice = Utils.findRequiredViewAsType(source, R.id.et_art_price, "field 'etArtPrice'", AppCompatEditText.class);
        // The publish button is looked up once as a plain View for the click listener, then cast
        // separately for the typed field, so both refer to the same view object.
        View view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btnPublish' and method 'onPublish'");
        target.btnPublish = Utils.castView(view, R.id.btn_publish, "field 'btnPublish'", QMUIAlphaButton.class);
        this.publishView = view;
        // DebouncingOnClickListener drops a click that follows right after another, so a quick
        // double tap does not call onPublish twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPublish();
            }
        });
        // The local view variable is reused for each row, so each row is copied into its own field
        // first, before the next lookup overwrites the local.
        view = Utils.findRequiredView(source, R.id.layout_select_image, "method 'onClickListener'");
        this.selectImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six rows call the same handler and pass the clicked view, so the activity
                // can tell them apart only by the view it receives.
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_product_year, "method 'onClickListener'");
        this.productYearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_art_intro, "method 'onClickListener'");
        this.artIntroView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_art_tag, "method 'onClickListener'");
        this.artTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_art_share, "method 'onClickListener'");
        this.artShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_time_limit, "method 'onClickListener'");
        this.timeLimitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PublishArtActivity target = this.target;
        // A second call reaches here with target already null and fails with IllegalStateException
        // instead of clearing views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivArt = null;
        target.etArtName = null;
        target.etArtHeight = null;
        target.etArtWidth = null;
        target.tvArtYear = null;
        target.tvArtIntro = null;
        target.etArtMaterial = null;
        target.tvArtTag = null;
        target.tvArtShare = null;
        target.radioGroup = null;
        target.rbAuction = null;
        target.rbOncePrice = null;
        target.rbDiscussPrice = null;
        target.rbOnlyLook = null;
        target.layout_state_info = null;
        target.layout_auction_info = null;
        target.tvTimeLimit = null;
        target.etStartPrice = null;
        target.etRisePrice = null;
        target.etMarketPrice = null;
        target.etDepositCash = null;
        target.layout_price = null;
        target.tvPriceLabel = null;
        target.etArtPrice = null;
        target.btnPublish = null;

        // The anonymous listeners capture target, so each one is removed; otherwise the views
        // would keep a path back to the activity after unbinding.
        publishView.setOnClickListener(null);
        publishView = null;
        selectImageView.setOnClickListener(null);
        selectImageView = null;
        productYearView.setOnClickListener(null);
        productYearView = null;
        artIntroView.setOnClickListener(null);
        artIntroView = null;
        artTagView.setOnClickListener(null);
        artTagView = null;
        artShareView.setOnClickListener(null);
        artShareView = null;
        timeLimitView.setOnClickListener(null);
        timeLimitView = null;
    }
}
