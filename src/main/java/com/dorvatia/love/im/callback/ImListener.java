/*
 * Callbacks for a conversation list load: failure, empty result, or conversations.
 */
package com.dorvatia.love.im.callback;

import com.dorvatia.love.im.bean.IMConversation;

import java.util.List;

/**
 * 聊天界面接口
 */
public interface ImListener {
        void onFailure4(String msg);
        void onEmpty();
        void onMessages(List<IMConversation> data);
        }
