/*
 * Bridges app logging to a native log library. preInit stores a Config and runs init, which loads
 * the library, clears old log folders when the saved format version is older, and passes levels,
 * folders and app details to native code. Each log call is filtered by the config's write level,
 * echoed to logcat in debug mode, and written natively once init has succeeded. Native code hands
 * report data back through reportDataWithCData to Config.onReport.
 */
package com.zaltatro.dorvatia.allinone.base.log.agent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.dorvatia.allinone.base.log.service.FALogAppInfoItem;
import com.zaltatro.dorvatia.allinone.base.log.service.FAStackFormatter;
import com.zaltatro.dorvatia.allinone.base.log.service.LogUtils;
import com.zaltatro.dorvatia.allinone.base.log.service.SharedPreferencesUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

public class FALogAgent {
    /**
     * Saved under VERSION_KEY; when the saved number is lower, init deletes the cache and log
     * folders and saves this value, so raising it wipes logs written in the older format.
     */
    public static final int VERSION = 4;

    /**
     * Placeholder config whose null context makes init fail, so nothing is written natively until
     * preInit supplies a real config; volatile so other threads, such as the report timer, see the
     * replacement.
     */
    public static volatile Config sConfig = new Config() {
        @Override
        public Context context() {
            return null;
        }
    };

    private static volatile boolean sInit = false;

    private static final String VERSION_KEY = "falogger_app_version";
    private static final String LOG_PATH = "/fx_log";

    private static final String TAG = "FALogAgent";

