/*
 * Reports whether a wired or Bluetooth headset is connected. It asks AudioManager and the default
 * Bluetooth adapter on each call, unless a cached state is marked present.
 */
package com.dorvatia.love.modul.liveroom.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.dorvatia.love.CPApplication;

/**
 * 耳机设备工具类
 */
public class HeadsetUtils {

    private static int cachedState = -1;

    private static boolean hasCachedState;

    /**
     * 是否连接上耳机，包含蓝牙耳机和有线耳机
     *
     * @return
     */
    public static boolean isHeadsetConnected() {
        // This cached shortcut can only ever answer true.
        if (-1 != cachedState && hasCachedState) {
            return true;
        }
        AudioManager audioMgr = (AudioManager) CPApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth has no adapter, so null counts as no Bluetooth headset
        // instead of throwing.
        boolean isBluetoothHeadsetOn = (null != adapter && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET));

        return audioMgr.isWiredHeadsetOn() || isBluetoothHeadsetOn;
    }

    /**
     * 头戴输出设备的当前状态
     */
    public static class HeadsetStatus {

        public boolean connected;

    }
}
