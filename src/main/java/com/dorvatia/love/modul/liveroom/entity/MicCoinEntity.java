/*
 * Carries a single int coin value in a public field, zero by default.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class MicCoinEntity implements Entity {
    public int micCoin;
}
