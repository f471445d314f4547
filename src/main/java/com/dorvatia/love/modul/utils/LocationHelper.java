package com.dorvatia.love.modul.utils;

import android.content.Context;

/**
 * The province of the last known location ({@link LocationTask#currentLocation}); "" while the
 * location is unknown.
 */
public final class LocationHelper {

    private static LocationHelper instance;

    private LocationHelper() {
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public String getProvinceName() {
        LocationTask.LocationInfo info = LocationTask.currentLocation;
        return info == null || info.province == null ? "" : info.province;
    }

    /** The area code of the location (its first two digits are the province's). */
    public String getProvinceCode() {
        LocationTask.LocationInfo info = LocationTask.currentLocation;
        return info == null || info.citycode == null ? "" : info.citycode;
    }
}
