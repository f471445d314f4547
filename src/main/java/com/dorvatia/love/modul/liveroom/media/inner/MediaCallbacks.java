/*
 * Groups six single-method callbacks for media events. All except CompletionCallback receive the
 * MediaHandle that raised the event. The size, progress and extra callbacks add int values, and
 * ExtraCallback may also carry a nullable data object. RoomMediaPlayer hands these to the player
 * adapter's listener setters.
 */
package com.dorvatia.love.modul.liveroom.media.inner;

import android.support.annotation.Nullable;

public interface MediaCallbacks {
    public interface CompletionCallback {
        public void onCompletion();
    }

    public interface ReadyCallback {
        public void onReady(MediaHandle player);
    }

    public interface SizeChangedCallback {
        public void onSizeChanged(MediaHandle player, int width, int height);
    }

    public interface ExtraCallback {
        public void onExtra(MediaHandle player, int arg1, int arg2, @Nullable Object data);
    }

    public interface ProgressCallback {
        /**
         * @param position 当前进度
         * @param duration 视频总长度
         */
        public void onProgress(MediaHandle player, int position, int duration);
    }

    public interface StartCallback {

        /**
         * 开始播放
         */
        public void onStart(MediaHandle player);
    }
}
