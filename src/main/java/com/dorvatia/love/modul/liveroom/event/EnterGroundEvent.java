/*
 * Adds a public isEnter flag, false by default, to MembersChangedEvent.
 */
package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class EnterGroundEvent extends MembersChangedEvent implements Entity {

    public boolean isEnter;

}
