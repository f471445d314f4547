/*
 * Describes one splash or recommendation item as Parcelable data: image paths, target room or
 * concert ids, a display window and a room type code, with getters and setters for each. When the
 * entity is built, it also measures the screen once, so getImgPathIphonex can choose between two
 * image paths for tall screens. The Parcel constructor and writeToParcel must use the same field
 * order. isPk, concertType and the screen fields are not written to the parcel, so after a round
 * trip isPk and concertType hold their defaults and the screen fields are measured again on the
 * receiving side.
 */
package com.dorvatia.love.modul.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.zaltatro.common.AppHelper;

public class SplashImageEntity implements Parcelable, Entity {

    private long id;

    private String localFilePath;

    private int isUsed;

    private int isInterviewRoom;

    private int clickable;

    private long roomId;

    /**
     * Defaults to 2, and liveMode defaults to 0, so a freshly built entity already passes
     * isAllowFullScreen until either value is changed.
     */
    private int streamType = STREAMTYPE_SUPER_DEFINITION; //视频清晰度   0：普清  1：高清  2：超清

    private int liveMode = LIVEMODE_SINGLE_SCREEN; //横竖屏  0：竖屏  1：横屏  2：大小屏

    private String activityUrl;

    private long concertId;

    private int concertType; //演唱会类型

    private long kugouId;

    private String imgPath; //图片地址

    /**
     * Raw value as set or parcelled; the getter with the same name may return imgPath instead.
     */
    private String imgPathIphonex; //图片地址

    private String title;

    private int type; //房间类型

    private long startTime;

    private long endTime;

    private int isPk;

    //官方选择id
    private int officialChoiceId;

    // 新增演唱会房间类型
    public static final int TYPE_KUGOULIVE_CONCERT_NEW = 7;

    /**
     * Values for streamType, matching the comment on that field: 0 ordinary, 1 high, 2 super
     * definition.
     */
    public static final int STREAMTYPE_ORDINARY_DEFINITION = 0;
    public static final int STREAMTYPE_HIGH_DEFINITION = 1;
    public static final int STREAMTYPE_SUPER_DEFINITION = 2;

    /**
     * Values for liveMode: 0 single screen, 1 left-right, 2 big-small.
     */
    public static final int LIVEMODE_SINGLE_SCREEN = 0;
    public static final int LIVEMODE_LEFTRIGHT_SCREEN = 1;
    public static final int LIVEMODE_BIGSMALL_SCREEN = 2;

    /**
     * Display size in pixels, read once at construction and not updated after rotation or resize.
     */
    private float mSrceenWidth;
    private float mSrceenHeight;
    private boolean mIsSpecialSrceen;

    public SplashImageEntity() {
        mSrceenHeight = SystemUtils.getDisplayHeight(AppHelper.getApplication());
        mSrceenWidth = SystemUtils.getDisplayWidth(AppHelper.getApplication());
        // A screen taller than 16:9 counts as special. For example, 2340/1080 is about 2.17, which
        // is above 1.78, so it is special; 1920/1080 equals 16/9 in float, so the strict
        // comparison leaves it false.
        mIsSpecialSrceen = (mSrceenHeight / mSrceenWidth) > 16 / 9f;
    }

    /**
     * Calls this() first so the screen fields are measured. Each read must match writeToParcel in
     * type and position, because Parcel values carry no names; any field added to one method must
     * be added at the same point in the other.
     */
    protected SplashImageEntity(Parcel in) {
        this();
        id = in.readLong();
        isUsed = in.readInt();
        isInterviewRoom = in.readInt();
        clickable = in.readInt();
        roomId = in.readLong();
        streamType = in.readInt();
        liveMode = in.readInt();
        activityUrl = in.readString();
        concertId = in.readLong();
        kugouId = in.readLong();
        imgPath = in.readString();
        imgPathIphonex = in.readString();
        title = in.readString();
        type = in.readInt();
        localFilePath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        officialChoiceId = in.readInt();
    }

    public int getIsPk() {
        return isPk;
    }

    public void setIsPk(int isPk) {
        this.isPk = isPk;
    }

