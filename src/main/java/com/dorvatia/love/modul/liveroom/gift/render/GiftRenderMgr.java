/*
 * Keeps one process-wide registry of GiftRenderBean objects, split into sender and receiver maps
 * keyed by request number. getInstance creates that instance lazily, and addBean routes each bean
 * by its type.
 */
package com.dorvatia.love.modul.liveroom.gift.render;

import android.os.HandlerThread;
import android.os.Process;

import com.zaltatro.dorvatia.allinone.base.log2.AppLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:礼物统计
 */
public class GiftRenderMgr {

    private static final String TAG = "b";

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile GiftRenderMgr instance;

    private Map<String, GiftRenderBean> senderBeans;
    private Map<String, GiftRenderBean> receiverBeans;

    public static GiftRenderMgr getInstance() {
        if (instance == null) {
            synchronized (GiftRenderMgr.class) {
                if (instance == null) {
                    instance = new GiftRenderMgr();
                }
            }
        }
        return instance;
    }

    protected GiftRenderMgr() {
        HandlerThread statsThread = new HandlerThread("", Process.THREAD_PRIORITY_BACKGROUND);
        statsThread.start();
        // ConcurrentHashMap rejects null keys, so adding a bean whose request number is null
        // throws NullPointerException.
        senderBeans = new ConcurrentHashMap<>();
        receiverBeans = new ConcurrentHashMap<>();
    }

    public synchronized String generateId() {
        // Gives 32 hex characters: the UUID's 36-character text minus its four hyphens.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public void addBean(GiftRenderBean bean) {
        // Types other than 0 and 1 are dropped silently; a later bean with the same request number
        // replaces the earlier one in its map.
        switch (bean.getType()) {
            case 0:
                AppLog.debug(TAG, "FxGiftRenderMgr put sender bean:" + bean);
                senderBeans.put(bean.getFxReqNo(), bean);
                break;
            case 1:
                AppLog.debug(TAG, "FxGiftRenderMgr put receiver bean:" + bean);
                receiverBeans.put(bean.getFxReqNo(), bean);
                break;
        }
    }
}
