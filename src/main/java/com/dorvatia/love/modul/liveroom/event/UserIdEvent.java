/*
 * Holds one long userId, set by the constructor.
 */
package com.dorvatia.love.modul.liveroom.event;

public class UserIdEvent {

public long userId;

public UserIdEvent(long id){
    this.userId=id;

}
}
