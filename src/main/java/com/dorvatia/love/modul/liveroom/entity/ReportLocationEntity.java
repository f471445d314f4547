/*
 * Carries a single long kugouId in a public field.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class ReportLocationEntity implements Entity {
    public long kugouId;

}
