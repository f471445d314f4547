/*
 * Mutable set of playback settings handed to a player: source path, time window, play type,
 * decoding and caching switches, stream identity, preload and pull-cache policy, and timeouts.
 * Fields are public and preset with defaults, so callers set only what differs from them. The int
 * constants at the top name play categories, but nothing in this class checks playType against
 * them.
 */
package com.dorvatia.love.modul.liveroom.entity;

import com.zaltatro.common.player.fxplayer.player.HttpProxyParam;

public class PlayerParam implements Entity {
    // 播放类型。
    public final static int Dorvatia_Live = 0;  // 播放直播视频
    public final static int Dorvatia_Mv = 1;    // 播放短视频
    public final static int Dorvatia_BeautyPK = 2;
    public final static int Dorvatia_LongVideo = 3; // 播放视频（长视频）
    public final static int Dorvatia_Stream = 4;
    public final static int PlayType_other = 100;
    // 播放地址，支持本地地址播放。 目前支持：
    // url：一个或多个，根据配置选择不同的线路进行播放，多个时候，最好由用户选择
    // M3U8: 此类型的文件，url数组的第一个地址
    public String path = null;

    // 视频播放的起止时间
    public long startMs = 0;
    /**
     * Both startMs and endMs default to 0, and nothing here keeps endMs at or above startMs.
     */
    public long endMs = 0;
    // 视频播放的类型，为播放器定义的值。
    public int playType = 0;

    // 是否打开卡顿卡帧数据开关
    public boolean stuckDataSwitch = false;

    // 是否针对卡顿或者预加载使用VideoCache对流进行缓存
    public boolean useStuckCache = false;

    // 是否开启硬解码
    public boolean useHardwareDecode = true;

    // 是否强制硬解，当检测到硬解能力不足时，会自动使用软解播放，设置此属性后，即使硬解能力不足也不会使用软解
    public boolean compulsionHardwareDecode = false;


    // 是否截图,目前支持本地截图有相关的回调, 网络流
    public boolean useCutPic = false;
    public int cutType = 0;
    public boolean isFadeIn = false;

    /**
     * Null by default; this class only holds the reference and never builds one.
     */
    public HttpProxyParam httpProxyParam;
    public long userID = 0;//星友的ID.  对于回声消除，一些混流操作，连麦等功能的识别。比如混流是，每个男/女流都有个唯一的ID，用来区分是哪一路流
    public long roomID = 0;
    public String streamID = null; // 这个值需要唯一，一般是从帧时间戳，用户id,随机数等方式产生，
    public String songHash = null; //mv id
    public String songName = null;
    /**
     * Null by default, which means no preload entries; a non-null array holds one PreloadInfo per
     * entry.
     */
    public PreloadInfo[] preloadInfo = null;
    public boolean isWifi = false; //是否为wifi网络

    public PullStreamConfig pullStreamConfig = null;    //拉流时的缓存管理策略

    public long sessionId = 0;   // 同一次流，拉取流data都是同一个Sessionid

    public int timeout = 2; //网络连接超时时间，单位秒
    /**
     * Defaults are 150 for aStuckTm and 300 for vStuckTm; this class states no unit for either.
     */
    public int aStuckTm = 150;
    public int vStuckTm = 300;
    /**
     * 设置音频模式。这个是针对播放MV或短视频中，首次播放不会自动使用音频模式。
     * 切换：从视频切换到音频模式会由原来的隐藏视频view操作变为隐藏视流，切换到音频模式时，会立即开始音频模式播放，
     * 但是在audioModeNeedTime时间内将一直视频或者音频同时播放（不断隐藏视频或恢复播放），audioModeNeedTime时间后如果播放器仍在缓冲
     * 则会自动恢复到视频播放。
     * 音频模式下seekto功能不生效
     */
    public boolean audioModeSwitch = false;
    /**
     * 允许播放器从视频播放时间倒推多久开始播放音频流，此后不再播放视频流。具体倒推多久以首个缓存帧关键帧为准，如果调用时已经在缓存超过此时间，则从当前时间下一个关键帧
     * 开始纯音频播放。如果调用时缓存不足此值，则先播放视频流，缓存到此值后再变纯音频。由于调用此接口后puller至少要等到下一个关键帧才会重新连接服务器，所以如果GOP
     * 设置过大结合服务器CDN割换配置将会导致一段较长时间的视频播放。
     * 请根据vsttm及服务器配置适当设置。
     */
    public int audioModeNeedTime = 60000;
    // dorvatia native 回调ptr
    public long streamPtr = -1;
}
