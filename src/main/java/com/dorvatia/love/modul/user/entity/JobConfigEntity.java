package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.List;

/**
 * =======================================================
 * Description : 职业列表配置
 * =======================================================
 */
public class JobConfigEntity implements Entity {
    /**
     * 分类名称
     */
    public String name;

    /**
     * 职业列表
     */
    public List<CodeEntity> job;
}
