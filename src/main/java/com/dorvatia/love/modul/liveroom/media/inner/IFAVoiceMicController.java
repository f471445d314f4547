/*
 * Declares the contract for a voice-and-mic module of a live room, extending Entity. It is set up
 * with an event listener, an experiment name, a user id, a room id and a LiveRoomHost. After that
 * it logs into a room and takes stream URLs, ids and a mode. It binds local and extra TextureViews
 * for preview, and is paused, resumed, muted and released through the remaining methods, with
 * setters for a pusher, a volume and a status listener.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.entity.StatusListener;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;

import java.util.List;

public interface IFAVoiceMicController extends Entity {
    public static final int TYPE_PK = 0;
    public static final int TYPE_AUDIO_LIVE = 1;

    void init(PlayerEventListener listener, String experName, long userId, String roomId, LiveRoomHost liveRoomHandler);

    void loginRoom(String roomId, boolean primaryStream);

    void setBitmap(Bitmap bitmap);

    void pauseModule();

    void resumeModule();

    void mute(boolean mute);

    void release(boolean quit);

    void setStreamInfo(List<String> urls, String streamId, String streamKey, boolean primaryStream, int mode);

    void startPreviewOnly(TextureView localView);

    void setPreview(TextureView localView, TextureView secondView, TextureView virtualView, Activity activity);

    void syncLyric(byte[] data);

    boolean isPublisherReleased();

    void setPlayManager(ThridPusher playManager);

    void setZegoPlayerCallback(PlayerEventListener zegoPlayerCallback);

    void setZegoAudioVolume(int volume);

    void setVideoEffectCB(StatusListener videoEffectStatusListener);
}
