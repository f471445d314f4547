/*
 * Builds the home tab, whose root view is inflated once and reused through a weak reference.
 * onCreateView attaches a task-tip banner presenter, and onViewCreated attaches the recommendation
 * presenter and the two selector presenters. Selector texts are refreshed on resume, on
 * ConditionChangedEvent and on LoginUserInfoEvent. A click on either selector view opens that
 * selector's popup and closes the other, after sending logged-out users to login. On becoming
 * visible the tab reports a show event (skipped the first time) and loads the banner tip.
 * onDestroyView caches the view and detaches each presenter that was created.
 */
package com.dorvatia.love.modul.mainframe.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.mainframe.dialog.AgeSelector;
import com.dorvatia.love.modul.mainframe.dialog.AreaSelector;
import com.dorvatia.love.modul.mainframe.dialog.HomeRecommendPresenter;
import com.dorvatia.love.modul.mainframe.dialog.UserTaskTipPresenter;
import com.dorvatia.love.modul.mainframe.holder.ConditionChangedEvent;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;
import com.zaltatro.common.AppHelper;

import java.lang.ref.WeakReference;

public class HomeFragment extends MainTabFragment implements View.OnClickListener {

    private HomeRecommendPresenter ageAreaPresenter;
    /**
     * Holds an AreaSelector despite the field name; the area_selector click and the area text go
     * through it.
     */
    private AreaSelector agePresenter;
    /**
     * Holds an AgeSelector despite the field name; the age_selector click toggles its popup and it
     * sets the age text.
     */
    private AgeSelector areaPresenter;
    private WeakReference<View> viewCache;
    /**
     * Starts true so the first visible report skips the show event; every visible report clears
     * it.
     */
    private boolean firstShow = true;
    private UserTaskTipPresenter bannerPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
            v = inflater.inflate(R.layout.cp_main_home_fragment, container, false);
        }

        // Recreated with each view, including a reused one, so the banner always binds to the view
        // being returned.
        bannerPresenter = new UserTaskTipPresenter(getActivity(), 1);
        bannerPresenter.attachView(v);

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ageAreaPresenter = new HomeRecommendPresenter(getActivity());
        ageAreaPresenter.attachView(view);

        agePresenter = new AreaSelector(getActivity());
        agePresenter.attachView(view);
        // Texts are filled right after attaching so the selectors show current values before the
        // first resume.
        agePresenter.updateAreaText();

        areaPresenter = new AgeSelector(getActivity());
        areaPresenter.attachView(view);
        areaPresenter.updateAgeText();

        View ageTV = view.findViewById(R.id.age_selector);
        ageTV.setOnClickListener(this);

        View areaTV = view.findViewById(R.id.area_selector);
        areaTV.setOnClickListener(this);

        TextView labelAppName = (TextView) view.findViewById(R.id.appname_tv);
        // Fake bold is set on the paint, so the label renders bold without a bold typeface.
        labelAppName.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so both texts follow changes made while the fragment was
        // paused.
        agePresenter.updateAreaText();
        areaPresenter.updateAgeText();
    }

    /**
     * Only the age text follows a condition change; the area text is refreshed on resume and
     * login.
     */
    public void onEventMainThread(ConditionChangedEvent event) {
        areaPresenter.updateAgeText();
    }

    @Override
    public void onEventMainThread(LoginUserInfoEvent event) {
        agePresenter.updateAreaText();
        areaPresenter.updateAgeText();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // Example: the first visible report finds firstShow true, sends nothing and clears it;
            // every later visible report sends the event.
            if (!firstShow) {
                EventReporter.reportEvent("qs_homepage_show", "click");
            }
            firstShow = false;

            // The tip loads only for logged-in users, with the argument chosen by isBigUser.
            if (bannerPresenter != null && UserSession.isLoggedIn()) {
                bannerPresenter.loadTaskTip(UserSession.isBigUser() ? 0 : 1);
            }
        }
        if (bannerPresenter != null) {
            // Defaults to true for a host that is not a BaseActivity, so the banner then depends
            // on visibility alone.
            boolean onResume = true;
            if (getActivity() instanceof BaseActivity) {
                onResume = ((BaseActivity)getActivity()).isResumed();
            }
            bannerPresenter.setForceShow(visible && onResume);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewCache == null || viewCache.get() == null) {
            viewCache = new WeakReference<>(getView());
        }
        if (bannerPresenter != null) {
            bannerPresenter.detachView();
        }

        if (ageAreaPresenter != null) {
            ageAreaPresenter.detachView();
        }
        if (agePresenter != null) {
            agePresenter.detachView();
        }
        if (areaPresenter != null) {
            areaPresenter.detachView();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the age popup and closes the area popup, so at most one popup is open;
            // logged-out users get the login screen and nothing else.
            case R.id.age_selector:
                if (!UserSession.isLoggedIn()) {
                    AppHelper.showLogin(getContext());
                    return;
                }
                if (areaPresenter != null) {
                    areaPresenter.togglePopup();
                }

                if (agePresenter != null) {
                    agePresenter.dismissPopup();
                }
                EventReporter.onEvent("qs_homepage_chooseage_click");
                break;
            // Shows the area popup, rather than toggling it, and closes the age popup.
            case R.id.area_selector:
                if (!UserSession.isLoggedIn()) {
                    AppHelper.showLogin(getContext());
                    return;
                }
                if (agePresenter != null) {
                    agePresenter.showPopup();
                }
                if (areaPresenter != null) {
                    areaPresenter.dismissPopup();
                }
                EventReporter.onEvent("qs_homepage_chooselocation_click");
                break;
        }
    }
}
