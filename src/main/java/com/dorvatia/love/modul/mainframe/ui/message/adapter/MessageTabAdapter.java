/*
 * Supplies tab fragments to a ViewPager from an array of TabInfo. Each fragment is created on
 * demand from its class name and then cached by position. setTabs must run before the pager asks
 * for the count, titles or items, because it also sizes the cache. setSelectedPosition and hideAll
 * pass a visibility flag to every fragment already created.
 */
package com.dorvatia.love.modul.mainframe.ui.message.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;

public class MessageTabAdapter extends FragmentStatePagerAdapter {

    private MainTabFragment[] fragments;
    private TabInfo[] tabs;
    /**
     * The activity is held weakly, so getItem returns null once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    public static final class TabInfo {
        private int id;
        private String title;
        private Class<?> fragmentClass;

        public TabInfo(int id, String title, Class<?> pageClass) {
            this.id = id;
            this.title = title;
            fragmentClass = pageClass;
        }

        public Class<?> getFragmentClass() {
            return this.fragmentClass;
        }
    }

    public MessageTabAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        activityRef = new WeakReference<>(activity);
    }

    public void setTabs(TabInfo[] datas) {
        this.tabs = datas;
        // Replacing the tabs drops every cached fragment.
        fragments = new MainTabFragment[datas.length];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].title;
    }

    @Override
    public Fragment getItem(int position) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        // Each position is instantiated once with no arguments; the cast requires its class to
        // extend MainTabFragment.
        if (fragments[position] == null) {
            fragments[position] = (MainTabFragment) Fragment.instantiate(activity, tabs[position].getFragmentClass().getName(), null);
        }

        return fragments[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    public void setSelectedPosition(int selectedPosition) {
        // An out-of-range position does nothing. Otherwise the selected fragment gets true and the
        // rest get false, skipping fragments not yet created.
        if (selectedPosition >= 0 && selectedPosition < getCount()) {
            for (int i = 0; i < fragments.length; i++) {
                final boolean selected = (i == selectedPosition);
                if (fragments[i] != null) {
                    fragments[i].onVisibilityChanged(selected);
                }
            }
        }
    }

    public void hideAll() {
        // Every created fragment is told it is hidden, with no position check.
        for (int i = 0; i < fragments.length; i++) {
            final boolean selected = false;
            if (fragments[i] != null) {
                fragments[i].onVisibilityChanged(selected);
            }
        }
    }
}
