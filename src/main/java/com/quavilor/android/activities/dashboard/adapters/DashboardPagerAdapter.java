/*
 * Keeps the dashboard pages in two lists that share an index, one for fragments and one for
 * titles. addFragment appends to both, so page n is the nth fragment added, with that call's
 * title.
 */
package com.quavilor.android.activities.dashboard.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard pages in the order they were added. The tabs show only the titles, so addFragment's
 * icon is not kept.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Paired with fragments by index; both lists grow only together in addFragment.
     */
    private final List<String> titles = new ArrayList<>();

    public DashboardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * No notifyDataSetChanged is called here, so pages are added before a pager shows this
     * adapter.
     */
    public void addFragment(Fragment fragment, String title, int iconRes) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Returns the instance given to addFragment, so the caller can reach a page's fragment by its
     * index.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
