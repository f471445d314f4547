/*
 * Holds a static, shared last-known location, and defines a parcelable location value plus a
 * listener for location results. The abstract class itself has no instance members.
 */
package com.dorvatia.love.modul.utils;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class LocationTask {

    /**
     * Public and static, so any code can read or replace it. It is null until some code assigns
     * it.
     */
    public static LocationInfo currentLocation;

    public static class LocationInfo implements Parcelable {
        public String city;
        public String province;
        public String citycode;
        public String addrStr;
        public double latitude;
        public double longitude;

        /**
         * Reads fields in the order writeToParcel writes them: longitude, latitude, then the
         * strings city, province, citycode and addrStr. Adding a field means changing both sides
         * at the same position.
         */
        public static final Creator<LocationInfo> CREATOR = new Creator() {

            public LocationInfo readFromParcel(Parcel in) {
                LocationInfo location = new LocationInfo();
                location.longitude = in.readDouble();
                location.latitude = in.readDouble();
                location.city = in.readString();
                location.province = in.readString();
                location.citycode = in.readString();
                location.addrStr = in.readString();
                return location;
            }

            public LocationInfo[] newLocationArray(int size) {
                return new LocationInfo[size];
            }

            @Override
            public LocationInfo createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public LocationInfo[] newArray(int size) {
                return newLocationArray(size);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
            dest.writeString(city);
            dest.writeString(province);
            dest.writeString(citycode);
            dest.writeString(addrStr);
        }

    }

    public interface LocationListener {

        /**
         * On success the location arrives with an error code alongside it; onLocationError carries
         * only the code.
         */
        void onLocationReceived(LocationInfo location, int errorCode);

        void onLocationError(int errorCode);
    }


}
