/*
 * Pager adapter that creates one fragment per PageItem on demand, by class name, and caches it in
 * an array parallel to the items. The cache lets setSelectedPage tell each created fragment
 * whether it is selected. setItems must be called before the pager asks for a count or a page,
 * since getCount and getItem read the arrays it fills. The activity is held only weakly.
 */
package com.dorvatia.love.modul.friend.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;

public class FriendPagerAdapter extends FragmentStatePagerAdapter {
    private PageItem[] items;
    private MainTabFragment[] fragments;
    private WeakReference<Activity> activityRef;

    public FriendPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        activityRef = new WeakReference<>(activity);
    }

    public void setItems(PageItem[] items) {
        this.items = items;
        // Resets the cache to all nulls, sized to match, so fragments created for an earlier item
        // set are dropped.
        fragments = new  MainTabFragment[items.length];
    }

    @Override
    public Fragment getItem(int position) {
        Activity activity = activityRef.get();
        // Once the activity has been collected, no fragment is created and null is returned.
        if (activity == null) {
            return null;
        }

        if (fragments[position] == null) {
            // The page class must extend MainTabFragment, or this cast throws ClassCastException.
            // Fragments get no arguments.
            fragments[position] = (MainTabFragment) Fragment.instantiate(activity, items[position].getFragmentClass().getName(), null);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items[position].title;
    }

    /**
     * 设置选中页面
     *
     * @param selectedPage 选中页下标
     */
    public void setSelectedPage(int selectedPage) {
        // Out-of-range indexes are ignored. For example, -1 or 2 with two pages changes nothing.
        if (selectedPage < 0 || selectedPage >= getCount()) {
            return;
        }

        // Each created fragment gets a call, true for the selected index and false for the rest;
        // pages not yet created are skipped.
        for (int i = 0; i < fragments.length; i++) {
            boolean selected = i == selectedPage;
            if (fragments[i] != null) {
                fragments[i].onVisibilityChanged(selected);
            }

        }
    }
    public static final class PageItem {
        private int index;
        private String title;
        /**
         * Fragment的Class
         */
        private Class<?> fragmentClass;

        public PageItem(int index, String title, Class<?> fragmentClass) {
            this.index = index;
            this.title = title;

            this.fragmentClass = fragmentClass;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }
    }
}
