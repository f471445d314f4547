/*
 * Event holding a mutable token string set at construction.
 */
package com.dorvatia.love.modul.user.event;

public class TextEvent {
    public String token;
    public TextEvent(String token){
        this.token = token;
    }
}
