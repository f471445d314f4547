/*
 * Reads the device fingerprint saved under "device_fingerprint" in shared data, giving an empty
 * string when none is saved; a separate method returns a fixed dash placeholder.
 */
package com.dorvatia.love.core.fingerprint;

import com.dorvatia.love.common.utils.SharedPrefs;
import com.zaltatro.common.AppHelper;

/**
 * 设备指纹
 */

public class DeviceFingerprint {

    /**
     * 获取设备指纹
     *
     * @return 设备指纹， 默认为空字符串
     */
    public static String getFingerprint() {
        return (String) SharedPrefs.readSharedData(AppHelper.getApplication(),
                "device_fingerprint", "");
    }

    public static String getDefaultFingerprint() {
        return "-";
    }

}
