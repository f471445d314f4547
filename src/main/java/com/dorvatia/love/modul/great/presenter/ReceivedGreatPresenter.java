/*
 * Drives the received likes screen. The base class runs the list flow (read conversations, query
 * the server, fill rows) and calls the hooks here, which forward to the screen. Because every
 * one-to-one conversation is accepted, all their user ids go to the who-liked-me query. The
 * presenter can also like a user back with a POST.
 */
package com.dorvatia.love.modul.great.presenter;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.great.view.ReceivedGreatView;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * The users who liked me and talk with me (who of them liked me is asked on the server).
 */
public class ReceivedGreatPresenter extends GreatListPresenter {

    private final ReceivedGreatView view;

    public ReceivedGreatPresenter(ReceivedGreatView view) {
        this.view = view;
    }

    @Override
    void showLoading() {
        view.showListLoading();
    }

    @Override
    void showList(List<GreatListItemBean> items) {
        view.showList(items);
    }

    @Override
    void showError() {
        view.showError();
    }

    @Override
    boolean accepts(String kugouId) {
        // No user is filtered out on the device, so the server's answer alone decides who is
        // shown.
        return true;
    }

    @Override
    void query(List<String> kugouIds, ValidatedCallback<List<GreatListItemBean>> callback) {
        LiveApiRequests.queryWhoLikedMe(kugouIds, callback);
    }

    /**
     * Likes the user back (source 2: from the likes list).
     */
    public void sendGreat(String kugouId, int source) {
        HashMap<String, Object> params = new HashMap<>();
        // The ids go in the POST body as relateKugouId and source.
        params.put("relateKugouId", kugouId);
        params.put("source", source);
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.LIKE_ADD.getUrl()).usePost()
            .putAllParams(params).execute(new ValidatedCallback<Object>() {
                // The response is not used, so this call does not update the list; it changes when
                // it is loaded or updated again.
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<Object>> response) {
                }
            });
    }
}
