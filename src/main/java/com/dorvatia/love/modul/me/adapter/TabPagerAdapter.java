/*
 * Pages main-tab fragments described by TabInfo entries, creating each fragment from its class on
 * first request and caching it by index. setTabs must be called before the pager asks for the
 * count, titles or items, because it also sizes the fragment cache. selectTab tells every fragment
 * created so far whether it is now the visible one.
 */
package com.dorvatia.love.modul.me.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvatia.love.modul.mainframe.ui.MainTabFragment;

import java.lang.ref.WeakReference;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private TabInfo[] tabs;
	
	/**
	 * Held weakly so the adapter does not keep the activity alive; getItem returns null once the
	 * activity has been collected.
	 */
	private WeakReference<Activity> activityRef;
	
	private MainTabFragment[] fragments;
	
	public TabPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		activityRef = new WeakReference<Activity>(activity);
	}
	
	public void setTabs(TabInfo[] tabs) {
		this.tabs = tabs;
		// Replacing the tabs discards all cached fragments.
		this.fragments = new MainTabFragment[tabs.length];
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabs[position].title;
	}

	@Override
	public Fragment getItem(int index) {
		Activity activity = activityRef.get();
		if (activity == null) {
			return null;
		}
		// Each fragment is built once per index, with no arguments, and then reused; the class
		// named in TabInfo must be a MainTabFragment or the cast throws.
		if (fragments[index] == null) {
			fragments[index] = (MainTabFragment) Fragment.instantiate(activity, 
					tabs[index].getFragmentClass().getName(), null);
		}
		return fragments[index];
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	public void selectTab(int tabIndex) {
		// Out-of-range indexes are ignored.
		if (tabIndex < 0 || tabIndex >= getCount()) {
			return;
		}
		// Slots for tabs that were never requested stay null and are skipped. For example, with
		// three created tabs and tabIndex 1, fragment 1 gets true and the other two get false.
		for (int i=0; i<fragments.length; i++) {
			boolean visibility = (i == tabIndex);
			if (fragments[i] == null) {
				continue;
			}
			fragments[i].onVisibilityChanged(visibility);
		}
	}
	
	public static final class TabInfo {
		
		private int tabId;
			
		private String title;
		
		private Class<?> fragmentClass;
		
		public TabInfo(int tabId, String title, Class<?> fragmentClass) {
			super();
			this.tabId = tabId;
			this.title = title;
			this.fragmentClass = fragmentClass;
		}

		public Class<?> getFragmentClass() {
			return fragmentClass;
		}
		
	}
}
