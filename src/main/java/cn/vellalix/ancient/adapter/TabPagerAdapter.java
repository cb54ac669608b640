/*
 * Feeds a tab bar's pager from two parallel collections given at construction: one fragment and
 * one title per page. The page count comes from the fragment list, so titles must have at least as
 * many entries.
 */
package cn.vellalix.ancient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab bar: page i shows fragments[i] under the title titles[i].
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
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
        // An index past the end of titles throws ArrayIndexOutOfBoundsException. For example, 3
        // fragments with 2 titles fails on page 2.
        return titles[position];
    }
}
