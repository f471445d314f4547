/*
 * Receives a geolocation decision: the origin, whether it is allowed, and whether to keep the
 * decision.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public interface GeoPermissionCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
