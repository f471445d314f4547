package com.zego.zegoliveroom;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.mixstream.IZegoMixStreamCallback;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamJNI;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoMediaSideCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central; its media engine is native). The
 * rooms live in this process: each instance that logs in to a room id joins it, the streams it
 * publishes are listed there, and the other members hear of them (onStreamUpdated 2001 added,
 * 2002 removed) and can play them. No audio or video is captured, sent or drawn; a played stream
 * reports the capture size its publisher set. Callbacks come on the main thread, as the SDK's do.
 */
public class ZegoLiveRoom {

    /** Gives the SDK the application (and where its native parts and logs would go). */
    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;
    /** Play state: the stream is not (or no longer) published in the room. */
    public static final int ERROR_STREAM_NOT_EXIST = 12301004;

    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static SDKContext sdkContext;
    private static String userID = "";
    private static String userName = "";
    private static ZegoVideoFilterFactory videoFilterFactory;
    private static boolean testEnv;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private long appID;
    private ZegoAvConfig avConfig = new ZegoAvConfig(1);
    private Room room;
    private int role;
    private String publishingStream;
    private final Map<String, Object> playing = new LinkedHashMap<>();
    private Object previewView;
    private boolean previewing;
    private boolean micEnabled = true;
    private boolean cameraEnabled = true;
    private boolean frontCam = true;
    private int playVolume = 100;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoLiveEventCallback liveEventCallback;
    private IZegoDeviceEventCallback deviceEventCallback;
    private IZegoMediaSideCallback mediaSideCallback;
    private IZegoAudioPrepCallback audioPrepCallback;

    private static final class Room {
        final String id;
        final List<ZegoLiveRoom> members = new ArrayList<>();
        final Map<String, ZegoStreamInfo> streams = new LinkedHashMap<>();
        final Map<String, ZegoLiveRoom> publishers = new HashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    // ---- process-wide settings ----

    public static void setSDKContext(SDKContext context) {
        // Only stored; no native library is loaded from getSoFullPath here, as the Zego SDK would
        // do.
        sdkContext = context;
    }

    public static void setUser(String id, String name) {
        userID = id == null ? "" : id;
        userName = name == null ? "" : name;
    }

    /**
     * Only stored and never read in this stub, whereas the Zego SDK uses it to pick its test
     * environment.
     */
    public static void setTestEnv(boolean test) {
        testEnv = test;
    }

    /**
     * Ignored here, like the next three settings; the Zego SDK switches audio preprocessing, the
     * audio device mode and hardware decoding and encoding with them.
     */
    public static void enableAudioPrep(boolean enable) {
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void requireHardwareDecoder(boolean require) {
    }

    public static void requireHardwareEncoder(boolean require) {
    }

    public static synchronized boolean setVideoFilterFactory(ZegoVideoFilterFactory factory) {
        videoFilterFactory = factory;
        return true;
    }

    /** The streams published in a room now (for a look from outside the SDK). */
    public static synchronized List<ZegoStreamInfo> getStreams(String roomID) {
        Room r = ROOMS.get(roomID);
        return r == null ? new ArrayList<ZegoStreamInfo>() : new ArrayList<>(r.streams.values());
    }

    // ---- SDK life ----

    public boolean initSDK(long appID, byte[] appSign, Context context) {
        // Any non-empty sign passes and init succeeds at once; the Zego SDK checks the app ID and
        // sign against its servers.
        if (appSign == null || appSign.length == 0) {
            return false;
        }
        this.appID = appID;
        initialized = true;
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        if (config == null) {
            return false;
        }
        avConfig = config;
        return true;
    }

    /**
     * Ignored here; in the Zego SDK this switches echo cancellation, and the next two set the
     * latency mode and the app orientation of the video.
     */
    public void enableAEC(boolean enable) {
    }

    public void setLatencyMode(int mode) {
    }

    /**
     * Ignored: sendMediaSideInfo works here whether or not this was called, whereas the Zego SDK
     * sends side info only once it is switched on with this before publishing.
     */
    public void setMediaSideFlags(boolean start, boolean onlyAudio) {
    }

    public void setAppOrientation(int rotation) {
    }

    public void setPlayVolume(int volume) {
        playVolume = Math.max(0, Math.min(100, volume));
    }

    public int getPlayVolume() {
        return playVolume;
    }

    /**
     * Nothing is paused or resumed here; the Zego SDK pauses and resumes the named engine module,
     * such as audio.
     */
    public void pauseModule(int module) {
    }

    public void resumeModule(int module) {
    }

    // ---- callbacks ----

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback cb) {
        publisherCallback = cb;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback cb) {
        playerCallback = cb;
    }

