package com.dorvatia.love.modul.me.callback;

import com.dorvatia.love.modul.me.entity.BlackInfoBean;

import java.util.List;

/**
 * The blacklist screen: the first page, further pages, a finished load (with its time), an error,
 * an empty list, a load in progress.
 */
public interface BlackListView {
    void onBlackListLoaded(List<BlackInfoBean.BlackUserInfo> blackUserList);

    void onMoreLoaded(List<BlackInfoBean.BlackUserInfo> blackUserList);

    void onUnblocked(long time);

    void onResult(boolean success, Integer errcode, String errmsg);

    void onEmpty();

    void onLoadStart();
}
