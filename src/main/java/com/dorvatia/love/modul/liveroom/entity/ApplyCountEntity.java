/*
 * Applicant count reported for one room, keyed by its room id.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class ApplyCountEntity implements Entity {
    public long roomId;
    public int applyCount;
}
