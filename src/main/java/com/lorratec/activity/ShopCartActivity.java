/*
 * Loads the current user's cart from the server and shows it as sticky sections, one per shop,
 * with a row for each item. cartList stays null until a getCart response with a shopList arrives;
 * loadCartData fills it, deleteItem changes it in place, and updateTotal and goPay read it.
 * Checkbox changes from the adapter call back into updateTotal. Clicking a row asks for
 * confirmation and then deletes that item. goPay sends the checked item ids, which must all come
 * from one shop, to ConfirmOrderActivity.
 */
package com.lorratec.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.adapter.ShopCartAdapter;
import com.lorratec.model.ShopCart;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.section.QMUISection;
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout;
import com.shop.api.PostApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;

public class ShopCartActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, OnItemClickListener {
  public QMUIStickySectionLayout mSectionLayout;
  public AppCompatTextView tvOrderPrice;
  public QMUIButton btnGoPay;

  public PostApi postApi;
  public ShopCartAdapter adapter;
  /**
   * Server data that the adapter's sections wrap. Its items' isChecked flags are the selection
   * state that updateTotal and goPay read.
   */
  public List<ShopCart> cartList;

  @Override
  public int getLayoutId() {
    return R.layout.act_shop_cart;
  }

  /**
   * Adds each checked item's goodsPrice once and counts the checked items. For example, checked
   * items priced 10.5 and 4 give 14.5 and a button label with 2. With no items checked, the button
   * turns gray and is disabled.
   */
  public final void updateTotal() {
    float sum = 0;
    int check = 0;
    for (ShopCart sc : cartList) {
      for (ShopCart.Cart c : sc.goodsList) {
        if (c.isChecked) {
          sum += c.goodsPrice;
          check++;
        }
      }
    }
    tvOrderPrice.setText(StringUtils.formatPrice(sum));
    btnGoPay.setText(String.format("去付款(%s)", check));
    if (check > 0) {
      btnGoPay.setBackgroundColor(ContextCompat.getColor(this, R.color.main_red));
      btnGoPay.setEnabled(true);
    } else {
      btnGoPay.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
      btnGoPay.setEnabled(false);
    }
  }

