/*
 * Holds the capture and encode resolution, frame rate and bitrate; the constructor copies one
 * preset row, with the level clamped to 0..5 (9 gives 1080x1920), and setters change each value.
 */
package com.zego.zegoliveroom.constants;

/**
 * Stand-in for the Zego live SDK (not served by Maven Central): capture and encode settings; levels 0..5 pick a preset (1: 320x480 15fps 400kbps ... ).
 */
public class ZegoAvConfig {
    private static final int[][] PRESETS = {
            {240, 320, 15, 300000}, {320, 480, 15, 400000}, {480, 640, 15, 600000},
            {540, 960, 15, 1200000}, {720, 1280, 15, 1500000}, {1080, 1920, 15, 3000000}};

    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;
    private int fps;
    private int bitrate;

    public ZegoAvConfig(int level) {
        int[] p = PRESETS[Math.max(0, Math.min(PRESETS.length - 1, level))];
        captureWidth = encodeWidth = p[0];
        captureHeight = encodeHeight = p[1];
        fps = p[2];
        bitrate = p[3];
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }

    public int getVideoFPS() {
        return fps;
    }

    public int getVideoBitrate() {
        return bitrate;
    }
}
