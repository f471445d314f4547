/*
 * Joins the sending interface GiftLogic with the facade GiftService under one type.
 */
package com.dorvatia.love.modul.liveroom.gift.service;

import com.dorvatia.love.modul.liveroom.gift.service.logic.GiftLogic;

public interface GiftService extends GiftLogic,com.dorvatia.love.modul.liveroom.gift.service.facade.GiftService {
}
