package com.zaltatro.common;

/**
 * Session state the library's callers check before a request.
 */
public class CommonState {
    public static boolean isLoggedIn() {
        return AppHelper.checkLoginState();
    }
}
