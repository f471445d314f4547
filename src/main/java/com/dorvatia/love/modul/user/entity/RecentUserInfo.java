package com.dorvatia.love.modul.user.entity;

/**
 * An account that logged in on this device: name, password hash and the time of its last login.
 * The most recent login sorts first.
 */
public class RecentUserInfo implements Comparable<RecentUserInfo> {
    private String username;
    private String md5Password;
    private long lastLoginTime;

    public RecentUserInfo(String username, String md5Password, long lastLoginTime) {
        this.username = username;
        this.md5Password = md5Password;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUsername() {
        return username;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public int compareTo(RecentUserInfo other) {
        return Long.compare(other.lastLoginTime, lastLoginTime);
    }
}
