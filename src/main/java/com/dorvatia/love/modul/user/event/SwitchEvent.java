/*
 * Event whose enabled flag comes from the constructor and whose status starts at -1.
 */
package com.dorvatia.love.modul.user.event;

public class SwitchEvent {

    public int status = -1;
    public boolean enabled = true;

    public SwitchEvent(boolean Enabled) {
        enabled = Enabled;
    }

}
