package com.dorvatia.love.im.callback;

import com.dorvatia.love.im.bean.IMMessage;

import java.util.List;

/**
 * 消息监听简单的包装，主要统一了消息回调
 */

public abstract class MessageListener<M extends IMMessage> {

    /**
     * 消息回调
     */
    public abstract void onMessages(List<M> data);

}