  /**
   * Any checkbox toggled in the adapter recomputes the total and the pay button state.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    updateTotal();
  }

  @Override
  public void initData() {
    // The default layout params are overridden to use MATCH_PARENT width, so rows fill the list
    // width instead of wrapping their content.
    mSectionLayout.setLayoutManager(new LinearLayoutManager(this) {
      @Override
      public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
      }
    });
    mSectionLayout.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    adapter = new ShopCartAdapter(this);
    mSectionLayout.setAdapter(adapter);
    // The activity is both listeners: checkbox changes go to onCheckedChanged and row clicks go to
    // onItemClick.
    adapter.setOnCheckedChangeListener(this);
    adapter.setOnItemClickListener(this);
    // postApi must be created before loadCartData, which sends its request through it.
    postApi = MyRetrofit.get().createService(PostApi.class);
    loadCartData();
  }

  public final void loadCartData() {
    ArrayMap<String, Object> params = ApiFactory.createCommonParams();
    params.put("action", "getCart");
    params.put("uid", BaseApplication.getCurrentUser().getUid());
    addDisposables(postApi.postRequest(params)
        .map(result -> {
          // An unsuccessful result, a missing shopList, or an empty list all fall through to the
          // empty list at the end. The subscriber then shows the empty-cart toast.
          if (result.isSuccess()) {
            JsonObject data = (JsonObject) result.data;
            if (data.has("shopList")) {
              cartList = GsonUtils.fromJsonElement(data.get("shopList"), new TypeToken<ArrayList<ShopCart>>() {
              }.getType());
              if (!ListUtils.isEmpty(cartList)) {
                // 默认选中 art_id 对应的商品
                String artId = getIntent().getStringExtra("art_id");
                List<QMUISection<ShopCartAdapter.SectionHeader, ShopCartAdapter.SectionItem>> sections = new ArrayList<>();
                for (ShopCart cart : cartList) {
                  // Shops with no goods get no section, so they have no header in the list.
                  if (ListUtils.size(cart.goodsList) > 0) {
                    // Section
                    ShopCartAdapter.SectionHeader header = new ShopCartAdapter.SectionHeader(cart);
                    // Section item
                    List<ShopCartAdapter.SectionItem> items = new ArrayList<>(cart.goodsList.size());
                    for (ShopCart.Cart c : cart.goodsList) {
                      // Every item's flag is reset here, so only items whose goodsId equals the
                      // art_id extra start checked. When the extra is absent, any item with a
                      // non-null goodsId starts unchecked.
                      c.isChecked = TextUtils.equals(artId, c.goodsId);
                      items.add(new ShopCartAdapter.SectionItem(c));
                    }
                    sections.add(new QMUISection<>(header, items));
                  }
                }
                return sections;
              }
            }
          }
          return Collections.<QMUISection<ShopCartAdapter.SectionHeader, ShopCartAdapter.SectionItem>>emptyList();
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(sections -> {
          if (ListUtils.isEmpty(sections)) {
            UIHelper.showToast("购物车还没有商品，快去逛逛吧");
          } else {
            adapter.setData(sections);
            // Called after setData so the total and button reflect the preselected art_id item
            // straight away.
            updateTotal();
          }
        }, e -> {
          // Network or parsing errors show the message from NetworkFactory and are logged. The
          // list is left as it was.
          UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
          L.e(e, e.getMessage());
        }));
  }

  // 删除
  public final void deleteItem(final int adapterPos) {
    final ShopCartAdapter.SectionItem si = adapter.getSectionItem(adapterPos);
    // getSectionItem returns null for positions without an item, such as a header, and then
    // nothing is sent.
    if (si == null) {
      return;
    }
    ArrayMap<String, Object> params = ApiFactory.createCommonParams();
    params.put("action", "deleteCart");
    params.put("uid", BaseApplication.getCurrentUser().getUid());
    params.put("cart_id", si.getCart().id); // 这个cart_id指的不是购物车的id，而是购物车中购物item的id
    addDisposables(postApi.postRequest(params)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
          // The server's message is shown whether or not the delete succeeded.
          UIHelper.updateToast(result.message);
          if (result.isSuccess()) {
            // Only the first item with a matching id is removed. The labeled break leaves both
            // loops right after the remove, so the for-each never advances over the modified list.
            removeLoop:
            for (ShopCart sc : cartList) {
              for (ShopCart.Cart c : sc.goodsList) {
                if (TextUtils.equals(c.id, si.getCart().id)) {
                  sc.goodsList.remove(c);
                  break removeLoop;
                }
              }
            }
            // The sections are rebuilt like in loadCartData but without touching isChecked, so the
            // remaining selections survive. A shop whose last item was deleted drops out.
            List<QMUISection<ShopCartAdapter.SectionHeader, ShopCartAdapter.SectionItem>> sections = new ArrayList<>();
            for (ShopCart cart : cartList) {
              if (ListUtils.size(cart.goodsList) > 0) {
                // Section
                ShopCartAdapter.SectionHeader header = new ShopCartAdapter.SectionHeader(cart);
                // Section item
                List<ShopCartAdapter.SectionItem> items = new ArrayList<>(cart.goodsList.size());
                for (ShopCart.Cart c : cart.goodsList) {
                  items.add(new ShopCartAdapter.SectionItem(c));
                }
                sections.add(new QMUISection<>(header, items));
              }
            }
            adapter.setData(sections, false);
            // A deleted checked item no longer counts toward the total or the button count.
            updateTotal();
          }
        }, e -> {
          UIHelper.showToast("删除失败，请重试");
          L.e(e, e.getMessage());
        }));
  }

  public void goPay() {
    StringBuilder ids = new StringBuilder();
    // 每次只能结算同一家店铺的商品
    String shopId = null;
    for (ShopCart shop : cartList) {
      for (ShopCart.Cart item : shop.goodsList) {
        if (item.isChecked) {
          // For checked ids 7 and 9 in the same shop, ids becomes "7,9". A checked item from a
          // second shop shows a toast and returns without opening anything.
          if (shopId == null || shopId.equals(shop.shopId)) {
            shopId = shop.shopId;
            if (ids.length() > 0) {
              ids.append(",");
              ids.append(item.id);
            } else {
              ids.append(item.id);
            }
          } else {
            UIHelper.showToast("一次只能结算一家店铺商品");
            return;
          }
        }
      }
    }
    Bundle bundle = new Bundle(1);
    bundle.putString("ids", ids.toString());
    openActivity(ConfirmOrderActivity.class, bundle);
    // The cart screen closes once the order screen is opened.
    finish();
  }

  @Override
  public void onItemClick(View view, int adapterPos) {
    // 删除
    new QMUIDialog.MessageDialogBuilder(this)
        .setMessage("确定要删除吗？")
        .addAction("取消", (dialog, index) -> dialog.dismiss())
        .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
          // The dialog is dismissed first. deleteItem then receives the adapter position captured
          // when the row was clicked.
          dialog.dismiss();
          deleteItem(adapterPos);
        })
        .create(R.style.QMUI_Dialog)
        .show();
  }
}
