/*
 * Holds the views of one cart row, found once by id when the holder is built so that each bind
 * reuses them without searching again.
 */
package com.lorratec.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorratec.R;
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter;

public class ShopCartViewHolder extends QMUIStickySectionAdapter.ViewHolder {
    public AppCompatImageView goodsImage;
    public AppCompatTextView goodsNameText;
    public AppCompatTextView goodsPriceText;
    public AppCompatTextView goodsDateText;
    public AppCompatCheckBox selectCheckBox;
    public AppCompatImageButton deleteButton;

    public ShopCartViewHolder(@NonNull View itemView) {
        // findViewById returns null for any id the view lacks, so these fields are filled only for
        // holders built from item_shop_cart, the only ones the adapter reads them on.
        super(itemView);
        goodsImage = itemView.findViewById(R.id.iv_goods);
        goodsNameText = itemView.findViewById(R.id.tv_goods_name);
        goodsPriceText = itemView.findViewById(R.id.tv_goods_price);
        goodsDateText = itemView.findViewById(R.id.tv_goods_date);
        selectCheckBox = itemView.findViewById(R.id.cb_selected);
        deleteButton = itemView.findViewById(R.id.iv_btn_delete);
    }
}
