/*
 * Holds the current filter (minimum age, maximum age, province code) in fields, and every card
 * load sends exactly these for page 1 with 20 entries. The fields are filled from the signed-in
 * user's condition on attach and after a login event, and are overwritten by the age and province
 * events. The profile-saved event reloads with the fields unchanged. Callbacks first check
 * isUnavailable and the view fields that detachView clears, so answers arriving after detach are
 * dropped.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.mainframe.banner.ClanBannerContainer;
import com.dorvatia.love.modul.mainframe.banner.ClanBannerEntity;
import com.dorvatia.love.modul.mainframe.banner.RecommendBannerContainer;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.dorvatia.love.modul.mainframe.holder.ConditionChangedEvent;
import com.dorvatia.love.modul.mainframe.holder.LocationChangedEvent;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.ConditionEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * The home page: the banners, and the recommended users and rooms as cards, filtered by the age
 * range and the province chosen above them. A new age range or province, a login or a saved profile loads the cards again.
 */
public class HomeRecommendPresenter extends BasePresenter {

    private RecommendBannerContainer cards;
    private ClanBannerContainer banners;
    private TextView emptyText;
    /**
     * All three start at 0 and are sent as they are. 0 is also what a missing province or a top
     * age of Integer.MAX_VALUE turns into.
     */
    private int minAge;
    private int maxAge;
    private int provinceCode;

    public HomeRecommendPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // The views are bound before the two loads start, because the load callbacks write to
        // them.
        cards = (RecommendBannerContainer) view.findViewById(R.id.cp_recommend_card_container);
        banners = (ClanBannerContainer) view.findViewById(R.id.cp_clan_banner_container);
        emptyText = (TextView) view.findViewById(R.id.cp_recommend_empty_tv);
        loadBanners();
        loadUserRecommend();
    }

    /** Loads the cards within the user's condition (age range, province), as the selectors show it. */
    private void loadUserRecommend() {
        UserInfo user = UserSession.getCurrentUser();
        ConditionEntity condition = user != null ? user.getConditionEntity() : null;
        // Without a user or condition the fields keep their previous values (0 on the first load),
        // and the cards still load.
        if (condition != null) {
            minAge = condition.getMinAge();
            maxAge = condition.getMaxAge();
            // A condition without a location sends province 0.
            provinceCode = condition.getLocation() != null ? condition.getLocation().getCode() : 0;
        }
        loadRecommend();
    }

    public void onEventMainThread(ConditionChangedEvent event) {
        minAge = event.first;
        // A top of Integer.MAX_VALUE is sent as 0, so choosing 18 and MAX_VALUE sends minAge 18
        // and maxAge 0.
        maxAge = event.second == Integer.MAX_VALUE ? 0 : event.second;
        loadRecommend();
    }

    public void onEventMainThread(LocationChangedEvent event) {
        provinceCode = event.code != null ? event.code.getCode() : 0;
        loadRecommend();
    }

    /** A login ended (257): the cards are loaded again for the user, within her condition. */
    @Override
    public void onEventMainThread(IntObjectPair event) {
        if (event.code == 257) {
            // Unlike the profile event, this rereads the condition from the user, so the new
            // account's filter replaces the old one.
            loadUserRecommend();
        }
    }

    /** The profile was saved (CompleteInfoActivity posts 11): the cards are loaded again for her sex. */
    public void onEventMainThread(CountHolder event) {
        if (event.getCount() == 11) {
            // The current filter fields are kept; only the request is sent again.
            loadRecommend();
        }
    }

    public void loadRecommend() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("pageSize", 20);
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        params.put("provinceCode", provinceCode);
        // Each call starts a new GET request with the params map as its query; no earlier request
        // is cancelled here.
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.RECOMMEND_INDEX.getUrl()).useGet()
            .putAllParams(params).execute(new SafeApiCallback<HomePageListInfo>() {
                @Override
                public void handleData(HomePageListInfo data) {
                    if (isUnavailable() || cards == null) {
                        return;
                    }
                    // A null or empty list shows the empty text and hides the cards, which keep
                    // their previous banners. Otherwise the cards get the new list.
                    boolean empty = data.list == null || data.list.isEmpty();
                    emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                    cards.setVisibility(empty ? View.GONE : View.VISIBLE);
                    if (!empty) {
                        cards.setBanners(data.list);
                    }
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<HomePageListInfo>> response) {
                    if (isUnavailable() || emptyText == null) {
                        return;
                    }
                    // Only the empty text is made visible here; the cards keep their visibility
                    // and content.
                    emptyText.setVisibility(View.VISIBLE);
                }
            });
    }

    private void loadBanners() {
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.BANNER_GET.getUrl()).useGet()
            .putParam("position", 1).execute(new SafeApiCallback<List<ClanBannerEntity>>() {
                @Override
                public void handleData(List<ClanBannerEntity> data) {
                    if (isUnavailable() || banners == null) {
                        return;
                    }
                    // An empty list hides the container but is still passed to setBanners.
                    banners.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                    banners.setBanners(data);
                }

                @Override
                public void handleResponse(HttpResponse<BaseResponseEntity<List<ClanBannerEntity>>> response) {
                    if (!isUnavailable() && banners != null) {
                        // Here the whole banner container is hidden.
                        banners.setVisibility(View.GONE);
                    }
                }
            });
    }

    @Override
    public void detachView() {
        super.detachView();
        // Clearing the views is what makes the null checks in the callbacks drop answers that
        // arrive after detach.
        cards = null;
        banners = null;
        emptyText = null;
    }
}
