/*
 * Contract for a provider that holds a token, takes request parameters and authenticates with a
 * token and device identifiers.
 */
package com.dorvatia.love.modul.auth.provider;

public interface AuthProvider {

    void setToken(String tokenStr);

    String getToken();

    void setParams(AuthRequest request);

    void authenticate(String token, String imei, String imsi, AuthCallback authCallback);
}
