/*
 * Static helpers that register, unregister and send broadcasts through the push agent's
 * Application, either system-wide through the Context or within the process through
 * LocalBroadcastManager. The register and unregister helpers catch every Throwable and only print
 * it. A failed registration, or unregistering an unknown receiver, never reaches the caller. The
 * Multi pair registers one receiver in both places, and unregisterMultiReceiver removes it from
 * both.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;

/**
 * 注册/发送广播工具
 */
public class BroadcastUtil {

    /**
     * 注册系统全局广播
     * <p/>
     * 警告：<br/>
     * 使用该方法注册的 BroadcastReceiver，onRecevier中不能写耗时操作。
     */
    public static void registerSysReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            Application app = FAPushAgent.get().getApplication();
            app.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销注册的系统全局广播
     */
    public static void unregisterSysReceiver(BroadcastReceiver receiver) {
        try {
            Application app = FAPushAgent.get().getApplication();
            app.unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册进程内广播
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            Application app = FAPushAgent.get().getApplication();
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销进程内广播
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            Application app = FAPushAgent.get().getApplication();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void registerMultiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Local registration runs first and then system registration; each helper catches its own
        // errors, so a failure in one does not stop the other.
        registerReceiver(receiver, filter);
        registerSysReceiver(receiver, filter);
    }

    public static void unregisterMultiReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
        unregisterSysReceiver(receiver);
    }


    /**
     * The send helpers have no try/catch, so exceptions from getApplication or from the send
     * itself reach the caller.
     */
    public static void sendSysBroadcast(Intent intent) {
        FAPushAgent.get().getApplication().sendBroadcast(intent);
    }

    @Deprecated
    public static void sendStickyBroadcast(Intent intent) {
        FAPushAgent.get().getApplication().sendStickyBroadcast(intent);
    }

    @Deprecated
    public static void removeStickyBroadcast(Intent intent) {
        FAPushAgent.get().getApplication().removeStickyBroadcast(intent);
    }


}
