package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * The cash an invited user receives on joining through an invite: the amount (text, in yuan).
 */
public class ReceiveInitCashEntity implements Entity {
    public String cash;
}
