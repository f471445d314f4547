/*
 * The display side of user record paging, plus a recommendation slot that is either filled with a
 * RecommendInfoEntity or cleared.
 */
package com.dorvatia.love.modul.blindDateRecord.c;

import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.user.entity.RecommendInfoEntity;

import java.util.List;

public interface UserDateRecordView {

    void setRecords(List<UserDateRecordEntity> records);

    void appendRecords(List<UserDateRecordEntity> records);

    void showLoadResult(boolean success, Integer code, String msg);

    void setRefreshTime(long refreshTime);

    /**
     * UserDateRecordPresenter passes only non-null entities with a positive ownerRoomId.
     */
    void showRecommend(RecommendInfoEntity recommendInfo);

    void showNoRecommend();
}
