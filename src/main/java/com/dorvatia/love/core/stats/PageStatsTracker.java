package com.dorvatia.love.core.stats;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Page statistics: how long each page stayed in front, reported as a duration event named after
 * the page when it pauses.
 */
public final class PageStatsTracker {

    private static String resumedPage;
    private static long resumedAt;

    private PageStatsTracker() {
    }

    public static void onPageResume(Activity activity) {
        resumedPage = activity.getClass().getSimpleName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPagePause(Activity activity) {
        String page = activity.getClass().getSimpleName();
        if (page.equals(resumedPage)) {
            EventReporter.onEventWithDuration("page_" + page,
                    String.valueOf(SystemClock.elapsedRealtime() - resumedAt));
            resumedPage = null;
        }
    }
}
