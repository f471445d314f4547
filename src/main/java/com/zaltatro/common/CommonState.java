package com.zaltatro.common;

/**
 * State the library's callers check before a request. isLoggedIn() tells whether the device can
 * reach the servers at all: SmsApi asks it before sending a code (to a user who is not logged in
 * yet) and answers onNotLoggedIn, which the screens show as "no network".
 */
public class CommonState {
    public static boolean isLoggedIn() {
        return AppHelper.isNetworkAvailable();
    }
}
