/*
 * Holds a message text, which may be null, and a timestamp that the constructor leaves at zero.
 */
package com.dorvatia.love.modul.chat.group.pending;

import android.support.annotation.Nullable;

public class GroupItem {
    @Nullable
    public String content;
    public long timestamp;

    public GroupItem(String content) {
        this.content = content;
    }
}
