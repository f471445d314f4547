/*
 * Holds one long, which the constructor sets but which stays publicly writable.
 */
package com.dorvatia.love.modul.me.entity;

public class LongValueEntity {

    public long  value;

    public LongValueEntity(long  value){
        this.value = value;
    }
}
