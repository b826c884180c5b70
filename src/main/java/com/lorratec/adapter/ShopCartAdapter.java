/*
 * Shows a shopping cart as a sticky-section list in which each shop is a foldable header and each
 * cart entry is a row under it. SectionHeader and SectionItem wrap the model objects so the
 * section library can diff them by shop id and cart id. Header binds open the shop page on tap and
 * fold the section from the arrow. Item binds fill the row, keep the cart entry's isChecked in
 * step with its check box, and pass check and delete events to two listeners set from outside,
 * either of which may be left null.
 */
package com.lorratec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.lorratec.R;
import com.lorratec.model.ShopCart;
import com.qmuiteam.qmui.widget.section.QMUISection;
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter;
import com.shop.activity.ShopActivity;
import com.shop.widget.SectionHeaderView;

import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.StringUtils;

public class ShopCartAdapter extends QMUIStickySectionAdapter<ShopCartAdapter.SectionHeader, ShopCartAdapter.SectionItem, ShopCartViewHolder> {
    public Context mContext;
    public LayoutInflater inflater;
    /**
     * Both listeners are optional: each is checked for null before it is called, so leaving one
     * unset only drops its events.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public OnItemClickListener itemClickListener;

    public static class SectionHeader implements QMUISection.Model<SectionHeader> {
        public ShopCart shopCart;

        public SectionHeader(ShopCart shopCart) {
            this.shopCart = shopCart;
        }

        @Override
        public boolean isSameItem(SectionHeader other) {
            // Matches when both wrap the same ShopCart or their shopIds are equal;
            // TextUtils.equals also counts two null ids as equal.
            return (this.shopCart == other.shopCart) || TextUtils.equals(shopCart.shopId, other.shopCart.shopId);
        }

        @Override
        public boolean isSameContent(SectionHeader other) {
            // Content is always reported as equal, so only the identity test above decides what
            // the diff changes.
            return true;
        }

        @Override
        public SectionHeader cloneForDiff() {
            // The copy wraps the same ShopCart object, not a duplicate of it.
            return new SectionHeader(shopCart);
        }
    }


    public static class SectionItem implements QMUISection.Model<SectionItem> {
        public ShopCart.Cart cart;

        public SectionItem(ShopCart.Cart cart) {
            this.cart = cart;
        }

        public ShopCart.Cart getCart() {
            return cart;
        }


        @Override
        public boolean isSameItem(SectionItem other) {
            // Same rule as the header: the same Cart object, or equal ids, with two null ids
            // counting as equal.
            return (cart == other.cart) || TextUtils.equals(cart.id, other.cart.id);
        }

        @Override
        public boolean isSameContent(SectionItem other) {
            return true;
        }

        @Override
        public SectionItem cloneForDiff() {
            return new SectionItem(cart);
        }
    }

    public ShopCartAdapter(Context context) {
        mContext = context;
        // The inflater is created once from the given context and reused for every item row.
        inflater = LayoutInflater.from(context);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ShopCartViewHolder onCreateSectionHeaderViewHolder(@NonNull ViewGroup parent) {
        return new ShopCartViewHolder(new SectionHeaderView(mContext));
    }

    @NonNull
    @Override
    public ShopCartViewHolder onCreateSectionLoadingViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    @NonNull
    @Override
    public ShopCartViewHolder onCreateSectionItemViewHolder(@NonNull ViewGroup parent) {
        // Rows are inflated without attaching, so the RecyclerView adds them itself while parent
        // still supplies the layout params.
        return new ShopCartViewHolder(inflater.inflate(R.layout.item_shop_cart, parent, false));
    }

    @NonNull
    @Override
    public ShopCartViewHolder onCreateCustomItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindSectionHeader(ShopCartViewHolder holder, int position, QMUISection<SectionHeader, SectionItem> section) {
        // The cast holds because onCreateSectionHeaderViewHolder always builds header holders
        // around a SectionHeaderView.
        final SectionHeaderView headerView = (SectionHeaderView) holder.itemView;
        final SectionHeader header = section.getHeader();
        // goodsNum is put into the count label through %s, so a null count prints as the text
        // null.
        headerView.bindContent(header.shopCart.shopName, String.format("共%s件商品", header.shopCart.goodsNum), section.isFold());
        // A new listener is set on every bind, so a recycled header opens the shop it now shows,
        // passing that id as the shop_id extra.
        headerView.setOnClickListener((v) -> {
            Intent intent = new Intent(mContext, ShopActivity.class);
            intent.putExtra("shop_id", header.shopCart.shopId);
            mContext.startActivity(intent);
        });
        headerView.getArrowView().setOnClickListener(v -> {
            // a sticky header holder has no own adapter position, so the bound position is used
            int clickPosition = holder.isForStickyHeader ? position : holder.getAdapterPosition();
            toggleFold(clickPosition, false);
        });
    }

    @Override
    public void onBindSectionItem(ShopCartViewHolder holder, int position, QMUISection<SectionHeader, SectionItem> section, int itemPosition) {
        final SectionItem item = section.getItemAt(itemPosition);
        // With no imgInfo a null url is loaded, which drops the previous picture of a recycled
        // holder.
        if (item.cart.imgInfo != null) {
            ImageLoadFactory.loadImage(mContext, item.cart.imgInfo.miniUrl, holder.goodsImage);
        } else {
            ImageLoadFactory.loadImage(mContext, null, holder.goodsImage);
        }
        holder.goodsNameText.setText(item.cart.goodsName);
        holder.goodsPriceText.setText(StringUtils.formatPrice(item.cart.goodsPrice));
        holder.goodsDateText.setText(item.cart.time);
        // The listener is set before setChecked so that, when a recycled box's state differs, the
        // change is written to this row's cart and not through the previous row's listener; as a
        // result the outer listener can fire during a bind.
        holder.selectCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
            item.cart.isChecked = isChecked;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(v, isChecked);
            }
        });
        holder.selectCheckBox.setChecked(item.cart.isChecked);
        // The reported position is the flat adapter position, which counts header rows, not the
        // itemPosition inside the section.
        holder.deleteButton.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Passes the holder's position at click time, which follows rows removed since the
                // bind.
                itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }
}
