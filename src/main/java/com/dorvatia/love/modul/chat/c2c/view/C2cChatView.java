/*
 * Declares only methods, so all behaviour lies in the screen that implements it. Because it
 * extends ChatMessageView, an implementer must also provide every message method declared there.
 */
package com.dorvatia.love.modul.chat.c2c.view;

import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.view.ChatMessageView;

import java.util.List;

/**
 * 单聊界面：好友关系、对方在线（直播间）状态，以及添加/删除好友的结果
 *
 * @param <T> 会话列表的条目
 */
public interface C2cChatView<T> extends ChatMessageView {

    void onFriendDeleted();

    void showLoading3();

    void hideLoading2();

    void showHint(String message);

    /**
     * 展示对方当前的状态（在线、在直播间）
     */
    void showSession(RoomStatus status);

    void updateFriendState(boolean isFriend);

    void onAddFriendError(String errorMessage, int errorCode);

    void onDeleteFriendFailed();

    void showSessionList(List<T> list);

    void appendSession(List<T> list);
}
