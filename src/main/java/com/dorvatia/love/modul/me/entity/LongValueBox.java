/*
 * Mutable box for a single public long, with no constructor or methods.
 */
package com.dorvatia.love.modul.me.entity;

public class LongValueBox {
    public long value;
}
