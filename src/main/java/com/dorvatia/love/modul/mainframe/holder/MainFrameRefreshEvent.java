package com.dorvatia.love.modul.mainframe.holder;

/**
 * 首页刷新推荐列表事件.
 */
public class MainFrameRefreshEvent {

}
