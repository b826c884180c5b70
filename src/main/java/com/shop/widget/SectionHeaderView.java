/*
 * Builds a fixed-height, white section header row in code: a bold black title on the left, a
 * chevron pinned to the end, and a small gray subtitle placed just before the chevron. The
 * three-argument constructor creates and lays out the children once. bindContent then only swaps
 * the texts and the chevron rotation, so one header can be rebound for any section.
 */
package com.shop.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.shop.R;

/**
 * 可折叠分区表头
 */
public class SectionHeaderView extends RelativeLayout {

    public AppCompatTextView  tvTitle;
    public AppCompatImageView arrowView;
    public AppCompatTextView  tvSubtitle;
    public int                itemHeight;

    public SectionHeaderView(Context context) {
        this(context, null);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 50dp in pixels for this context's density; it sets both the row height in onMeasure and
        // the arrow's square size.
        itemHeight = QMUIDisplayHelper.dp2px(context, 50);
        setBackgroundColor(Color.WHITE);
        LayoutParams tvTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleLp.leftMargin = QMUIDisplayHelper.dp2px(context, 16);
        tvTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTitle = new AppCompatTextView(context);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(tvTitle, tvTitleLp);

        // The arrow box is itemHeight on each side, so the chevron area is as tall as the row.
        LayoutParams arrowLp = new LayoutParams(itemHeight, itemHeight);
        arrowLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        arrowView = new AppCompatImageView(context);
        // The subtitle's START_OF rule finds the arrow by this id, so without it the subtitle
        // would lose its anchor.
        arrowView.setId(R.id.iv_arrow);
        arrowView.setImageDrawable(QMUIResHelper.getAttrDrawable(context, R.attr.qmui_common_list_item_chevron));
        // CENTER keeps the drawable at its own size in the middle of the square instead of
        // stretching it.
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        addView(arrowView, arrowLp);

        LayoutParams tvSubtitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvSubtitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Anchoring to the arrow's start edge keeps the subtitle beside the chevron; START_OF and
        // ALIGN_PARENT_END follow layout direction.
        tvSubtitleLp.addRule(RelativeLayout.START_OF, R.id.iv_arrow);
        tvSubtitle = new AppCompatTextView(context);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.main_gray));
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(tvSubtitle, tvSubtitleLp);
    }

    public void bindContent(String title, String subTitle, boolean isExpanded) {
        tvTitle.setText(title);
        tvSubtitle.setText(subTitle);
        // 0 degrees when expanded and 90 degrees clockwise when collapsed, set at once with no
        // animation.
        arrowView.setRotation(isExpanded ? 0 : 90);
    }

    public AppCompatImageView getArrowView() {
        return arrowView;
    }

    /**
     * Width passes through unchanged, but height is always EXACTLY itemHeight, overriding any
     * height the parent asks for.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 确保表头高度是固定的
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
    }
}
