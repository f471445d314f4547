package com.dorvatia.love.modul.user.login;

import com.dorvatia.love.modul.user.callback.UserCallback;
import com.dorvatia.love.modul.user.session.UserSession;
import com.zaltatro.common.AppHelper;

/**
 * Logs the current user out when the IM server refuses the login (kicked or expired). The stored
 * account stays for a later login, with auto-login off.
 */
public class UserLoginHelper {

    public static void logout(UserCallback callback) {
        UserSession.logout(AppHelper.getApplication(), false);
    }
}
