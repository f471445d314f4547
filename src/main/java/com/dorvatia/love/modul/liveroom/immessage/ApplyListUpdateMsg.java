/*
 * A single-field message carrying one user id, with a toString for logging.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ApplyListUpdateMsg implements Entity {
    public long kugouId;

    @Override
    public String toString() {
        return "ApplyListUpdateMsg{" +
                "kugouId=" + kugouId +
                '}';
    }
}
