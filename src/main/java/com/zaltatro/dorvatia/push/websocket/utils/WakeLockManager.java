/*
 * Shares one partial wake lock across the push code. Each KGWakeLocker returned by getLocker
 * shares one count guarded by the manager's monitor. The first lock acquires the wake lock and the
 * last unlock releases it.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;

/**
 * One partial wake lock the push holds while it handles a message, counted so that nested
 * lock/unlock pairs keep it until the last unlock.
 */
public class WakeLockManager {
    private static WakeLockManager instance;
    private final PowerManager.WakeLock wakeLock;
    private int count;

    private WakeLockManager(Context context) {
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fapush:socket");
        if (wakeLock != null) {
            // The system's own counting is off because count does the counting.
            wakeLock.setReferenceCounted(false);
        }
    }

    /**
     * Only the first call's application is used, and later calls return the same instance.
     */
    public static synchronized WakeLockManager getInstance(Application app) {
        if (instance == null) {
            instance = new WakeLockManager(app);
        }
        return instance;
    }

    public static synchronized WakeLockManager getInstance() {
        return getInstance(FAPushAgent.get().getApplication());
    }

    public synchronized boolean isHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }

    public KGWakeLocker getLocker() {
        return new KGWakeLocker();
    }

    public class KGWakeLocker {
        public void lock() {
            synchronized (WakeLockManager.this) {
                // Only the 0→1 transition acquires, with a 60-second timeout, so an unlock the
                // caller forgets cannot keep the device awake forever.
                if (count++ == 0 && wakeLock != null) {
                    wakeLock.acquire(60 * 1000L);
                }
            }
        }

        public void unlock() {
            synchronized (WakeLockManager.this) {
                // count > 0 keeps extra unlocks from going negative. isHeld skips release after
                // the timeout has already dropped the lock. With a null lock the count is still
                // tracked, but nothing is acquired or released.
                if (count > 0 && --count == 0 && wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }
}
