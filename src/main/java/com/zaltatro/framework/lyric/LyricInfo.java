package com.zaltatro.framework.lyric;

/**
 * A lyric file as LyricController.loadLyric read it.
 */
public class LyricInfo {
    public LyricData lyricData;
}
