package com.dorvatia.love.modul.chat.message;

/**
 * H5页面通知主界面（约会页）开始直播；订阅 {@link StartLiveEvent} 的一方同样收到
 */
public class ChatNotifyEvent extends StartLiveEvent {
}
