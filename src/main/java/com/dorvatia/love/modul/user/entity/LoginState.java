/*
 * Immutable result of a login with the id, token and new-user flag, plus a loginType that can be
 * changed after construction.
 */
package com.dorvatia.love.modul.user.entity;

public class LoginState {
    public final long kugouId;
    public final String token;
    public final boolean newUser;     //是否是新用户
    /**
     * Not set by the constructor, so it stays 0 until assigned.
     */
    public int loginType = 0;      //登录类型

    public LoginState(long kugouId, String token, boolean isNewUser) {
        this.kugouId = kugouId;
        this.token = token;
        newUser = isNewUser;
    }

    /**
     * The output includes the raw token.
     */
    @Override
    public String toString() {
        return "LoginState{" +
                "kugouId=" + kugouId +
                ", token='" + token + '\'' +
                ", newUser=" + newUser +
                ", loginType=" + loginType +
                '}';
    }
}
