package com.dorvatia.love.modul.chat.message;

/**
 * 通知主界面开始直播前的检查；不携带数据
 */
public class StartLiveEvent {
}
