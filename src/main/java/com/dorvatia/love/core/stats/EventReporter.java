/*
 * Every public method funnels into record, which joins the id and its non-null parameters with '#'
 * into one line, appends it to a shared bounded list and logs it with its kind: event, duration,
 * realtime, timed or realtime-timed. The list is read and written only under its own lock, so
 * reporters on any thread and readers of getRecentEvents see whole, ordered contents.
 */
package com.dorvatia.love.core.stats;

import android.text.TextUtils;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's event statistics: each event is an id with its parameters (null parameters are left
 * off). Events go to the log and are kept, the newest last, up to MAX_KEPT, for the statistics
 * uploader and for inspection. An empty id is not an event and is dropped.
 */
public final class EventReporter {

    private static final String TAG = "EventReporter";
    private static final int MAX_KEPT = 500;
    /**
     * Shared by all threads and touched only inside synchronized (events); the oldest line is at
     * index 0.
     */
    private static final List<String> events = new ArrayList<>();

    private EventReporter() {
    }

    /**
     * Example: record("event", "like", "7", null, "x") keeps the line "like#7#x" and logs "event
     * like#7#x". params is null only when a caller passes a null array explicitly.
     */
    private static void record(String kind, String eventId, String... params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        StringBuilder sb = new StringBuilder(eventId);
        if (params != null) {
            for (String param : params) {
                if (param != null) {
                    sb.append('#').append(param);
                }
            }
        }
        String line = sb.toString();
        synchronized (events) {
            events.add(line);
            // Each call adds exactly one line, so a single removal from the front keeps the size
            // at MAX_KEPT (500) and drops the oldest line.
            if (events.size() > MAX_KEPT) {
                events.remove(0);
            }
        }
        // Logging runs after the lock is released, so other reporting threads are not held while
        // the log is written.
        FxLogger.debug(TAG, kind + " " + line);
    }

    /** The events reported so far, oldest first. */
    public static List<String> getRecentEvents() {
        synchronized (events) {
            // The copy is taken under the lock and wrapped read-only, so later events don't change
            // what the caller holds, and the caller can't alter the kept list.
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    public static void onEvent(String eventId) {
        record("event", eventId);
    }

    public static void onEventWithValue(String eventId, String value) {
        record("event", eventId, value);
    }

    public static void onEventWithExtra(String eventId, String extra) {
        record("event", eventId, extra);
    }

    public static void onEventValue(String eventId, String value) {
        record("event", eventId, value);
    }

    /**
     * The duration is just another parameter: onEventWithDuration("page_Main", "1500") keeps
     * "page_Main#1500" and logs it with the kind duration.
     */
    public static void onEventWithDuration(String eventId, String durationMs) {
        record("duration", eventId, durationMs);
    }

    public static void reportSimpleEvent(String eventId) {
        record("event", eventId);
    }

    public static void reportEvent(String eventId, String... params) {
        record("event", eventId, params);
    }

    public static void reportEventWithParams(String eventId, String... params) {
        record("event", eventId, params);
    }

    public static void reportEventWithThreeParams(String eventId, String firstParam, String secondParam, String thirdParam) {
        record("event", eventId, firstParam, secondParam, thirdParam);
    }

    public static void reportRealtimeEvent(String eventId, String... params) {
        record("realtime", eventId, params);
    }

    public static void reportTimedEvent(String eventId, String... params) {
        record("timed", eventId, params);
    }

    public static void reportRealtimeTimedEvent(String eventId, String... params) {
        record("realtime-timed", eventId, params);
    }

    public static void reportDuration(String eventId, String duration) {
        record("duration", eventId, duration);
    }

    public static void report(String eventId, String content) {
        record("event", eventId, content);
    }
}
