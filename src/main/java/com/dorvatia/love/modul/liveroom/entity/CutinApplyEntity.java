/*
 * Holds the user's coin value as a string, empty by default rather than null.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class CutinApplyEntity implements Entity {
    public String userCoin = "";
}
