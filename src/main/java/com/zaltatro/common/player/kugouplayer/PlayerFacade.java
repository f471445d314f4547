/*
 * Gives static entry points that each fetch the shared NativePlayerCore with the application
 * context and delegate one call. processAndStoreSession also keeps a second encoding of the same
 * input in a per-thread slot. getStoredSessionValue later reads that slot back on the same thread.
 */
package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.AppHelper;

import java.util.Map;

public class PlayerFacade {

    /**
     * Per-thread: a value stored on one thread is invisible to others and is null until
     * processAndStoreSession runs there.
     */
    private static final ThreadLocal<String> sessionValue = new ThreadLocal();

    public static int getIntValue(Object v) throws Exception {
        return NativePlayerCore.getInstance(AppHelper.getApplication()).encodeToInt(v);
    }


    public static String getStringValue(Object v) throws Exception {
        return NativePlayerCore.getInstance(AppHelper.getApplication()).encodeToString(v);
    }

    /**
     * 返回编码结果，并把同一输入的第二个结果存入当前线程
     */
    public static String processAndStoreSession(Object v) throws Exception {
        // The class lock stops another processAndStoreSession from running between the two
        // encodings; other methods here do not take it.
        synchronized (PlayerFacade.class) {
            String encrypted = NativePlayerCore.getInstance(AppHelper.getApplication()).encodeToText(v);
            String session = NativePlayerCore.getInstance(AppHelper.getApplication()).encodeHashed(v);
            // Overwrites any earlier value for this thread.
            sessionValue.set(session);
            return encrypted;
        }
    }

    public static String getEncodedValue(Object v) throws Exception {
        return NativePlayerCore.getInstance(AppHelper.getApplication()).encodeParams(v);
    }

    public static String getEncodedValueV2(Object v) throws Exception {
        return NativePlayerCore.getInstance(AppHelper.getApplication()).encodeParamsV2(v);
    }

    public static String getStoredSessionValue(Object v) throws Exception {
        // Must follow processAndStoreSession on the same thread; otherwise it returns null.
        return sessionValue.get();
    }

    public static String encodeMap(Map<?,?> params) throws Exception {
        // Goes through toPairList, so null entries and empty keys are dropped before encoding.
        return NativePlayerCore.getInstance(AppHelper.getApplication()).encodeMapToString(params);
    }
}
