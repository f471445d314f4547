/*
 * Holds one boolean enabled flag, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class ToggleEvent  {

    public boolean enabled;

    public ToggleEvent(boolean enabled){
        this.enabled=enabled;
    }


}
