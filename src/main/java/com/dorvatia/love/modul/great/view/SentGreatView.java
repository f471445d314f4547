/*
 * Gives the sent likes presenter the same screen contract as the received likes view.
 */
package com.dorvatia.love.modul.great.view;

import com.dorvatia.love.modul.great.bean.GreatListItemBean;

import java.util.List;

/**
 * The sent likes screen.
 */
public interface SentGreatView {
    void showList(List<GreatListItemBean> items);

    void showListLoading();

    void showError();

    void showRefreshing();
}
