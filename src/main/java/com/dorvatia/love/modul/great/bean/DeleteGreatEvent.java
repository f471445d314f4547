package com.dorvatia.love.modul.great.bean;

/**
 * A like row was deleted: the message tab drops the conversation with this user (id is the kugou
 * id as a decimal string).
 */
public class DeleteGreatEvent {
    public final String id;

    public DeleteGreatEvent(String id) {
        this.id = id;
    }
}
