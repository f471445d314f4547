/*
 * Holds a room id and the id of the user taken off the mic. In toString output that id appears
 * under the label banKugouId.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class LeaveMicByOwnerMsg implements Entity {
    public long kickOutKugouId;
    public long roomId;

    @Override
    public String toString() {
        return "LeaveMicByOwnerMsg{" +
                "roomId=" + roomId +
                ", banKugouId=" + kickOutKugouId +
                '}';
    }
}
