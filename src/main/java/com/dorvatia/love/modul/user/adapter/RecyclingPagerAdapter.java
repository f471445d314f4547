/*
 * A PagerAdapter that caches every page view it creates and hands a detached one back when the
 * same position is shown again. Subclasses build views in createView and may refresh them in
 * bindView, which runs on every instantiation. notifyDataSetChanged empties the cache.
 */
package com.dorvatia.love.modul.user.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 缓存并复用页面视图的PagerAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private ArrayList<View> cachedViews = new ArrayList();


    public RecyclingPagerAdapter(){
    }

    abstract  public View createView(ViewGroup container, int position);
    
    public void bindView(View view, int position) {
    }

    /**
     * Only detaches the view; it stays cached for reuse.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void notifyDataSetChanged() {
        this.cachedViews.clear();
        super.notifyDataSetChanged();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = obtainView(container, position);
        container.addView(view);
        bindView(view, position);
        return view;
    }

    private View obtainView(ViewGroup container, int position) {
        Iterator localIterator = this.cachedViews.iterator();

        View localView;
        // Reuses a cached view tagged with this position that has no parent, e.g. page 3 removed
        // by destroyItem is found again on swiping back. Otherwise a new view is created, tagged
        // and cached.
        while (true) {
            if (localIterator.hasNext()) {
                localView = (View) localIterator.next();
                if ((((Integer) localView.getTag()).intValue() != position) || (localView.getParent() != null))
                    continue;
                break;
            } else {
                localView = createView(container, position);
                localView.setTag(Integer.valueOf(position));
                this.cachedViews.add(localView);
                break;
            }
        }
        return localView;
    }

    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after a data change the pager drops every page and
        // instantiates them again.
        return -2;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
