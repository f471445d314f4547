package com.dorvatia.love.modul.user.entity;

/**
 * The account a mobile registration creates: its id, login token and user name.
 */
public class KugouUserInfo {
    private long userid;
    private String token;
    private String username;

    public KugouUserInfo(long userid, String token, String username) {
        this.userid = userid;
        this.token = token;
        this.username = username;
    }

    public long getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
