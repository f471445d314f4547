/*
 * Marker view type for the system message screen; it adds nothing to ChatMessageView.
 */
package com.dorvatia.love.modul.chat.sys;

import com.dorvatia.love.modul.chat.view.ChatMessageView;

public interface SystemMessageView extends ChatMessageView{
}
