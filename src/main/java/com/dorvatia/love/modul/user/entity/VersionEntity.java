/*
 * App version info read from JSON by Gson and passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle fields in the same order (downloadUrl,
 * iosUrl, isNeedUpdate, newVersion, desc, isNew). Changing the order in one place but not the
 * other would put values into the wrong fields when the object is read back. CREATOR rebuilds
 * instances through the protected constructor.
 */
package com.dorvatia.love.modul.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 版本类型
 */
public class VersionEntity implements Entity, Parcelable
{
    /**
     * The JSON key androidUrl feeds this field, so the Java name differs from the wire name.
     */
    @SerializedName("androidUrl")
    private String downloadUrl;
    @SerializedName("iosUrl")
    private String iosUrl;
    /**
     * Read as a flag by needForceUpdate, where only 1 means forced.
     */
    @SerializedName("isNeedUpdate")
    private int isNeedUpdate;
    @SerializedName("newVersion")
    private int newVersion;        //新版本号
    @SerializedName("desc")
    private String desc;
    /**
     * Read as a flag by isNew(), where only 1 means new.
     */
    @SerializedName("isNew")
    private int isNew;                    //是否新版,0否,1是

    public VersionEntity()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, string, int, int, string, int.
     */
    protected VersionEntity(Parcel in)
    {
        downloadUrl = in.readString();
        iosUrl = in.readString();
        isNeedUpdate = in.readInt();
        newVersion = in.readInt();
        desc = in.readString();
        isNew = in.readInt();
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public String getIosUrl()
    {
        return iosUrl;
    }

    public void setIosUrl(String iosUrl)
    {
        this.iosUrl = iosUrl;
    }

    public int getIsNeedUpdate()
    {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(int isNeedUpdate)
    {
        this.isNeedUpdate = isNeedUpdate;
    }

    public int getNewVersion()
    {
        return newVersion;
    }

    public void setNewVersion(int newVersion)
    {
        this.newVersion = newVersion;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public int getIsNew()
    {
        return isNew;
    }

    public void setIsNew(int isNew)
    {
        this.isNew = isNew;
    }

    /**
     * Only a value of exactly 1 returns true; 0 or any other value returns false.
     */
    public boolean isNew()
    {
        return isNew == 1;
    }

    /**
     * True only when isNeedUpdate is exactly 1.
     */
    public boolean needForceUpdate()
    {
        return isNeedUpdate == 1;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds only strings and ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(downloadUrl);
        dest.writeString(iosUrl);
        dest.writeInt(isNeedUpdate);
        dest.writeInt(newVersion);
        dest.writeString(desc);
        dest.writeInt(isNew);
    }

    @Override
    public String toString()
    {
        return "VersionEntity{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", iosUrl='" + iosUrl + '\'' +
                ", isNeedUpdate=" + isNeedUpdate +
                ", newVersion=" + newVersion +
                ", desc='" + desc + '\'' +
                ", isNew=" + isNew +
                '}';
    }

    /**
     * The createFromParcel and newArray overrides just delegate to the two helper methods above
     * them.
     */
    public static final Creator<VersionEntity> CREATOR = new Creator<VersionEntity>()
    {
        public VersionEntity[] newVersionArray(int size)
        {
            return new VersionEntity[size];
        }

        public VersionEntity parseFromParcel(Parcel in)
        {
            return new VersionEntity(in);
        }

        @Override
        public VersionEntity createFromParcel(Parcel in)
        {
            return parseFromParcel(in);
        }

        @Override
        public VersionEntity[] newArray(int size)
        {
            return newVersionArray(size);
        }
    };
}
