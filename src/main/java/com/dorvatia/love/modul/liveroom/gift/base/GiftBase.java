package com.dorvatia.love.modul.liveroom.gift.base;

/**
 * Description:礼物公共
 */
public class GiftBase {
}
