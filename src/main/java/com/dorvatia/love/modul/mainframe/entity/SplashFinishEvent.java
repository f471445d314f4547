package com.dorvatia.love.modul.mainframe.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * SplashActivity加载完毕的event
 */

public class SplashFinishEvent implements Entity {
}
