/*
 * One page of dating list entries. The integer flag hasNextPage is exposed as a boolean that is
 * true only for the value 1.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * 交友 列表解析中间层
 */

public class DateListInfo implements Entity{

    public int hasNextPage;
    public List<DateListEntity> list;

    public boolean hasNextPage(){
        return hasNextPage==1;
    }


}
