package com.dorvatia.love.modul.user.login2.params;

/**
 * What an account login sends: user name and password hash, and, once a slide check was passed,
 * its ticket and key. The two phone fields (autoLogin: the bound mobile, sessionId: its code) go
 * with the password when the server asks for a second check; they stay empty otherwise.
 */
public class AccountLoginParams {
    private final String userName;
    private final String password;
    private String ticket;
    private String verifyKey;
    private String autoLogin;
    private String sessionId;

    public AccountLoginParams(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public AccountLoginParams setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    /** The slide check's ticket, sent as the verify code. */
    public String getVerifyCode() {
        return ticket;
    }

    public AccountLoginParams setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
        return this;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public String getAutoLogin() {
        return autoLogin;
    }

    public String getSessionId() {
        return sessionId;
    }
}
