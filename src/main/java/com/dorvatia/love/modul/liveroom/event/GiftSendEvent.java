/*
 * Bundles a gift target, the sender's GiftSendParams, a count and a millisecond time value, all
 * set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.GiftSendParams;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;

public class GiftSendEvent {

    public GiftSendEvent(GiftTarget target, GiftSendParams user, int count, long timeMillis) {
        this.target = target;
        this.user = user;
        this.count = count;
        this.timeMillis=timeMillis;
    }


    public GiftTarget target;

    public GiftSendParams user;

    /**
     * Long, although the constructor takes an int, so the value is widened on assignment.
     */
    public long count;

    public long timeMillis;
}
