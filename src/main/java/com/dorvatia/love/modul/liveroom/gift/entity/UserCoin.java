/*
 * Plain data holder for a user's coin balance and basic profile values, with no logic.
 */
package com.dorvatia.love.modul.liveroom.gift.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class UserCoin implements Entity {

    /**
     * liveStatus : 0
     * nickName :
     * coin : 0.0
     * userId : 0
     * managerRooms : 0
     * userLogoM :
     */

    public int liveStatus;
    public String nickName;
    public double coin;
    public long userId;
    public int managerRooms;
    public String userLogoM;
}
