/*
 * Builds the main pager's pages by creating one fragment per given class through its no-argument
 * constructor, and reports the titles given to setTitles. The page count comes from the class
 * array, so the titles array must be at least as long and must be set before the pager asks for a
 * title.
 */
package com.smart.plus.modules.mainpage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The launcher's pages: one fragment of each given class, in order, titled from setTitles.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Class[] fragmentClasses;
    private String[] titles;

    public MainPagerAdapter(FragmentManager fm, Class[] fragmentClasses) {
        super(fm);
        this.fragmentClasses = fragmentClasses;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Each class needs an accessible no-argument constructor; otherwise the reflective
            // error is rethrown as IllegalStateException.
            return (Fragment) fragmentClasses[position].newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getCount() {
        return fragmentClasses.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
