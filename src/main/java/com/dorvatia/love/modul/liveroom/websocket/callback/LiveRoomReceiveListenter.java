package com.dorvatia.love.modul.liveroom.websocket.callback;

/**
 * Receives what reaches the app outside the IM SDK: the room socket's commands and the pushed
 * friend commands and chats. Commands and chats arrive as JSON strings.
 */
public interface LiveRoomReceiveListenter {

    void onNewCmdMsg(String info);

    void onNewChatMsg(String content);

    /**
     * A command of the room socket (such as the kick-and-close notice).
     */
    default void onReceive(String command) {
        onNewCmdMsg(command);
    }

    default void onFriendCommand(String data) {
        onNewCmdMsg(data);
    }

    default void onFriendChat(String data) {
        onNewChatMsg(data);
    }
}
