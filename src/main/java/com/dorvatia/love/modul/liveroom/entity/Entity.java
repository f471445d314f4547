package com.dorvatia.love.modul.liveroom.entity;

/**
 * entity 标记接口
 */
public interface Entity {
}
