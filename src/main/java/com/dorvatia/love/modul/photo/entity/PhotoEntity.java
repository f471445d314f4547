/*
 * Holds one image's file path, byte size, longer side and selection number, where -1 means not
 * picked. It is Parcelable so lists of it can travel in an Intent. Equality ignores the selection
 * number, so a freshly loaded copy matches an instance that was already picked.
 */
package com.dorvatia.love.modul.photo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 照片对象
 */
public class PhotoEntity implements Parcelable,Entity {

    private String mUri;
    private long mSize;
    private int mMaxSide;
    private int mSelectNum;

    public PhotoEntity(String uri, long size, int maxSide) {
        mUri = uri;
        mSize = size;
        mMaxSide = maxSide;
        // New photos start unpicked at -1; the picker treats any value above 0 as picked and uses
        // it as the 1-based pick order shown on the badge.
        mSelectNum = -1;
    }

    /**
     * Fields are read in the same order writeToParcel writes them (string, long, int, int);
     * changing one order without the other shifts every later field.
     */
    protected PhotoEntity(Parcel in) {
        mUri = in.readString();
        mSize = in.readLong();
        mMaxSide = in.readInt();
        mSelectNum = in.readInt();
    }

    public static final Creator<PhotoEntity> CREATOR = new Creator<PhotoEntity>() {
        @Override
        public PhotoEntity createFromParcel(Parcel in) {
            return new PhotoEntity(in);
        }

        @Override
        public PhotoEntity[] newArray(int size) {
            return new PhotoEntity[size];
        }
    };

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getMaxSide() {
        return mMaxSide;
    }

    public void setMaxSide(int maxSide) {
        mMaxSide = maxSide;
    }

    public int getSelectNum() {
        return mSelectNum;
    }

    public void setSelectNum(int selectNum) {
        mSelectNum = selectNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoEntity that = (PhotoEntity) o;
        // mSelectNum is left out on purpose, so a photo rebuilt from the media store with -1 still
        // equals the picked instance; loadPhotos relies on this through indexOf.
        return mSize == that.mSize &&
                mMaxSide == that.mMaxSide &&
                mUri.equals(that.mUri);
    }

    @Override
    public String toString() {
        return "PhotoEntity{" +
                "mUri=" + mUri +
                ", mSize=" + mSize +
                ", mMaxSide=" + mMaxSide +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeLong(mSize);
        dest.writeInt(mMaxSide);
        dest.writeInt(mSelectNum);
    }


}
