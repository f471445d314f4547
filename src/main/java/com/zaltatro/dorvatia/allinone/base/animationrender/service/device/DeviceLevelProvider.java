package com.zaltatro.dorvatia.allinone.base.animationrender.service.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How much animation the device can take: 0 low (under 2 GB or low-RAM), 1 mid, 2 high (4 GB
 * and 8 cores or more).
 */
public class DeviceLevelProvider {
    public static int getDeviceLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mem);
        long mb = mem.totalMem / (1024 * 1024);
        if (am.isLowRamDevice() || mb < 2048) {
            return 0;
        }
        return mb >= 4096 && Runtime.getRuntime().availableProcessors() >= 8 ? 2 : 1;
    }
}
