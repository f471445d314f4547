/*
 * Base for the main tab fragments: it reads the page index from the arguments and tracks
 * visibility reported through VisibilityListener. Both subclasses call super.onVisibilityChanged
 * first, so visible and previousVisible are current when their own logic runs.
 */
package com.dorvatia.love.modul.mainframe.ui;

import android.os.Bundle;

import com.dorvatia.love.common.base.BaseFragment;
import com.dorvatia.love.modul.mainframe.config.PanelMarker;
import com.dorvatia.love.modul.mainframe.config.VisibilityListener;

public abstract class MainTabFragment extends BaseFragment implements VisibilityListener {

    protected int pageIndex;
    protected boolean visible;
    protected boolean previousVisible ;
    private PanelMarker delegate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stays 0 when there are no arguments or the key is absent.
            pageIndex = args.getInt("KEY_PAGE_INDEX");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Example: reports of true then false leave previousVisible true and visible false.
        previousVisible = this.visible;
        this.visible = visible;
    }

    public boolean isTabVisible() {
        return visible;
    }
}
