/*
 * Value object for a user's id, token and type; userType is the only field that can change after
 * construction.
 */
package com.zaltatro.dorvatia.push.websocket.retry.event;

/**
 * 用户状态对象
 */
public final class UserState {
    public final long uid;
    public final String token;
    public int userType = USER_TYPE_DEFAULT;

    /**
     * 用户类型 默认
     */
    public static final int USER_TYPE_DEFAULT = 0;


    public UserState(long uid, String token, int userType) {
        this.uid = uid;
        this.token = token;
        this.userType = userType;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only uid and userType, so two states that differ only in token are equal.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        UserState userState = (UserState) obj;

        if (uid != userState.uid) return false;
        return userType == userState.userType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int by XORing its high and low halves, then mixes in
        // userType.
        int result = (int) (uid ^ (uid >>> 32));
        return 31 * result + userType;
    }
}
