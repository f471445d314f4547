package com.zaltatro.dorvatia.core.common.http;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class HttpConfig {

    /**
     * Each getter runs initConfig on first use. initConfig writes the same values as the field
     * initialisers, so early and late reads agree.
     */
    public static boolean isHttpDnsEnabled() {
        if (!configInitialized) {
            initConfig();
        }
        return httpDnsEnabled;
    }

    public static boolean isCronetEnabled() {
        if (!configInitialized) {
            initConfig();
        }
        return cronetEnabled;
    }

    public static int getRetryCount() {
        if (!configInitialized) {
            initConfig();
        }
        return retryCount;
    }

    public static int getMaxRetry() {
        if (!configInitialized) {
            initConfig();
        }
        return maxRetry;
    }

    public static int getTimeoutSeconds() {
        if (!configInitialized) {
            initConfig();
        }
        return timeoutSeconds;
    }

    /**
     * 重置为默认值，只执行一次
     */
    public static void resetDefaults() {
        // Runs once per process. Later changes to these public fields are not undone by further
        // calls.
        if (defaultsApplied) {
            return;
        }
        defaultsApplied = true;
        presetA = 2500;
        presetB = 3500;
        presetC = 1400;
        presetD = 2000;
        presetE = 8;
        presetF = 8;
        presetG = 960;
        presetH = 854;
        presetI = 1440;
        presetJ = 1280;
        presetK = 2160;
        presetL = 1920;
    }

    private static Boolean cronetSampled;

    /**
     * FxHttpClient halves this value for the connect timeout and again for the read timeout.
     */
    public static int getTimeout() {
        return (int) FAConstantKey.fx_http_timeout.getDefaultValue();
    }

    private static boolean configInitialized = false;
    private static boolean httpDnsEnabled = false;
    private static boolean cronetEnabled = false;
    private static boolean retryEnabled = true;
    private static int retryCount = 1;
    private static int maxRetry = 1;
    private static int timeoutSeconds = 30;
    private static boolean defaultsApplied = false;

    public static int getRetryLimit() {
        return 3;
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static boolean isGzipEnabled() {
        return true;
    }

    public static boolean isLogEnabled() {
        return false;
    }

    public static String getWechatTemplateUrl() {
        return "https://api.mch.weixin.qq.com/papay/readentrustwebtemplate";
    }

    public static String getExtraTemplateUrl() {
        return "";
    }

    public static String getSvipGuideUrl() {
        return "http://activity.zaltatro.com/pub/cterm/general_diversion_business/m/views/index.html?currentActivity=svip_guide&_callback=1";
    }

    public static String getExtraGuideUrl() {
        return "";
    }

    /** The extra payment page's address (getExtraTemplateUrl). */
    public static String getEmptyUrlA() {
        return getExtraTemplateUrl();
    }

    /** The referer for the extra payment page (getExtraGuideUrl). */
    public static String getEmptyUrlB() {
        return getExtraGuideUrl();
    }

    /** Hosts whose web pages are fetched through HTTP DNS (none while it is off). */
    public static Set<String> getHttpDnsHosts() {
        return emptyStringSet();
    }

    /** Whether the network is up, so downloads may start. */
    public static boolean isNetworkAvailable() {
        return com.zaltatro.common.AppHelper.isNetworkAvailable();
    }

    public static boolean isEnabled() {
        return isNetworkAvailable();
    }

    /** Group gifts are drawn by the GL gift view (on devices with memory for it). */
    public static boolean isFlagJ() {
        return true;
    }

    /** Gift animations are fetched when first needed instead of all up front: off. */
    public static boolean isFlagO() {
        return false;
    }

    /** Gift animations may be fetched over mobile data from the main screen: off. */
    public static boolean isFlagP() {
        return false;
    }

    /**
     * Gives 0..99. Against a sample value of 30 this is true 30% of the time; 0 is never true and
     * 100 or more is always true.
     */
    private static int randomPercent() {
        return new Random().nextInt(100);
    }

    // 按采样率随机决定一次，结果在进程内缓存
    public static boolean isCronetSampled() {
        // Null means not yet decided. Once set, the result holds for the whole process, so
        // priority stays fixed.
        if (cronetSampled == null) {
            int presetCronet = (int) FAConstantKey.fx_http_cronet_sample.getDefaultValue();
            if (randomPercent() < presetCronet) {
                cronetSampled = true;
            } else {
                cronetSampled = false;
            }
        }
        return cronetSampled;
    }

    private static void initConfig() {
        if (!configInitialized) {
            // The flag is set before the assignments, so repeat calls change nothing.
            configInitialized = true;
            retryEnabled = true;
            cronetEnabled = false;
            maxRetry = 1;
            retryCount = 1;
            timeoutSeconds = 30;
        }
    }

    public static Set<String> emptyStringSet() {
        return new HashSet<String>();
    }

    public static boolean isHttpsEnabled() {
        return true;
    }

    public static boolean isMockEnabled() {
        return false;
    }

    /**
     * Device profile presets, in ProfileChecker's order: high bitrate default and max, low
     * bitrate default and max, high and low step, then the max and min screen length of the low,
     * mid and high tiers.
     */
    public static int presetA = 2500;
    public static int presetB = 3500;
    public static int presetC = 1400;
    public static int presetD = 2000;
    public static int presetE = 8;
    public static int presetF = 8;
    public static int presetG = 960;
    public static int presetH = 854;
    public static int presetI = 1440;
    public static int presetJ = 1280;
    public static int presetK = 2160;
    public static int presetL = 1920;
}
