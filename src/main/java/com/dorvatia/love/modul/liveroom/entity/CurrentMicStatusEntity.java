package com.dorvatia.love.modul.liveroom.entity;

/**
 * Current mic state as a single int code, with the codes listed on the field.
 */
public class CurrentMicStatusEntity implements Entity {
    /**
     * 当前正在执行的麦状态,0 表示空麦 1 表示有麦 2 表示有人正
     */
    public int micStatus;
}
