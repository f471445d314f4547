package com.dorvatia.love.modul.user;

/**
 * The account that the login flow fills in. Id, name, token, user sig, sex and profile are those
 * of the process-wide UserSession (restore() maps the stored login the same way), so whatever the
 * login methods set here is what the rest of the app reads there.
 */
public class UserAccount {
    private static volatile boolean loggedIn;
    private static volatile boolean tokenLogin;

    public static void setLoginInfo(long userId, String userName, String token) {
        UserSession.setAccount(userId, userName, token);
    }

    public static long getUserId() {
        return UserSession.getAccountId();
    }

    public static String getUserName() {
        return UserSession.getUserNick();
    }

    public static String getToken() {
        return UserSession.getUserSig();
    }

    public static String getUserSig() {
        return UserSession.getSessionId();
    }

    public static void setUserSig(String userSig) {
        UserSession.setSessionId(userSig);
    }

    public static int getSex() {
        return UserSession.getUserType();
    }

    public static void setSex(int sex) {
        UserSession.setUserType(sex);
    }

    public static void setUserInfo(UserInfo userInfo) {
        UserSession.setCurrentUser(userInfo);
    }

    public static void setPartnerId(int partnerId) {
        UserSession.setPartnerId(partnerId);
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setTokenLogin(boolean value) {
        tokenLogin = value;
    }

    public static boolean isTokenLogin() {
        return tokenLogin;
    }

    /**
     * Forgets the account: the session is cleared and both flags drop.
     */
    public static void clearLoginInfo() {
        UserSession.clear();
        loggedIn = false;
        tokenLogin = false;
    }
}
