/*
 * Holds one int index, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class IndexEvent {
    public int index;

    public IndexEvent(int i){
        index=i;
    }

}
