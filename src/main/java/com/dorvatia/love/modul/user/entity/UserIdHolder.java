/*
 * Mutable holder for a single kugouId that defaults to 0.
 */
package com.dorvatia.love.modul.user.entity;

public class UserIdHolder {
    public long kugouId;
}
