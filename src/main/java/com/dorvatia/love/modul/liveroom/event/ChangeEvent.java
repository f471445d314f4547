/*
 * Holds one boolean changed flag, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class ChangeEvent  {
    public boolean changed;

    public ChangeEvent(boolean c){
        changed=c;
    }
}
