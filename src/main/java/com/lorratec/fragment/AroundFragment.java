/*
 * Hosts two list pages in a ViewPager switched by tabs placed in the centre of the top bar; the
 * first page is built with tag 1 and the second with tag 2.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.brisarex.adapter.TabsAdapter;
import org.brisarex.fragment.BaseFragment;

public class AroundFragment extends BaseFragment {

    public QMUITopBarLayout mTopBar;
    public ViewPager mViewPager;

    public TabsAdapter tabsAdapter;

    @Override
    public void setupViews() {
        Context context = getContext();
        int def = ContextCompat.getColor(context, R.color.white_alpha_60);
        int selected = ContextCompat.getColor(context, R.color.main_white);
        // A new TabLayout is built and set as the top bar's centre view on each setupViews call,
        // with separate colors for unselected and selected titles.
        TabLayout tabLayout = new TabLayout(context);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setTabTextColors(def, selected);
        mTopBar.setCenterView(tabLayout);

        // The adapter is kept on the fragment and created only once, so later view setups reuse
        // the same child pages and do not add the tabs again.
        if (tabsAdapter == null) {
            tabsAdapter = new TabsAdapter(getChildFragmentManager());
            tabsAdapter.addTab(AroundListFragment.newInstance(1), "画廊");
            tabsAdapter.addTab(AroundListFragment.newInstance(2), "藏家");
        }
        mViewPager.setAdapter(tabsAdapter);
        // Tabs are created from the adapter's page titles, so their order follows the addTab
        // calls.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.top_tabs_view_pager;
    }
}
