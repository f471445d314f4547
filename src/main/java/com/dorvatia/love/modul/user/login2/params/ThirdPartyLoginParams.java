package com.dorvatia.love.modul.user.login2.params;

/**
 * What an open-id login sends: the platform's app id, the user's open id there and its access
 * token.
 */
public class ThirdPartyLoginParams {
    private final String appId;
    private final String openId;
    private final String accessToken;

    public ThirdPartyLoginParams(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
