/*
 * Holds one song download's record (its hash key, song details, file path and address, status and
 * byte counts) and carries it between components as a Parcelable. DownloadStore builds it from a
 * table row and writes it back field by field. SongDownloadManager changes it as a download moves
 * on and puts it into its change broadcast.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song download as DownloadStore keeps it and SongDownloadManager broadcasts it.
 * Status: 0 waiting, 2 downloading, 1 done, 3 failed, 4 the file's check failed.
 */
public class DownloadItem implements Parcelable {
    /**
     * The key of the record. It is set only by the public constructor or the parcel and has no
     * setter, so a different song needs a new item. DownloadStore uses it as the primary key.
     */
    private String hash;
    private String name;
    private String singer;
    private String displayName;
    private String path;
    private String url;
    private int status;
    /**
     * Bytes written so far. It is updated in memory while the file is copied and set equal to size
     * once the download finishes.
     */
    private long progress;
    /**
     * Total bytes. The song info gives it first, and the response's content length replaces it
     * when that length is positive.
     */
    private long size;
    private int bitRate;
    private int duration;
    private int songId;
    private int albumId;
    private int multiTrack;
    private long mixSongId;
    /**
     * Stored and carried as it is. updateTaskSize in SongDownloadManager is the only shown code
     * that changes it after loading.
     */
    private long singTime;

    public DownloadItem(String hash) {
        this.hash = hash;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same place in both, or every later value is read from the wrong bytes.
     */
    protected DownloadItem(Parcel in) {
        hash = in.readString();
        name = in.readString();
        singer = in.readString();
        displayName = in.readString();
        path = in.readString();
        url = in.readString();
        status = in.readInt();
        progress = in.readLong();
        size = in.readLong();
        bitRate = in.readInt();
        duration = in.readInt();
        songId = in.readInt();
        albumId = in.readInt();
        multiTrack = in.readInt();
        mixSongId = in.readLong();
        singTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeLong(progress);
        dest.writeLong(size);
        dest.writeInt(bitRate);
        dest.writeInt(duration);
        dest.writeInt(songId);
        dest.writeInt(albumId);
        dest.writeInt(multiTrack);
        dest.writeLong(mixSongId);
        dest.writeLong(singTime);
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needed by Parcelable to rebuild items from a Parcel, such as the item carried in the
     * download change broadcast's Intent.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public String getHash() { return hash; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getProgress() { return progress; }
    public void setProgress(long progress) { this.progress = progress; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getBitRate() { return bitRate; }
    public void setBitRate(int bitRate) { this.bitRate = bitRate; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getSongId() { return songId; }
    public void setSongId(int songId) { this.songId = songId; }
    public int getAlbumId() { return albumId; }
    public void setAlbumId(int albumId) { this.albumId = albumId; }
    public int getMultiTrack() { return multiTrack; }
    public void setMultiTrack(int multiTrack) { this.multiTrack = multiTrack; }
    public long getMixSongId() { return mixSongId; }
    public void setMixSongId(long mixSongId) { this.mixSongId = mixSongId; }
    public long getSingTime() { return singTime; }
    public void setSingTime(long singTime) { this.singTime = singTime; }
}
