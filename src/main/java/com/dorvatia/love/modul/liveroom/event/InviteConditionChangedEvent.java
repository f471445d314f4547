package com.dorvatia.love.modul.liveroom.event;

/**
 * The invite condition (gender) changed, so the recommended invite list reloads.
 */
public class InviteConditionChangedEvent extends InviteListRefreshEvent {
}
