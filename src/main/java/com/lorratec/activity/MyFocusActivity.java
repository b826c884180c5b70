/*
 * Shows follow lists as tabs in the top bar over a view pager. The int extra type, defaulting to
 * 1, chooses the tabs: 1 gives one tab holding MyFocusFragment index 0, and any other value gives
 * two tabs holding indexes 0 and 1. setupWithViewPager runs after the adapter is set, so the tabs
 * are built from the adapter's titles.
 */
package com.lorratec.activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;
import com.lorratec.fragment.MyFocusFragment;
import com.umeng.socialize.UMShareAPI;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.TabsAdapter;

/**
 * Desc:我的关注
 */

public class MyFocusActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.top_tabs_view_pager;
    }

    @Override
    public void initData() {
        // Empties the title text, since the tab strip takes the top bar's center view.
        setTitle("");

        TabLayout tab = new TabLayout(this);
        mTopBar.setCenterView(tab);

        // tab
        int type = getIntent().getIntExtra("type", 1); // 1:我的关注
        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        if (type == 1) {
            tabsAdapter.addTab(MyFocusFragment.newInstance(0), "\u6211\u7684\u5173\u6ce8");
        } else {
            tabsAdapter.addTab(MyFocusFragment.newInstance(0), "\u5173\u6ce8"); // 关注
            tabsAdapter.addTab(MyFocusFragment.newInstance(1), "\u7c89\u4e1d"); // 粉丝
        }
        ViewPager viewPager = findViewById(R.id.mViewPager);
        viewPager.setAdapter(tabsAdapter);

        // viewPager to tab
        tab.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
