package com.dorvatia.love.im.callback;

/**
 * 消息监听，需要指定监听的
 */
public interface TypedListener<T> extends TypedCallback<T> {

}
