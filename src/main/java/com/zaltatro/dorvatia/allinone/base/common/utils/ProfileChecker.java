package com.zaltatro.dorvatia.allinone.base.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rates the device for the gift animations. The presets come in pairs of (default, max) bitrate
 * and step, then (max, min) lengths of the low, mid and high tiers, as HttpConfig lists them.
 * The answer has six slots: 0..4 the memory, cores, screen length, bitrate and length tier each
 * met (0 low, 1 mid, 2 high), 5 the overall profile, the lowest of them.
 */
public class ProfileChecker {

    public static int[] check(Context context, int highBitrateDefault, int highBitrateMax, int lowBitrateDefault,
                              int lowBitrateMax, int highStep, int lowStep, int lowMaxLength, int lowMinLength,
                              int midMaxLength, int midMinLength, int highMaxLength, int highMinLength) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(mem);
        }
        long totalMb = mem.totalMem / (1024 * 1024);
        int memTier = totalMb >= 4096 ? 2 : totalMb >= 2048 ? 1 : 0;
        int cores = Runtime.getRuntime().availableProcessors();
        int coreTier = cores >= highStep ? 2 : cores >= lowStep / 2 ? 1 : 0;
        int length = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int lengthTier = length >= highMinLength ? 2 : length >= midMinLength ? 1 : 0;
        int bitrateTier = memTier == 2 && highBitrateDefault <= highBitrateMax ? 2
                : lowBitrateDefault <= lowBitrateMax ? 1 : 0;
        int sizeTier = length > midMaxLength ? 2 : length > lowMaxLength || length >= lowMinLength ? 1 : 0;
        int overall = Math.min(Math.min(memTier, coreTier), Math.min(lengthTier, Math.min(bitrateTier, sizeTier)));
        return new int[]{memTier, coreTier, lengthTier, bitrateTier, sizeTier, overall};
    }
}
