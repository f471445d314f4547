package com.dorvatia.love.modul.liveroom.event;

import com.dorvatia.love.modul.liveroom.entity.GiftSendParams;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;

/**
 * Posted once a gift has been sent to target: the gift, how many, whether it was a fast send and
 * whether the whole stock was selected.
 */
public class GiftSentEvent {

    public GiftTarget target;
    public GiftSendParams gift;
    public int count;
    public boolean fastSend;
    public boolean allinSelected;

    public GiftSentEvent(GiftTarget target, GiftSendParams gift, int count, boolean fastSend, boolean allinSelected) {
        this.target = target;
        this.gift = gift;
        this.count = count;
        this.fastSend = fastSend;
        this.allinSelected = allinSelected;
    }
}
