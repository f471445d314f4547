/*
 * Shows the partner-list tab. The layout is inflated once and then reused through a weak reference
 * each time the view is re-created. On every onCreateView a new PartnerListPresenter and a new
 * UserTaskTipPresenter are bound to that view. When the tab host reports the tab as visible, the
 * list is refreshed and a page-show event is reported. The tip presenter is forced visible only
 * while the tab is visible and the host activity is resumed.
 */
package com.dorvatia.love.modul.mainframe.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.mainframe.dialog.PartnerListPresenter;
import com.dorvatia.love.modul.mainframe.dialog.UserTaskTipPresenter;

import java.lang.ref.WeakReference;

public class DateFragment extends MainTabFragment implements View.OnClickListener {

    private PartnerListPresenter partnerListPresenter;
    /**
     * Holds the last destroyed root view weakly, so onCreateView can reuse it while it is still
     * reachable and inflates a fresh layout once it has been collected.
     */
    private WeakReference<View> viewCache;
    private UserTaskTipPresenter filterPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = null;
        if (viewCache != null) {
            v = viewCache.get();
        }
        if (v == null) {
            v = inflater.inflate(R.layout.cp_main_date_fragment, container, false);
        }
        // Presenters are rebuilt on every onCreateView, even when the cached view is reused, so
        // the new presenters bind to the view being returned.
        initViews(v);

        return v;
    }


    private void initViews(View view){
        partnerListPresenter = new PartnerListPresenter(getActivity());
        partnerListPresenter.bindView(view);

        filterPresenter = new UserTaskTipPresenter(getActivity());
        filterPresenter.attachView(view);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            if (partnerListPresenter != null) {
                partnerListPresenter.refresh();
                EventReporter.onEvent("qs_lookingforpartner_page_show");
            }
        }
        if (filterPresenter != null) {
            // Defaults to true when the host is not a BaseActivity, so then only tab visibility
            // decides whether the tip is forced to show.
            boolean onResume = true;
            if (getActivity() instanceof BaseActivity) {
                onResume = ((BaseActivity)getActivity()).isResumed();
            }
            filterPresenter.setForceShow(visible && onResume);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Caches the root view only when no live cached view exists, so one reachable view keeps
        // being reused across re-creation.
        if (viewCache == null || viewCache.get() == null) {
            viewCache = new WeakReference<>(getView());
        }

        filterPresenter.detachView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
