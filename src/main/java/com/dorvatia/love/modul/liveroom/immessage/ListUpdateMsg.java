/*
 * A bare message carrying one user id, with no methods.
 */
package com.dorvatia.love.modul.liveroom.immessage;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class ListUpdateMsg implements Entity {
    public long kugouId;
}
