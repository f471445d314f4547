package com.dorvatia.love.common.guard;

/**
 * Image sizes for the guard and medal badges.
 */
public final class GuardHelper {

    private GuardHelper() {
    }

    public static String getCloudImageSizeUrl(String url, String size) {
        return CloudImageUrl.getLogoSizeUrl(url, size);
    }
}
