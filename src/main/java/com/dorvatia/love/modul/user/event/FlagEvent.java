/*
 * Event holding an enabled flag that is set in the constructor and can change later.
 */
package com.dorvatia.love.modul.user.event;

public class FlagEvent {
  public boolean enabled;
  public FlagEvent(boolean enable){
      this.enabled = enable;
  }
}
