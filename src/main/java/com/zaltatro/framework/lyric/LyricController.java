/*
 * Turns a KRC lyric file into a LyricData and passes playback positions and redraw requests on to
 * it and to the bound view. loadLyric returns the parsed data without keeping it, so callers hand
 * it back through setLyricData. syncPosition moves the position, and refresh then measures and
 * redraws. Each of these does nothing while no data is set, and refresh also needs a bound view.
 */
package com.zaltatro.framework.lyric;

import com.dorvatia.love.modul.liveroom.songfriend.LyricViews;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a KRC lyric file and keeps the bound lyric view in step with the playing position.
 * A KRC row is "[begin,duration]" then "&lt;offset,duration,0&gt;word" for each of its words
 * (times in milliseconds, word offsets from the row's begin); other lines ("[ti:...]") are skipped.
 */
public class LyricController {
    /**
     * Matched against the trimmed line: "[1000,2500]<0,300,0>Hi" gives begin 1000, duration 2500
     * and the word text "<0,300,0>Hi".
     */
    private static final Pattern ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * The third number is read but ignored, and a word's text runs up to the next '<':
     * "<0,300,0>Hi<300,200,0> you" gives "Hi" (0, 300) and " you" (300, 200).
     */
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");

    private LyricViews view;
    private LyricData lyricData;

    /**
     * Each call builds a new controller, so no state is shared between callers.
     */
    public static LyricController getInstance() {
        return new LyricController();
    }

    public void bindView(LyricViews view) {
        this.view = view;
    }

    public LyricInfo loadLyric(String path) throws IOException {
        List<String[]> words = new ArrayList<>();
        List<long[]> rows = new ArrayList<>();
        List<long[]> begins = new ArrayList<>();
        List<long[]> delays = new ArrayList<>();
        for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            Matcher row = ROW.matcher(line.trim());
            if (!row.matches()) {
                continue;
            }
            List<String> w = new ArrayList<>();
            List<Long> b = new ArrayList<>();
            List<Long> d = new ArrayList<>();
            Matcher word = WORD.matcher(row.group(3));
            while (word.find()) {
                b.add(Long.parseLong(word.group(1)));
                d.add(Long.parseLong(word.group(2)));
                w.add(word.group(3));
            }
            // A row with no words is dropped entirely, which keeps the four lists index-aligned.
            if (w.isEmpty()) {
                continue;
            }
            rows.add(new long[]{Long.parseLong(row.group(1)), Long.parseLong(row.group(2))});
            words.add(w.toArray(new String[0]));
            begins.add(toArray(b));
            delays.add(toArray(d));
        }
        // A file with no usable rows fails here rather than yielding empty data that syncTo would
        // skip.
        if (rows.isEmpty()) {
            throw new IOException("no lyric rows in " + path);
        }
        long[] rowBegin = new long[rows.size()];
        long[] rowDelay = new long[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            rowBegin[i] = rows.get(i)[0];
            rowDelay[i] = rows.get(i)[1];
        }
        LyricInfo info = new LyricInfo();
        info.lyricData = new LyricData(words.toArray(new String[0][]), rowBegin, rowDelay,
                begins.toArray(new long[0][]), delays.toArray(new long[0][]));
        return info;
    }

    private static long[] toArray(List<Long> list) {
        long[] a = new long[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public void syncPosition(long positionMs) {
        if (lyricData != null) {
            lyricData.syncTo(positionMs);
        }
    }

    /** Draws the lyric at the last synced position. */
    public void refresh() {
        if (lyricData != null && view != null) {
            // moveX is measured before updateDisplay so that the view draws with the current
            // value.
            lyricData.updateMoveX(view.getPaint());
            view.updateDisplay();
        }
    }

    /** Forgets the position, as after a seek. */
    public void resetSync() {
        if (lyricData != null) {
            lyricData.reset();
        }
    }

    /**
     * Later sync and refresh calls do nothing until data and a view are set again.
     */
    public void release() {
        view = null;
        lyricData = null;
    }
}
