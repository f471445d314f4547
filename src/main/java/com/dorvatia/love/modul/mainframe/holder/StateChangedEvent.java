/*
 * Holds a single integer state, set by the constructor and publicly mutable.
 */
package com.dorvatia.love.modul.mainframe.holder;

public class StateChangedEvent {
    public int state;

    public StateChangedEvent(int state) {
        this.state = state;
    }
}
