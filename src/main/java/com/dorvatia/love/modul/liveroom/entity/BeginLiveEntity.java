/*
 * Holds the data needed to start a live broadcast: room and stream identity, token, primary and
 * spare servers, RTMP addresses and timing values. It is Parcelable so it can be passed between
 * Android components. writeToParcel and the Parcel constructor must write and read fields in the
 * same order and with the same types, or every later field is misread.
 */
package com.dorvatia.love.modul.liveroom.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BeginLiveEntity implements Parcelable, Entity {

    public String title;
    public String location;
    public String imgPath;
    public long beginTime;
    public long roomPopularity;
    public long kugouId;
    public int roomId;
    public String streamName;
    public String token;
    public String liveServer;
    public String spareLiveServer;
    public int censored;
    public List<String> rtmp;
    public int sid;
    public int expire;

    /**
     * Defaults to an empty string rather than null, including for instances built by the Parcel
     * constructor.
     */
    public String extraData = "";

    /**
     * Empty constructor for creating the object and then filling its public fields directly.
     */
    public BeginLiveEntity() {
    }

    @Override
    public String toString() {
        return "BeginLiveEntity{" +
                "title='" + title + '\'' +
                ", location='" + location + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", beginTime=" + beginTime +
                ", roomPopularity=" + roomPopularity +
                ", kugouId=" + kugouId +
                ", roomId=" + roomId +
                ", streamName='" + streamName + '\'' +
                ", token='" + token + '\'' +
                ", liveServer='" + liveServer + '\'' +
                ", spareLiveServer='" + spareLiveServer + '\'' +
                ", censored=" + censored + '\'' +
                ", rtmp=" + rtmp + '\'' +
                ", sid=" + sid + '\'' +
                ", expire=" + expire + '\'' +
                ", extraData=" + extraData + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both methods.
     */
    protected BeginLiveEntity(Parcel in) {
        title = in.readString();
        location = in.readString();
        imgPath = in.readString();
        beginTime = in.readLong();
        roomPopularity = in.readLong();
        kugouId = in.readLong();
        roomId = in.readInt();
        streamName = in.readString();
        token = in.readString();
        liveServer = in.readString();
        spareLiveServer = in.readString();
        censored = in.readInt();
        // Returns a new ArrayList, while a null list written by writeStringList comes back as
        // null.
        rtmp = in.createStringArrayList();
        sid = in.readInt();
        expire = in.readInt();
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BeginLiveEntity> CREATOR = new Creator<BeginLiveEntity>() {
        @Override
        public BeginLiveEntity createFromParcel(Parcel in) {
            return new BeginLiveEntity(in);
        }

        @Override
        public BeginLiveEntity[] newArray(int size) {
            return new BeginLiveEntity[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(location);
        parcel.writeString(imgPath);
        parcel.writeLong(beginTime);
        parcel.writeLong(roomPopularity);
        parcel.writeLong(kugouId);
        parcel.writeInt(roomId);
        parcel.writeString(streamName);
        parcel.writeString(token);
        parcel.writeString(liveServer);
        parcel.writeString(spareLiveServer);
        parcel.writeInt(censored);
        parcel.writeStringList(rtmp);
        parcel.writeInt(sid);
        parcel.writeInt(expire);
    }
}
