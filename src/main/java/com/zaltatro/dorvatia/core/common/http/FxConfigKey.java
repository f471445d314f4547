/*
 * Wraps a configuration key string so it can serve as a map key and be passed in a Parcel.
 * Equality and hash come only from the string, and a null key becomes an empty string. Two keys
 * built from the same text are therefore interchangeable, and a parcelled key reads back equal to
 * the one written.
 */
package com.zaltatro.dorvatia.core.common.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配置key
 *
 */
public class FxConfigKey implements Parcelable {
    
    public static final Parcelable.Creator<FxConfigKey> CREATOR = new Parcelable.Creator<FxConfigKey>() {

        @Override
        public FxConfigKey createFromParcel(Parcel source) {
            return new FxConfigKey(source.readString());
        }

        @Override
        public FxConfigKey[] newArray(int size) {
            return new FxConfigKey[size];
        }

    };

    /**
     * 配置key
     */
    public final String key;

    public FxConfigKey(String key) {
        if (key == null) {
            this.key = "";
        } else {
            this.key = key;
        }
    }

    /**
     * The default value is accepted but dropped; only the key is stored.
     */
    public FxConfigKey(String key, String defaultValue) {
        this(key);
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not an FxConfigKey falls back to identity, which gives false here
        // because o cannot be this instance.
        if (o == null || !(o instanceof FxConfigKey)) {
            return super.equals(o);
        }

        FxConfigKey k = (FxConfigKey) o;
        return this.key.equals(k.key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

}
