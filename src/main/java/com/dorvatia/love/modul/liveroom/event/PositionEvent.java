/*
 * Holds one int position, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class PositionEvent {

    public int position;

    public PositionEvent(int position){
        this.position=position;
    }

}