    public void setZegoRoomCallback(IZegoRoomCallback cb) {
        roomCallback = cb;
    }

    public void setZegoLiveEventCallback(IZegoLiveEventCallback cb) {
        liveEventCallback = cb;
    }

    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback cb) {
        deviceEventCallback = cb;
    }

    public void setZegoMediaSideCallback(IZegoMediaSideCallback cb) {
        mediaSideCallback = cb;
    }

    public void setZegoAudioPrepCallback(IZegoAudioPrepCallback cb) {
        audioPrepCallback = cb;
    }

    // ---- room ----

    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (!initialized || roomID == null || roomID.isEmpty()) {
            return false;
        }
        logoutRoom();
        final ZegoStreamInfo[] existing;
        synchronized (ZegoLiveRoom.class) {
            Room r = ROOMS.get(roomID);
            if (r == null) {
                r = new Room(roomID);
                ROOMS.put(roomID, r);
            }
            r.members.add(this);
            room = r;
            existing = r.streams.values().toArray(new ZegoStreamInfo[0]);
        }
        this.role = role;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(0, existing);
                }
            }
        });
        return true;
    }

    public boolean logoutRoom() {
        if (room == null) {
            return false;
        }
        stopPublishing();
        for (String s : new ArrayList<>(playing.keySet())) {
            stopPlayingStream(s);
        }
        synchronized (ZegoLiveRoom.class) {
            room.members.remove(this);
            if (room.members.isEmpty()) {
                ROOMS.remove(room.id);
            }
        }
        room = null;
        return true;
    }

    public String getRoomID() {
        return room == null ? null : room.id;
    }

    // ---- capture and publish ----

    public boolean setPreviewView(Object view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return playing.containsKey(streamID);
    }

    public boolean enableCamera(boolean enable) {
        cameraEnabled = enable;
        return initialized;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return initialized;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean enableCaptureMirror(boolean enable) {
        return true;
    }

    public boolean enablePreviewMirror(boolean enable) {
        return true;
    }

    public boolean setFrontCam(boolean front) {
        frontCam = front;
        return true;
    }

    public boolean enableTorch(boolean enable) {
        return !frontCam;
    }

    /** Capture starts (no camera here): the capture size comes from the AV config. */
    public boolean startPreview() {
        if (!initialized) {
            return false;
        }
        if (!previewing) {
            previewing = true;
            final int w = avConfig.getVideoCaptureResolutionWidth();
            final int h = avConfig.getVideoCaptureResolutionHeight();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (publisherCallback != null) {
                        publisherCallback.onCaptureVideoSizeChangedTo(w, h);
                        publisherCallback.onCaptureVideoFirstFrame();
                    }
                }
            });
        }
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean startPublishing(final String streamID, String title, int flag) {
        if (!initialized || room == null || streamID == null || streamID.isEmpty()) {
            return false;
        }
        final ZegoStreamInfo info = new ZegoStreamInfo();
        info.userID = userID;
        info.userName = userName;
        info.streamID = streamID;
        info.extraInfo = title == null ? "" : title;
        final List<ZegoLiveRoom> others;
        synchronized (ZegoLiveRoom.class) {
            if (room.streams.containsKey(streamID)) {
                post(publisherCallback == null ? null : new Runnable() {
                    @Override
                    public void run() {
                        publisherCallback.onPublishStateUpdate(ERROR_STREAM_NOT_EXIST + 1, streamID, new HashMap<String, Object>());
                    }
                });
                return true;
            }
            room.streams.put(streamID, info);
            room.publishers.put(streamID, this);
            others = new ArrayList<>(room.members);
            others.remove(this);
        }
        publishingStream = streamID;
        final String roomID = room.id;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null) {
                    HashMap<String, Object> urls = new HashMap<>();
                    // These addresses are built from room and stream id and lead to no server,
                    // unlike the Zego SDK, which reports the real addresses of the published
                    // stream.
                    urls.put("rtmpList", new String[]{"rtmp://" + roomID + "/" + streamID});
                    urls.put("flvList", new String[]{"http://" + roomID + "/" + streamID + ".flv"});
                    urls.put("hlsList", new String[]{"http://" + roomID + "/" + streamID + ".m3u8"});
                    publisherCallback.onPublishStateUpdate(0, streamID, urls);
                    // Quality is told once, from the AV config; the Zego SDK reports measured
                    // quality again and again at intervals while publishing.
                    ZegoPublishStreamQuality q = new ZegoPublishStreamQuality();
                    q.quality = 0;
                    q.vnetFps = avConfig.getVideoFPS();
                    q.vencFps = avConfig.getVideoFPS();
                    q.vkbps = avConfig.getVideoBitrate() / 1000.0;
                    q.width = avConfig.getVideoEncodeResolutionWidth();
                    q.height = avConfig.getVideoEncodeResolutionHeight();
                    publisherCallback.onPublishQualityUpdate(streamID, q);
                }
                for (ZegoLiveRoom m : others) {
                    m.streamsChanged(STREAM_ADDED, info, roomID);
                }
            }
        });
        return true;
    }

    public boolean stopPublishing() {
        if (room == null || publishingStream == null) {
            return false;
        }
        final ZegoStreamInfo info;
        final List<ZegoLiveRoom> others;
        synchronized (ZegoLiveRoom.class) {
            info = room.streams.remove(publishingStream);
            room.publishers.remove(publishingStream);
            others = new ArrayList<>(room.members);
            others.remove(this);
        }
        publishingStream = null;
        if (info != null) {
            final String roomID = room.id;
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (ZegoLiveRoom m : others) {
                        m.streamsChanged(STREAM_DELETED, info, roomID);
                    }
                }
            });
        }
        return true;
    }

    public String getPublishingStream() {
        return publishingStream;
    }

    private void streamsChanged(final int type, final ZegoStreamInfo info, final String roomID) {
        if (type == STREAM_DELETED && playing.remove(info.streamID) != null && playerCallback != null) {
            playerCallback.onPlayStateUpdate(ERROR_STREAM_NOT_EXIST, info.streamID);
        }
        if (roomCallback != null) {
            roomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{info}, roomID);
        }
    }

    public boolean mixStream(final ZegoCompleteMixStreamInfo info, final int seq) {
        if (!initialized || room == null || info == null || info.outputStreamId == null) {
            return false;
        }
        // No stream is mixed: the answer comes at once with error 0, the seq and the input count,
        // whereas the Zego SDK has its servers mix the inputs into the output stream.
        main.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = new HashMap<>();
                result.put("mixConfigSeq", seq);
                result.put("inputCount", info.inputStreamList == null ? 0 : info.inputStreamList.length);
                IZegoMixStreamCallback cb = ZegoMixStreamJNI.getCallback();
                if (cb != null) {
                    cb.onMixStreamConfigUpdate(0, info.outputStreamId, result);
                }
            }
        });
        return true;
    }

    // ---- play ----

    public boolean startPlayingStream(final String streamID, Object view) {
        if (!initialized || room == null || streamID == null) {
            return false;
        }
        final ZegoLiveRoom publisher;
        synchronized (ZegoLiveRoom.class) {
            publisher = room.publishers.get(streamID);
        }
        if (publisher != null) {
            playing.put(streamID, view);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback == null) {
                    return;
                }
                if (publisher == null) {
                    playerCallback.onPlayStateUpdate(ERROR_STREAM_NOT_EXIST, streamID);
                    return;
                }
                playerCallback.onPlayStateUpdate(0, streamID);
                ZegoAvConfig c = publisher.avConfig;
                playerCallback.onVideoSizeChangedTo(streamID, c.getVideoEncodeResolutionWidth(), c.getVideoEncodeResolutionHeight());
                // Told once, with the publisher's configured fps and size, where the Zego SDK
                // reports measured figures at intervals while playing.
                ZegoPlayStreamQuality q = new ZegoPlayStreamQuality();
                q.vnetFps = c.getVideoFPS();
                q.width = c.getVideoEncodeResolutionWidth();
                q.height = c.getVideoEncodeResolutionHeight();
                playerCallback.onPlayQualityUpdate(streamID, q);
            }
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        return playing.remove(streamID) != null;
    }

    public List<String> getPlayingStreams() {
        return new ArrayList<>(playing.keySet());
    }

    /** Side data goes to the members playing this user's stream. */
    public boolean sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet) {
        if (room == null || publishingStream == null || data == null) {
            return false;
        }
        final String streamID = publishingStream;
        final byte[] copy = new byte[dataLen];
        ByteBuffer src = data.duplicate();
        src.position(0);
        src.get(copy, 0, Math.min(dataLen, src.remaining()));
        final List<ZegoLiveRoom> others;
        synchronized (ZegoLiveRoom.class) {
            others = new ArrayList<>(room.members);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ZegoLiveRoom m : others) {
                    if (m != ZegoLiveRoom.this && m.playing.containsKey(streamID) && m.mediaSideCallback != null) {
                        m.mediaSideCallback.onRecvMediaSideInfo(streamID, ByteBuffer.wrap(copy), copy.length);
                    }
                }
            }
        });
        return true;
    }

    private void post(Runnable r) {
        if (r != null) {
            main.post(r);
        }
    }
}
