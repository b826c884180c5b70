/*
 * Pager adapter that serves fragments in the order they were added to its public list, and reads
 * the page count and each page from that same list.
 */
package org.brisarex.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        // A page index outside the list throws IndexOutOfBoundsException.
        return fragments.get(i);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}
