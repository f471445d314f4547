/*
 * Lets the received likes presenter show a list, a loading state or an error; a refreshing state
 * is declared as well.
 */
package com.dorvatia.love.modul.great.view;

import com.dorvatia.love.modul.great.bean.GreatListItemBean;

import java.util.List;

/**
 * The received likes screen.
 */
public interface ReceivedGreatView {
    void showList(List<GreatListItemBean> items);

    void showListLoading();

    void showError();

    void showRefreshing();
}
