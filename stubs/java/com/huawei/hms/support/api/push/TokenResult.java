package com.huawei.hms.support.api.push;

/**
 * Stand-in for the Huawei HMS push SDK (not served by Maven Central): the result of a token
 * request.
 */
public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
