/*
 * Event object that carries a boolean add flag and a long kugouId, both set by its constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AddFriendEvent implements Entity {
    public boolean isAdd;
    public long kugouId;

    public AddFriendEvent(boolean isAdd, long kugouId) {
        this.isAdd = isAdd;
        this.kugouId = kugouId;
    }
}
