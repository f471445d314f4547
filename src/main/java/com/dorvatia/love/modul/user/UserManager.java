package com.dorvatia.love.modul.user;

/**
 * The logged-in account as the push layer asks for it.
 */
public class UserManager {

    /** The id held by the running session. */
    public static long getKuGouId() {
        return UserSession.getAccountId();
    }

    /** The id of the session, or else of the login stored on this device. */
    public static long getLocalKuGouId() {
        return UserSession.getUserId();
    }

    /** The token held by the running session. */
    public static String getKuGouToken() {
        return UserSession.getUserSig();
    }

    /** The token of the session, or else of the login stored on this device. */
    public static String getLocalKuGouToken() {
        return UserSession.getUserSigOrFetch();
    }
}
