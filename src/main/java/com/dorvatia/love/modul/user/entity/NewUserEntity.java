/*
 * Reports whether the user is new, based on a single integer flag.
 */
package com.dorvatia.love.modul.user.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p>
 * 判断是否是新用户
 */
public class NewUserEntity implements Entity
{
    /**
     * 为1时表示新用户
     */
    private int display;

    public boolean isNewUser()
    {
        // Only a value of exactly 1 counts as new; the default 0 or any other value returns false.
        return display == 1;
    }
}
