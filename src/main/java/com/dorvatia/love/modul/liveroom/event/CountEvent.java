/*
 * Holds one int count, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class CountEvent  {

    public int count;

    public CountEvent(int count){
        this.count=count;
    }
}
