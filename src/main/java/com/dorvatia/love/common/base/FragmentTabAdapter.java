/*
 * Pager adapter that builds each tab's fragment from a PageInfo entry by class name and arguments,
 * and takes the tab titles from the same array.
 */
package com.dorvatia.love.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private PageInfo[] pages;
    private Context context;

    public FragmentTabAdapter(Context context,FragmentManager fm, PageInfo[] pages) {
        super(fm);
        this.pages = pages;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo page = pages[position];
        // A new instance is created from the class name each time the pager asks; the array index
        // is the tab position.
        return Fragment.instantiate(context, page.fragmentClass, page.args);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].title;
    }

    public void release(){
        // getItem reads this context, so release belongs after the pager has stopped creating
        // fragments.
        this.context = null;
    }


    public static class PageInfo{
        public String fragmentClass;
        public CharSequence title;
        public Bundle args;
    }
}
