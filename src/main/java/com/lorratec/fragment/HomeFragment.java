/*
 * Hosts the home screen: a tab strip placed in the top bar switches a ViewPager among three
 * GoodsFragment lists and one DealFragment, and a top-bar button opens the art chooser.
 */
package com.lorratec.fragment;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;
import com.lorratec.activity.ChoseArtActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.brisarex.adapter.TabsAdapter;
import org.brisarex.fragment.BaseFragment;

public class HomeFragment extends BaseFragment {

    public QMUITopBarLayout mTopBar;
    public ViewPager mViewPager;
    public TabsAdapter tabsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.top_tabs_view_pager;
    }

    @Override
    public void setupViews() {
        TabLayout tabLayout = new TabLayout(getContext());
        mTopBar.setCenterView(tabLayout);
        mTopBar.addRightImageButton(R.mipmap.ic_chose_white, 1001).setOnClickListener(v -> {
            startActivity(ChoseArtActivity.class);

        });

        // The tab adapter is built once with the child fragment manager and reused when the view
        // is recreated, so the tab fragments are not created again.
        if (tabsAdapter == null) {
            tabsAdapter = new TabsAdapter(getChildFragmentManager());
            // Tags 1 to 3 select the list mode that GoodsFragment.setupViews reads.
            tabsAdapter.addTab(GoodsFragment.newInstance(1), "捡漏");
            tabsAdapter.addTab(GoodsFragment.newInstance(2), "绘画");
            tabsAdapter.addTab(GoodsFragment.newInstance(3), "书法");

            tabsAdapter.addTab( new DealFragment(), "成交");

        }

        mViewPager.setAdapter(tabsAdapter);
        // Called after the adapter is set so the tabs take their titles from it.
        tabLayout.setupWithViewPager(mViewPager);
    }
}
