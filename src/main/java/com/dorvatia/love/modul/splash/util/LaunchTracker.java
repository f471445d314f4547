/*
 * Measures app sessions for event reporting through one static start time guarded by a lock, where
 * 0 means no session is running. recordAppStart opens a session. scheduleExitCheck posts a message
 * that fires 30 seconds later on the main thread; if the process is then not in the foreground,
 * recordAppExit reports the elapsed time and closes the session. recordAppResume cancels a queued
 * check and opens a new session if the previous one was closed. isAppInBackground and
 * isAppInForeground both return false when the process state can't be read, so they are not exact
 * opposites.
 */
package com.dorvatia.love.modul.splash.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;

public class LaunchTracker {

    private static final int MSG_EXIT = 1001;

    /**
     * Wall-clock start of the current session in milliseconds; 0 marks that no session is open,
     * and the methods below test for that value.
     */
    private static long startTime;
    private static final Object lock = String.valueOf(1);

    /**
     * dispatchMessage is overridden, so the exit check runs for each MSG_EXIT before normal
     * handling; the check is skipped while the application object is not yet available.
     */
    protected static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (AppHelper.getApplication() == null) {
                return;
            }
            if (msg.what == MSG_EXIT) {
                // The exit is reported only if the app is still in the background after the delay
                // and a session is still open, so returning to the foreground within 30 seconds
                // keeps the session alive.
                if (isAppInBackground(AppHelper.getApplication()) && startTime != 0) {
                    LaunchTracker.recordAppExit();
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Records the app start timestamp, reports the start event and consumes the first-active flag.
     *
     * @param context the Android context
     */
    public static void recordAppStart(Context context) {
        synchronized (lock) {
            startTime = System.currentTimeMillis();
            EventReporter.onEvent("qs_app_start");
            // The returned flag is discarded here; the call only ensures the first-active flag is
            // set to false after the first launch.
            consumeFirstActive(context);
        }
    }

    private static boolean consumeFirstActive(Context context) {
        // Reads true on the very first launch, then writes false, so later calls return false.
        boolean ret = (boolean) SharedPrefs.readSharedData(context, "key.first.active", true);
        if (ret) {
            SharedPrefs.writeSharedData(context, "key.first.active", false);
        }
        return ret;
    }

    /**
     * Clears queued exit messages and reports app exit duration.
     */
    public static void recordAppExit() {
        synchronized (lock) {
            // Drops any still-queued exit check, since the session is about to be closed.
            if (handler.hasMessages(MSG_EXIT)) {
                handler.removeMessages(MSG_EXIT);
            }
            // For example, a start at 1,000,000 ms and an exit at 1,045,000 ms report "45000"; a
            // negative result, caused by the clock moving backwards, is not reported.
            long runTime = System.currentTimeMillis() - startTime;
            startTime = 0;
            if (runTime >= 0) {
                EventReporter.reportDuration("qs_app_exit", String.valueOf(runTime));
            }
        }
    }

    /**
     * Schedules delayed exit logic for App Exit Event.
     */
    public static void scheduleExitCheck() {
        // Only an open session is checked; the delay is 30,000 ms. If this is called several
        // times, the first check that closes the session makes the later ones do nothing.
        if (startTime != 0) {
            handler.sendEmptyMessageDelayed(MSG_EXIT, 30 * 1000);
        }
    }

    /**
     * Cancels a pending exit check and starts a new session if none is running.
     */
    public static void recordAppResume() {
        synchronized (lock) {
            if (handler.hasMessages(MSG_EXIT)) {
                handler.removeMessages(MSG_EXIT);
            }
            // Opens a session only if none is running. The start event is skipped while an
            // agreement update still awaits consent.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                if (!AgreementHelper.isAgreementUpdatePending()) {
                    EventReporter.onEvent("qs_app_start");
                }
                if (UserSession.isLoggedIn()) {
                    // Passes no callback, so the result of this query is not handled here.
                    LiveApiRequests.queryPartnerId((SafeApiCallback) null);
                }
            }
        }
    }

    /**
     * Checks whether the current process is running but not in the foreground.
     *
     * @param context the Android context
     * @return true when the condition is satisfied
     */
    public static boolean isAppInBackground(Context context) {
        // Returns true only when this package's process is listed with an importance other than
        // foreground; a failed lookup or a missing entry gives false.
        List<ActivityManager.RunningAppProcessInfo> ps = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ps = am.getRunningAppProcesses();
        } catch (Exception e) {
            FxLogger.error("", e.getMessage());
        }
        if (ps == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo pi : ps) {
            if (pi.processName.equals(context.getPackageName())) {
                return pi.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Checks whether this process is the foreground one. False when the process list is
     * unavailable.
     */
    public static boolean isAppInForeground(Context context) {
        // Mirrors isAppInBackground with the opposite importance test, so it also returns false
        // when the process can't be found.
        List<ActivityManager.RunningAppProcessInfo> ps = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ps = am.getRunningAppProcesses();
        } catch (Exception e) {
            FxLogger.error("", e.getMessage());
        }
        if (ps == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo pi : ps) {
            if (pi.processName.equals(context.getPackageName())) {
                return pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
