/*
 * Callbacks ApplyPresenter drives: a first or later page with a has-more flag, or a load error for
 * either.
 */
package com.dorvatia.love.modul.friend.view;

import com.dorvatia.love.modul.friend.bean.AppplyCantInfoEntity;

import java.util.List;

public interface ApplyListView {
    void showFirstPage(List<AppplyCantInfoEntity> list,boolean hasnextPage);
    void showNextPage(List<AppplyCantInfoEntity> list,boolean hasnextPage);
    void showLoadError(String message);
    void showLoadMoreError();
}
