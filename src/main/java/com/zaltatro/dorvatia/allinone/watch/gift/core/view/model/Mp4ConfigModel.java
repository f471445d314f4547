package com.zaltatro.dorvatia.allinone.watch.gift.core.view.model;

/**
 * A downloaded MP4 gift animation: its video file (path and filePath name the same file) and
 * the size of its frames.
 */
public class Mp4ConfigModel {
    public String path;
    public String filePath;
    public String mp4File;
    public int width;
    public int height;
}
