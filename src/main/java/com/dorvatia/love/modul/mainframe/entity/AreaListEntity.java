/*
 * Province code and name. toString returns only the name, which is what string-based list views
 * such as ArrayAdapter display.
 */
package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 地点-省份
 */
public class AreaListEntity implements Entity{

    public int provinceCode;
    public String provinceName;

    @Override
    public String toString() {
        return provinceName;
    }
}
