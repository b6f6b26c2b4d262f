/*
 * Backs a tabbed pager with parallel lists of fragments and titles, where position i takes
 * fragment i and title i.
 */
package com.ixdelin.mobile.module.errand.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives an empty pager, and a null title list gives empty titles. A
        // non-null title list needs at least as many entries as there are fragments.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles.get(position);
    }

    // POSITION_NONE marks every page as changed so pages are rebuilt on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