    /**
     * Parcelable requires this static field to rebuild instances; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<SplashImageEntity> CREATOR = new Creator<SplashImageEntity>() {
        @Override
        public SplashImageEntity createFromParcel(Parcel in) {
            return new SplashImageEntity(in);
        }

        @Override
        public SplashImageEntity[] newArray(int size) {
            return new SplashImageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(isUsed);
        dest.writeInt(isInterviewRoom);
        dest.writeInt(clickable);
        dest.writeLong(roomId);
        dest.writeInt(streamType);
        dest.writeInt(liveMode);
        dest.writeString(activityUrl);
        dest.writeLong(concertId);
        dest.writeLong(kugouId);
        dest.writeString(imgPath);
        dest.writeString(imgPathIphonex);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(localFilePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(officialChoiceId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getIsInterviewRoom() {
        return isInterviewRoom;
    }

    public void setIsInterviewRoom(int isInterviewRoom) {
        this.isInterviewRoom = isInterviewRoom;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public void setLiveMode(int liveMode) {
        this.liveMode = liveMode;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getConcertId() {
        return concertId;
    }

    public void setConcertId(long concertId) {
        this.concertId = concertId;
    }

    public int getConcertType() {
        return concertType;
    }

    public void setConcertType(int concertType) {
        this.concertType = concertType;
    }

    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Returns imgPathIphonex only when the screen was measured as taller than 16:9 and that path
     * is non-empty; in every other case it returns imgPath. For example, on a 1080x2340 screen
     * with imgPathIphonex null, the caller gets imgPath.
     */
    public String getImgPathIphonex() {
        String tempImgPath = "";
        if (mIsSpecialSrceen) {
            if (TextUtils.isEmpty(imgPathIphonex)) {
                tempImgPath = getImgPath();
            } else {
                tempImgPath = imgPathIphonex;
            }
        } else {
            tempImgPath = getImgPath();
        }
        return tempImgPath;
    }

    public void setImgPathIphonex(String imgPathIphonex) {
        this.imgPathIphonex = imgPathIphonex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The literals are STREAMTYPE_SUPER_DEFINITION (2) and LIVEMODE_SINGLE_SCREEN (0), so only
     * super-definition single-screen items qualify.
     */
    public boolean isAllowFullScreen() {
        return streamType == 2 && liveMode == 0;
    }

    /**
     * 2 and 5 are TYPE_STAR_RECOMMEND and TYPE_MOBILE_LIVE; concert types 4 and 7 and the chat
     * room type 6 return false.
     */
    public boolean isLiveRoomType() {
        return type == 2 || type == 5;
    }

    public int getOfficialChoiceId() {
        return officialChoiceId;
    }

    public void setOfficialChoiceId(int officialChoiceId) {
        this.officialChoiceId = officialChoiceId;
    }

    /**
     * 1:无
     */
    public static final int TYPE_NONE = 1;

    /**
     * 2:普通直播间:星推荐
     */
    public static final int TYPE_STAR_RECOMMEND = 2;

    /**
     * 3:h5活动页面:活动页面扩展
     */
    public static final int TYPE_ACT_EXPAND = 3;

    /**
     * 4:演唱会
     */
    public static final int TYPE_KUGOULIVE_CONCERT = 4;

    /**
     * 5:竖屏直播间
     */
    public static final int TYPE_MOBILE_LIVE = 5;

    /**
     * 6:ChatRoom直播间
     */
    public static final int TYPE_KUGOULIVE_CHATROOM = 6;

    /**
     * 9:短视频话题详情
     */
    public static final int TYPE_SHORTVIDEO_TOPIC = 9;

    /**
     * 10:短视频推荐流页面
     */
    public static final int TYPE_SHORTVIDEO_RECOMMEND = 10;

    /**
     * 11:短视频播放
     */
    public static final int TYPE_SHORTVIDEO_PLAY = 11;

    /**
     * 12:短视频H5页面
     */
    public static final int TYPE_SHORTVIDEO_H5 = 12;

    /**
     * 13:短视频音乐合集详情页
     */
    public static final int TYPE_SHORTVIDEO_MUSIC_COLLECTION = 13;


}