    /**
     * Levels are ordered by severity, and a message passes when its level is at least the write
     * level; source retention keeps these as compile-time int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Level {
        int verbose = 0;
        int debug = 1;
        int info = 2;
        int warn = 3;
        int error = 4;
        int fatal = 5;
        int report = 6;
        /**
         * A write level of max (100) is above report, so init refuses to start and log drops every
         * level.
         */
        int max = 100;
    }

    /**
     * Replaces the shared config even when init already ran; in that case init returns true
     * without redoing native setup, but later calls read the new config's levels and flags.
     */
    public synchronized static boolean preInit(Config config) {
        if (config != null) {
            Log.d(TAG, "preInit");
            sConfig = config;
            return init();
        } else {
            Log.d(TAG, "preInit error:config is null");
            return false;
        }
    }

    private static boolean init() {
        try {
            if (sInit == true) {
                Log.d(TAG, "already init");
            } else if (sConfig.context() == null || sConfig.writeLevel() > Level.report) {
                sInit = false;
            } else {
                System.loadLibrary("xlog");

                String cachePath = sConfig.cacheDirPath();
                String logPath = sConfig.logDirPath();
                // A fresh install reads the default 0, which is below VERSION 4, so the old
                // folders are deleted before the first native init.
                int version = (int) SharedPreferencesUtil.get(sConfig.context(), VERSION_KEY, 0);

                if (version < VERSION) {
                    //delete local log
                    LogUtils.deleteDir(cachePath, 0);
                    LogUtils.deleteDir(logPath, 0);
                    SharedPreferencesUtil.put(sConfig.context(), VERSION_KEY, VERSION);
                }
                native_init(sConfig.writeLevel(), logPath, cachePath);

                if (sConfig.debugMode()) {
                    native_debugMode(1);
                }

                FALogAppInfoItem appInfoItem = new FALogAppInfoItem();
                appInfoItem.platform = sConfig.platform();
                appInfoItem.version = sConfig.ver();
                appInfoItem.cacheNumofDay = sConfig.cacheNumOfDay();
                appInfoItem.channel = sConfig.chanel();
                appInfoItem.sysVersion = String.valueOf(Build.VERSION.SDK_INT);
                appInfoItem.uuid = sConfig.uuid();
                appInfoItem.device = sConfig.device();

                native_setAppInfo(appInfoItem);

                native_reportLv(sConfig.reportLevel());

                // With the default interval of 5 minutes (300000 ms), one task fires 10 s after
                // init and passes the interval to native_reportAuto; the task then cancels itself
                // so it does not run again.
                if (sConfig.reportInterval() > 0) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            native_reportAuto(sConfig.reportInterval());
                            Log.d(TAG, "report data");
                            this.cancel();
                        }
                    }, 10 * 1000L);
                }
                Log.d(TAG, "init finish");
                sInit = true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "init:" + e.toString());
            sInit = false;
        }

        return sInit;
    }

    public static void logV(String tag, String className, String message) {
        log(Level.verbose, tag, className, message);
    }

    public static void logD(String tag, String className, String message) {
        log(Level.debug, tag, className, message);
    }

    public static void logI(String tag, String className, String message) {
        log(Level.info, tag, className, message);
    }

    public static void logW(String tag, String className, String message) {
        log(Level.warn, tag, className, message);
    }

    public static void logE(String tag, String className, String message) {
        // Appends the string FAStackFormatter builds for sConfig.callStackNum() (5 by default); it
        // is built before log checks the level, so it costs time even when the message is dropped.
        log(Level.error, tag, className, message + " " + FAStackFormatter.getStackFormatString(sConfig.callStackNum()));
    }

    public static void logWTF(String tag, String className, String message) {
        log(Level.fatal, tag, className, message + " " + FAStackFormatter.getStackFormatString(sConfig.callStackNum()));
    }

    public static void report(String tag, String className, String message) {
        log(Level.report, tag, className, message);
    }

    public static void assertTrue(boolean assertion, String tag, String className, String message) {
        if (!assertion) {
            logE(tag, className, message);
        }
    }

    /**
     * Logs an error when the assertion is true, by inverting it for assertTrue.
     */
    public static void assertFalse(boolean assertion, String tag, String className, String message) {
        assertTrue(!assertion, tag, className, message);
    }

    public static void assertNotNull(Object assertion, String tag, String className, String message) {
        if (assertion == null) {
            logE(tag, className, message);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and the empty string as empty, so either one logs an
     * error.
     */
    public static void assertNotEmpty(String assertion, String tag, String className, String message) {
        if (TextUtils.isEmpty(assertion)) {
            logE(tag, className, message);
        }
    }

    /**
     * Example with the default write level info (2): logD at 1 is dropped and logW at 3 passes,
     * while a null or empty tag or message drops any level. Exceptions are caught here, so logging
     * does not throw to the caller.
     */
    public static void log(@Level int level, String tag, String className, String message) {
        try {
            if (level >= sConfig.writeLevel() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                final String content = getFormatLog(className, message);
                // Logcat gets the class name as its tag and the raw message, while native output
                // gets the tag plus the formatted content.
                logcat(level, className, message);
                nativeLog(level, tag, content);
            }
        } catch (Throwable e) {
            Log.e(TAG, "log:" + e.toString());
        }
    }

    /**
     * Prints only in debug mode; report goes to the error channel, and levels outside 0 to 6 print
     * nothing.
     */
    private static void logcat(@Level int level, String tag, String message) {
        if (sConfig.debugMode()) {
            switch (level) {
                case Level.verbose:
                    Log.v(tag, message);
                    break;
                case Level.debug:
                    Log.d(tag, message);
                    break;
                case Level.info:
                    Log.i(tag, message);
                    break;
                case Level.warn:
                    Log.w(tag, message);
                    break;
                case Level.error:
                    Log.e(tag, message);
                    break;
                case Level.fatal:
                    Log.wtf(tag, message);
                    break;
                case Level.report:
                    Log.e(tag, message);
                    break;
            }
        }
    }

    /**
     * Messages logged before a successful init are dropped here rather than queued.
     */
    private static void nativeLog(@Level int level, String tag, String content) {
        if (sInit) {
            switch (level) {
                case Level.verbose:
                    native_logV(tag, content);
                    break;
                case Level.debug:
                    native_logD(tag, content);
                    break;
                case Level.info:
                    native_logI(tag, content);
                    break;
                case Level.warn:
                    native_logW(tag, content);
                    break;
                case Level.error:
                    native_logE(tag, content);
                    break;
                case Level.fatal:
                    native_logF(tag, content);
                    break;
                case Level.report:
                    native_logReport(tag, content);
                    break;
            }
        }
    }

    /**
     * Flattens the message onto one line and swaps double quotes for single ones; for example
     * class name X with message a, a newline, then "b" gives X a-'b'.
     */
    private static String getFormatLog(String className, String message) {
        return className + " " + message.replaceAll("\n", "-").replaceAll("\"", "\'");
    }

    /**
     * Ignored before init succeeds and for negative ids; such calls are not remembered for later.
     */
    public static void setRoomId(long roomId) {
        if (sInit && roomId >= 0) {
            native_setRoomId(roomId);
        }
    }

    public static void setKugouId(long id) {
        if (sInit && id >= 0) {
            native_setKugouId(id);
        }
    }

    private static native void native_init(final int level, final String logDir, final String cacheDir);

    private static native void native_debugMode(final int modelCheck);

    private static native void native_setKugouId(long user);

    private static native void native_setRoomId(long room);

    private static native void native_setAppInfo(Object app_info);

    private static native void native_logV(String tag, String content);

    private static native void native_logD(String tag, String content);

    private static native void native_logI(String tag, String content);

    private static native void native_logW(String tag, String content);

    private static native void native_logE(String tag, String content);

    private static native void native_logF(String tag, String content);

    private static native void native_logReport(String tag, String content);

    private static native void native_reportAuto(long delayTime);

    private static native void native_reportLv(int level);

    /**
     * True for write levels verbose and debug (0 or 1); the default info gives false.
     */
    public static boolean isDebug() {
        return sConfig.writeLevel() <= Level.debug;
    }

    public static int getLevel() {
        return sConfig.writeLevel();
    }

    // called from native code to hand report data to the config
    private static void reportDataWithCData(byte[] typeData, byte[] contentData) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String type = new String(typeData);
        String content = new String(contentData);
        sConfig.onReport(type, content);
    }

    /**
     * Only context must be supplied; every other value has a default the app may override, read at
     * init, on log calls, or when the report timer fires.
     */
    public static abstract class Config {
        public abstract Context context();

        public int writeLevel() {
            return Level.info;
        }

        public int reportLevel() {
            return Level.info;
        }

        public String cacheDirPath() {
            return LogUtils.getCacheDirectory(context()) + LOG_PATH;
        }

        public String logDirPath() {
            return LogUtils.getDiskCacheDir(context(), LOG_PATH);
        }

        public int cacheNumOfDay() {
            return 2;
        }

        /**
         * Five minutes in milliseconds; zero or less skips scheduling the automatic report.
         */
        public long reportInterval() {
            return 5 * 60 * 1000L;
        }

        public boolean debugMode() {
            return false;
        }

        public String platform() {
            return "0";
        }

        public String ver() {
            return "0";
        }

        public String chanel() {
            return "0";
        }

        public String uuid() {
            return "0";
        }

        public String device() {
            return "0";
        }

        public int callStackNum() {
            return 5;
        }

        public void onReport(String type, String content) {
        }
    }
}
