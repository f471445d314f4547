package com.dorvatia.love.modul.mainframe.holder;

/**
 * 主界面事件通知.
 */
public class MainFrameEvent {

}
