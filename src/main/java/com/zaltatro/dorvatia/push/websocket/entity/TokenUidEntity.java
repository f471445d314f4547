/*
 * Mutable pair of a user id and a token, defaulting to 0 and empty.
 */
package com.zaltatro.dorvatia.push.websocket.entity;

public class TokenUidEntity {

    public int uid  = 0;
    public String token = "";

}
