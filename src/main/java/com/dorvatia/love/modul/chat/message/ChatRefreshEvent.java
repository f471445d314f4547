/*
 * Empty marker event, posted on EventBus for lone friend-type messages.
 */
package com.dorvatia.love.modul.chat.message;

public class ChatRefreshEvent {
}
