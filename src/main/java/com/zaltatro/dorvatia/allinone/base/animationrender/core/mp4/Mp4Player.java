package com.zaltatro.dorvatia.allinone.base.animationrender.core.mp4;

/**
 * Plays an MP4 gift animation. States: 1 started, 2 finishing (last loop), 3 finished.
 */
public interface Mp4Player {
    int STATE_START = 1;
    int STATE_FINISHING = 2;
    int STATE_FINISH = 3;

    void play(String path, int repeat, Callback callback);

    void start();

    void setRepeatCount(int count);

    void setMute(boolean mute);

    void stop();

    void pause();

    void resume();

    void updateState(int state);

    interface Callback {
        void onStateChanged(int status);

        void onError(int what, String errorInfo);
    }

    /** Asked before each loop; true holds the animation back. */
    interface Interceptor {
        boolean intercept();
    }
}
