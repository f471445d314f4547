package com.dorvatia.love.modul.liveroom.dateprocess.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * One topic of the topic template: its text and, for the matchmaker, the date phase it belongs
 * to.
 */
public class TopicContextEntity implements Entity {

    private String value;
    private String phase;

    public String getValue() {
        return value;
    }

    public String getPhase() {
        return phase;
    }
}
