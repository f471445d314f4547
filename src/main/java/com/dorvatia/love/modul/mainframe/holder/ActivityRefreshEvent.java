package com.dorvatia.love.modul.mainframe.holder;

/**
 * 活动变化
 */
public class ActivityRefreshEvent {

}
