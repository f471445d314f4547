/*
 * Base player type in which, apart from the stored state, every method does nothing or returns
 * false or null. Subclasses override only what their engine supports, and callers can hold any
 * player through this type.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.view.Surface;

import com.dorvatia.love.modul.liveroom.entity.BindingSurface;
import com.dorvatia.love.modul.liveroom.media.inner.MediaCallbacks;

/**
 * 抽象一些控制方法，可以替换其他播放器入口大体方法
 */
public class BasePlayer {
    /**
     * Starts at 0; only subclasses can change it, through setState.
     */
    private int state = 0;

    /**
     * 设置播放器状态
     *
     * @param state
     */
    protected void setState(int state) {
        this.state = state;
    }

    /**
     * 获取播放器状态
     *
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 获取播放器绑定Surface
     *
     * @return
     */
    public BindingSurface getBindingSurface() {
        // The default null reports that no surface is bound.
        return null;
    }

    public void setRotation(int direction) {

    }

    public void setStartCallback(MediaCallbacks.StartCallback callback) {

    }

    public void setProgressCallback(MediaCallbacks.ProgressCallback callback) {

    }

    public void setCompletionCallback(MediaCallbacks.CompletionCallback callback) {

    }

    public void setReadyCallback(MediaCallbacks.ReadyCallback callback) {

    }

    public void setExtraCallback(MediaCallbacks.ExtraCallback callback) {

    }

    public void setSizeChangedCallback(MediaCallbacks.SizeChangedCallback listener) {

    }

    public void setPlaySource(String url) {
    }

    /**
     * The default false reports that nothing was attached.
     */
    public boolean attachSurface(Surface surface, int width, int height) {
        return false;
    }

    public void stop() {

    }

    public void setLogTag(String tag) {
    }

    public void releaseRender() {
    }

    public boolean isPaused() {
        return false;
    }

    public void setReserved(int reserved) {
    }

    /**
     * A live stream cannot seek; a player of recorded media can.
     */
    public void seekTo(int position) {
    }

    public void pause() {

    }

    public void start() {

    }


    /**
     * 是否在播放中
     *
     * @return
     */
    public boolean isPlaying() {
        return false;
    }

    /**
     * 是否处于播放器就绪
     *
     * @return
     */
    public boolean isPrepared() {
        return false;
    }

    public void release() {

    }

}
