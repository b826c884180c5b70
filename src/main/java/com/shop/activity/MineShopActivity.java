package com.shop.activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.shop.R;
import com.shop.fragment.MineShopFragment;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.TabsAdapter;

/**
 * Desc:我的网店: works on sale, works off sale and the shop's orders; the top bar publishes a new
 * work (PublishArtActivity without an art_id).
 */
public class MineShopActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.top_tabs_view_pager;
    }

    @Override
    public void initData() {
        // The top bar's center holds the tab strip instead of a title.
        setTitle("");
        TabLayout tab = new TabLayout(this);
        mTopBar.setCenterView(tab);
        // Opens PublishArtActivity with no extras, so no art_id is passed and a new work is
        // published.
        mTopBar.addRightTextButton("发布", 104).setOnClickListener(v -> openActivity(PublishArtActivity.class));

        TabsAdapter mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
        // The argument picks the fragment's list: 0 on sale, 1 off sale, 2 orders, matching the
        // tab titles.
        mTabsAdapter.addTab(MineShopFragment.newInstance(0), "在售");
        mTabsAdapter.addTab(MineShopFragment.newInstance(1), "已下架");
        mTabsAdapter.addTab(MineShopFragment.newInstance(2), "订单");
        ViewPager mViewPager = findViewById(R.id.mViewPager);
        mViewPager.setAdapter(mTabsAdapter);
        // The tab strip takes its tabs and titles from the adapter's pages.
        tab.setupWithViewPager(mViewPager);
    }
}
