/*
 * Plain holder of the user's province and city, each as a numeric code and a name; the names start
 * as "" so an unfilled entity yields empty text, not null.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Where the user lives, as sent with the login profile.
 */
public class LocationEntity implements Entity {
    private int provinceCode;
    private String provinceName = "";
    private int cityCode;
    private String cityName = "";

    public int getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }
}
