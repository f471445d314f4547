package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.io.Serializable;

/**
 * A coded choice (education, job, city, hobby, age ...): the code the server keeps and the name
 * shown.
 */
public class CodeEntity implements Entity, Serializable {
    private int code;
    private String name = "";
    /** Set when the entity is a place: its province and city. */
    private String provinceName = "";
    private String cityName = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}
