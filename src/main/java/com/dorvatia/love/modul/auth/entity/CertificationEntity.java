/*
 * Carries a certification token, plus the scene it was requested for, between screens as a
 * Parcelable. Instances are built either by convertFromCertToken from a CertTokenEntity or rebuilt
 * from a Parcel through CREATOR. writeToParcel and the Parcel constructor must use the same field
 * order.
 */
package com.dorvatia.love.modul.auth.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.authen.entity.CertTokenEntity;
import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * Certification info, passed to the auth screens as a Parcelable.
 */
public class CertificationEntity implements Parcelable, Entity {

    public String transactionId = "";
    public String certChannel = "";
    public String certToken = "";
    /**
     * -1 marks the count as unknown; AuthMiddleStateActivity shows the remaining-count text only
     * when the value is 0 or more.
     */
    public int certifyCount = -1;
    public String mScene = "";

    /**
     * certChannel is compared against these values to pick a verification flow, and
     * AuthMiddleStateActivity.createVerifier maps only TYPE_ALI to one.
     */
    public final static String TYPE_ZM = "ZMYZ";
    public final static String TYPE_ALI = "ALI_CLOUD";




    CertificationEntity() {

    }

    /**
     * Convert to this obj from CertTokenEntity with extra info
     */
    public static CertificationEntity convertFromCertToken(CertTokenEntity tokenEntity, String scene) {
        CertificationEntity certEntity = new CertificationEntity();
        certEntity.transactionId = tokenEntity.transactionId;
        certEntity.certToken = tokenEntity.certToken;
        certEntity.certChannel = tokenEntity.certChannel;
        certEntity.certifyCount = tokenEntity.certifyCount;
        certEntity.mScene = scene;

        return certEntity;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: transactionId, certChannel,
     * certToken, certifyCount, mScene. Reordering either side swaps values between fields.
     */
    protected CertificationEntity(Parcel in) {
        transactionId = in.readString();
        certChannel = in.readString();
        certToken = in.readString();
        certifyCount = in.readInt();
        mScene = in.readString();
    }

    public static final Creator<CertificationEntity> CREATOR = new Creator<CertificationEntity>() {
        @Override
        public CertificationEntity createFromParcel(Parcel in) {
            return new CertificationEntity(in);
        }

        @Override
        public CertificationEntity[] newArray(int size) {
            return new CertificationEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(certChannel);
        dest.writeString(certToken);

        dest.writeInt(certifyCount);
        dest.writeString(mScene);
    }
}
