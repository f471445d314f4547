package com.dorvatia.love.modul.great.presenter;

import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.great.view.SentGreatView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users I liked and talk with, less the excluded users (friends and the users who liked me);
 * whom of them I liked is asked on the server.
 */
public class SentGreatPresenter extends GreatListPresenter {

    private final SentGreatView view;

    private final List<String> excludedIds = new ArrayList<>();

    public SentGreatPresenter(SentGreatView view) {
        this.view = view;
    }

    public void setExcludedIds(List<String> ids) {
        excludedIds.clear();
        if (ids != null) {
            excludedIds.addAll(ids);
        }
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
        return !excludedIds.contains(kugouId);
    }

    @Override
    void query(List<String> kugouIds, ValidatedCallback<List<GreatListItemBean>> callback) {
        LiveApiRequests.queryLikedUsers(kugouIds, callback);
    }
}
