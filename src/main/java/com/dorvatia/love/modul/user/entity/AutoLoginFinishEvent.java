/*
 * Event object that carries the outcome of an automatic login as an int, meant to be compared
 * against the two result constants.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 *=======================================================
 * Description : 自动登录完成事件
 * =======================================================
 */
public class AutoLoginFinishEvent implements Entity
{
    public static final int AUTO_LOGIN_FAILED = -1;
    public static final int AUTOU_LOGIN_SUCCESS = 1;

    /**
     * Holds whatever the constructor was given; nothing limits it to AUTO_LOGIN_FAILED or
     * AUTOU_LOGIN_SUCCESS.
     */
    public int autoLoginResult;

    public AutoLoginFinishEvent(int result)
    {
        autoLoginResult = result;
    }
}
