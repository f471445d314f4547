/*
 * Certification token response that implements Parcelable, so it can be written to and rebuilt
 * from an Android Parcel.
 */
package com.dorvatia.love.modul.authen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class CertTokenEntity implements Parcelable, Entity {
    public String transactionId;
    public String certChannel;
    public String certToken;

    public int certifyCount;


    public static final String TYPE_ZM = "ZMYZ";
    public static final String TYPE_ALI = "ALI_CLOUD";

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly: transactionId, certChannel,
     * certToken, then certifyCount. A new field has to be added at the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(certChannel);
        dest.writeString(certToken);
        dest.writeInt(certifyCount);
    }

    protected CertTokenEntity(Parcel in) {
        transactionId = in.readString();
        certChannel = in.readString();
        certToken = in.readString();
        certifyCount = in.readInt();
    }

    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<CertTokenEntity> CREATOR = new Parcelable.Creator<CertTokenEntity>() {
        @Override
        public CertTokenEntity createFromParcel(Parcel in) {
            return new CertTokenEntity(in);
        }

        @Override
        public CertTokenEntity[] newArray(int size) {
            return new CertTokenEntity[size];
        }
    };
}
