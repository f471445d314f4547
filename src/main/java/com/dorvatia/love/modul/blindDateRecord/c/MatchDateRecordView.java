/*
 * The display side of match record paging: the first page replaces the list, later pages append,
 * and the refresh time comes in epoch milliseconds.
 */
package com.dorvatia.love.modul.blindDateRecord.c;

import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;

import java.util.List;

public interface MatchDateRecordView {

    void setRecords(List<MatchDateRecordEntity> records);

    void appendRecords(List<MatchDateRecordEntity> records);

    /**
     * The code is -1 when no server code is available.
     */
    void showLoadResult(boolean success, Integer code, String msg);

    void setRefreshTime(long refreshTime);
}
