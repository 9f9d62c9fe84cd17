/*
 * Pager adapter that serves pages straight from a caller-supplied fragment list, with optional
 * titles read from a parallel array at the same position. A null list yields zero pages, and
 * without titles the default page title is used.
 */
package com.obdevex.kids.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;
    private String [] titles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends  Fragment> fragments,String[]titles){
        super(fm);
        this.fragments =fragments;
        this.titles=titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (null!=titles){
            // When titles are given, the array needs at least one entry per fragment, or this
            // index throws.
            return titles[position];
        }
        return super.getPageTitle(position);
    }
}
