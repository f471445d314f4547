/*
 * Pairs an int event type with an AnimationItem. Both are private and are set only by the
 * constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;

public class GiftEventHolder {

    private int eventType;

    private AnimationItem giftResource;

    public GiftEventHolder(int eventType, AnimationItem giftResource) {
        this.eventType = eventType;
        this.giftResource = giftResource;
    }
}
