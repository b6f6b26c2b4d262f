package com.ixdelin.mobile.module.errand.adapter;

import androidx.fragment.app.d_2;
import androidx.fragment.app.n;
import androidx.fragment.app.u;

import java.util.List;

/**
 * Pager over fragments that pairs each page with the title at the same index. The titles list must
 * be at least as long as the fragments list.
 */
public class TabPagerAdapter extends u {
    private List<d_2> fragments;
    private List<String> titles;

    public TabPagerAdapter(n fm, List<d_2> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public d_2 a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        // A null fragments list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        // A null titles list yields an empty title for every page.
        return titles == null ? "" : titles.get(position);
    }

    // -2 marks every page as changed so pages are rebuilt on refresh
    @Override
    public int a(Object object) {
        return -2;
    }
}
