package com.dorvatia.love.core.statistics;

import com.dorvatia.love.core.stats.EventReporter;

/**
 * The older name of the statistics entry; it hands each event to {@link EventReporter}.
 */
public final class StatisticsReporter {

    private StatisticsReporter() {
    }

    public static void onEvent(String eventId, String... params) {
        EventReporter.reportEvent(eventId, params);
    }
}
