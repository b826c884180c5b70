/*
 * Hosts the app's four main pages in a `ViewPager`, linked both ways to a bottom `TabLayout` by
 * position. Swiping selects the matching tab, and tapping a tab moves the pager to it.
 */
package com.lorratec.activity;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.tabs.TabLayout;
import com.lorratec.R;
import com.lorratec.fragment.ArtistFragment;
import com.lorratec.fragment.AroundFragment;
import com.lorratec.fragment.HomeFragment;
import com.lorratec.fragment.MineFragment;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.MyFragmentPagerAdapter;

/**
 * Main screen: home, artists, around and mine in a pager, switched by the bottom tabs. Each tab
 * brings its own top bar.
 */
@Route(path = "/app/main")
public class MainActivity extends BaseActivity {
  /**
   * The index of each title must match the order in which `initData` adds the fragments, since
   * tabs and pages are paired only by position.
   */
  public static final String[] TAB_TITLES = {"首页", "艺术家", "周边", "我的"};

  public ViewPager mViewPager;
  public TabLayout tabs;

  @Override
  public int getLayoutId() {
    return R.layout.act_main;
  }

  @Override
  public void initData() {
    mViewPager = findViewById(R.id.mViewPager);
    tabs = findViewById(R.id.bottom_tabs);
    MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(new HomeFragment());
    adapter.addFragment(new ArtistFragment());
    adapter.addFragment(new AroundFragment());
    adapter.addFragment(new MineFragment());
    // A limit equal to the page count keeps every page alive while the user switches tabs, so no
    // fragment is destroyed and rebuilt.
    mViewPager.setOffscreenPageLimit(TAB_TITLES.length);
    mViewPager.setAdapter(adapter);
    for (String title : TAB_TITLES) {
      tabs.addTab(tabs.newTab().setText(title));
    }
    // The pager-to-tab and tab-to-pager listeners together keep the selection in step, whichever
    // side the user moves.
    mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
    tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
  }
}
