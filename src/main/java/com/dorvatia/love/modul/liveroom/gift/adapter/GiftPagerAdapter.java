/*
 * Pager adapter that builds one MainTabFragment per PageInfo and caches each in an array indexed
 * by position. setPageInfos must run before the pager asks for count, titles or items, since those
 * read pageInfos directly. setSelectedPage then tells each created fragment whether it is the
 * current page.
 */
package com.dorvatia.love.modul.liveroom.gift.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;

public class GiftPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held weakly so the adapter does not keep the Activity alive; getItem returns null once it is
     * gone.
     */
    private WeakReference<Activity> activityRef;
    private PageInfo[] pageInfos;
    private MainTabFragment[] fragments;

    public GiftPagerAdapter(FragmentManager fragmentManager, Activity owner) {
        super(fragmentManager);
        activityRef = new WeakReference<>(owner);
    }

    public void setPageInfos(PageInfo[] pageInfos) {
        this.pageInfos = pageInfos;
        // Starts a new, empty cache of the new size, so fragments built for earlier pages are not
        // reused.
        this.fragments = new MainTabFragment[pageInfos.length];
    }

    /**
     * Skips the superclass restore, so saved fragment state is not reattached here and pages come
     * from getItem.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos[position].title;
    }

    @Override
    public Fragment getItem(int position) {
        Activity activity = activityRef.get();
        if (null == activity) {
            return null;
        }
        // Created once per position with no arguments. The PageInfo class must extend
        // MainTabFragment or the cast fails.
        if (fragments[position] == null) {
            fragments[position] = (MainTabFragment) Fragment.instantiate(
                    activity, pageInfos[position].getFragmentClass()
                            .getName(), null);
        }

        return fragments[position];
    }

    @Override
    public int getCount() {
        return pageInfos.length;
    }


    /**
     * Out-of-range positions are ignored. With three pages and currentItem 1, fragment 1 gets true
     * and fragments 0 and 2 get false; positions never built get no call.
     */
    public void setSelectedPage(int currentItem) {
        if (currentItem < 0 || currentItem >= getCount()) {
            return;
        }

        for (int i = 0; i < fragments.length; i++) {
            boolean isSelected = i == currentItem;
            if (fragments[i] != null) {
                fragments[i].onVisibilityChanged(isSelected);
            }
        }
    }

    public static final class PageInfo {
        private int index;
        private String title;
        private Class<?> fragmentClass;
        /**
         * @param fragmentClass
         *            Fragment的子类 class
         */
        public PageInfo(int index, String title, Class<?> fragmentClass) {
            this.index = index;
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }
    }

}
