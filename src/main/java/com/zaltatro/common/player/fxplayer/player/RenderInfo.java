package com.zaltatro.common.player.fxplayer.player;

/**
 * Where the player draws the video: the video's size, the view's size and the rendered frames.
 */
public class RenderInfo {
    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;
    public long renderedFrames;
    public long timestampMs;
}
