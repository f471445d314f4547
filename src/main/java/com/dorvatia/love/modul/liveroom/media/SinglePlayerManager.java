/*
 * Holds one process-wide RoomMediaPlayer, created lazily, and turns each of its callbacks into a
 * PlayerEvent posted on the default EventBus, tagged with the current room id. Creation, release
 * and room id changes are synchronized on the enum constant. Callbacks read the volatile room id
 * without locking, so each event carries the id that was set last. Setting the room id to 0 is
 * what lets releaseKG actually free the player.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.content.Context;

import com.dorvatia.love.modul.liveroom.entity.PlayerEvent;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;
import com.dorvatia.love.modul.liveroom.media.inner.MediaHandle;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

/**
 * 单例播放器
 * 所有播放器回调都统一通过EventBus发出消息
 */
public enum SinglePlayerManager {

    /**
     * Enum singleton: the JVM creates exactly one instance.
     */
    INSTANCE;
    private RoomMediaPlayer mLivePlayerManager;
    /**
     * 0 means no room; volatile so callback threads see the newest value.
     */
    private volatile long mCurrentRoomId;

    /**
     * A second call finds the player already built and does nothing, so calling twice is harmless.
     */
    public synchronized void initPlayerManager(Context context) {
        if (mLivePlayerManager == null) {
            mLivePlayerManager = new RoomMediaPlayer(context, true);
            initPlayerListener(mLivePlayerManager);
        }
    }

    //监听播放器回调
    private void initPlayerListener(RoomMediaPlayer player) {
        FxLogger.debug("SinglePlayerManager", "initPlayerManager");
        //播放进度
        player.setProgressCallback(new MediaCallbacks.ProgressCallback() {
            @Override
            public void onProgress(MediaHandle player, int playTime, int playBufferTime) {
                // Event codes pair with callbacks: 1001 start, 1002 progress, 1003 size change,
                // 1004 completion, 1005 extra, 1006 ready.
                EventBus.getDefault().post(new PlayerEvent(1002, mCurrentRoomId, playTime, playBufferTime));
            }
        });
        //开始播放
        player.setStartCallback(new MediaCallbacks.StartCallback() {
            @Override
            public void onStart(MediaHandle player) {
                EventBus.getDefault().post(new PlayerEvent(1001, mCurrentRoomId));
            }
        });

        //大小改变
        player.setSizeChangedCallback(new MediaCallbacks.SizeChangedCallback() {
            @Override
            public void onSizeChanged(MediaHandle player, int width, int height) {
                EventBus.getDefault().post(new PlayerEvent(1003, mCurrentRoomId, width, height));
            }
        });
        //播放完毕
        player.setCompletionCallback(new MediaCallbacks.CompletionCallback() {
            @Override
            public void onCompletion() {
                EventBus.getDefault().post(new PlayerEvent(1004, mCurrentRoomId));

            }
        });
        //准备
        player.setReadyCallback(new MediaCallbacks.ReadyCallback() {
            @Override
            public void onReady(MediaHandle player) {
                EventBus.getDefault().post(new PlayerEvent(1006, mCurrentRoomId));

            }
        });
        //其他消息
        player.setExtraCallback(new MediaCallbacks.ExtraCallback() {
            @Override
            public void onExtra(MediaHandle player, int arg0, int arg1, Object data) {
                // Both integer arguments and the opaque data object are forwarded unchanged.
                EventBus.getDefault().post(new PlayerEvent(1005, mCurrentRoomId, arg0, arg1, data));
            }
        });
    }

    /**
     * Uses the same lazy creation as initPlayerManager, so callers may skip that call. After
     * release, it builds a fresh player with listeners attached again.
     */
    public synchronized RoomMediaPlayer getLivePlayerManager(Context context) {
        if (mLivePlayerManager == null) {
            mLivePlayerManager = new RoomMediaPlayer(context, true);
            initPlayerListener(mLivePlayerManager);
        }
        return mLivePlayerManager;
    }

    public synchronized void release() {
        FxLogger.debug("SinglePlayerManager", "release");
        if (mLivePlayerManager != null) {
            // All six listeners are detached before the player is released and the reference
            // cleared, so the next get call starts from a new player.
            mLivePlayerManager.setProgressCallback(null);
            mLivePlayerManager.setStartCallback(null);
            mLivePlayerManager.setSizeChangedCallback(null);
            mLivePlayerManager.setCompletionCallback(null);
            mLivePlayerManager.setReadyCallback(null);
            mLivePlayerManager.setExtraCallback(null);
            mLivePlayerManager.release();
            mLivePlayerManager = null;
        }
    }
    /**
     * 当前没有房间id时才释放播放器
     * */
    public synchronized void releaseKG(){
        // A nonzero room id means a room still uses the player, so nothing is released.
        if(0!= mCurrentRoomId){
            return;
        }
        release();
    }
    /**
     * 设置当前房间id，播放器消息会带上该id
     */
    public synchronized void setCurrentRoomId(long mCurrentRoomId){
        this.mCurrentRoomId = mCurrentRoomId;
    }

    public synchronized long getmCurrentRoomId() {
        return mCurrentRoomId;
    }
}
