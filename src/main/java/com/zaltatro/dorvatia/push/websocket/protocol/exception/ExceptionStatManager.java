/*
 * Keeps one shared tally of connection failures, keyed by exception class.
 */
package com.zaltatro.dorvatia.push.websocket.protocol.exception;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the push connection's failures by kind for reports.
 */
public class ExceptionStatManager {
    private static ExceptionStatManager instance;
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * The context is not used; the first call creates the single instance.
     */
    public static synchronized ExceptionStatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExceptionStatManager();
        }
        return instance;
    }

    public synchronized void record(Throwable e) {
        // Counts by simple class name, so same-named classes from different packages share a
        // count. For example, two IOExceptions and one null give {IOException=2, none=1}.
        String key = e == null ? "none" : e.getClass().getSimpleName();
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    public synchronized Map<String, Integer> getCounts() {
        // Returns a copy so callers can iterate it while record keeps counting.
        return new HashMap<>(counts);
    }
}
