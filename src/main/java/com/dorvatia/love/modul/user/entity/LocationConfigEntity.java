package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * =======================================================
 * Description : 地区列表配置
 * =======================================================
 */
public class LocationConfigEntity implements Entity {
    /**
     * 分类code
     */
    public int code;

    /**
     * 分类名称
     */
    public String name;

    /**
     * 列表
     */
    public List<CodeEntity> city;
}
