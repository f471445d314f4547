/*
 * Process-wide entry point that stores the host Application, FAPushRuntime and FAPushConfig, picks
 * push channels once and forwards every user-facing call to PushProxy. init checks and stores its
 * arguments, then initialInternal installs one vendor wrapper plus a WebSocketPushWrapper.
 * register, login, logout and unregister only delegate, so they do nothing until init has
 * installed channels. runtime() and config() never return null.
 */
package com.zaltatro.dorvatia.allinone.base.push.agent;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.zaltatro.dorvatia.allinone.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.dorvatia.push.huawei.HWPushWrapper;
import com.zaltatro.dorvatia.push.mi.MIPushWrapper;
import com.zaltatro.dorvatia.push.oppo.OPPushWrapper;
import com.zaltatro.dorvatia.push.vivo.VVPushWrapper;
import com.zaltatro.dorvatia.push.websocket.WebSocketPushWrapper;

/**
 * 用法：
 * 1.初始化时调用：
 * <pre>
 * FAPushAgent.get().init(app, runtime, new FAPushConfig.Builder()
 *                     .kugou(appId, appKey)
 *                     .mi(miApiKey, miSecretKey)
 *                     .miAliasByFx(miAliasPushKey, miAliasPushKeyTest)
 *                     .hw(hwApiKey, hwSecretKey)
 *                     .oppo(oppoApiKey, oppoSecretKey)
 *                     .vivo(vivoApiKey, vivoSecretKey)
 *                     .build());
 * </pre>
 *
 * 2.登录登出接口：
 * <pre>
 *     // 登录
 *     FAPushAgent.get().register();
 *     FAPushAgent.get().login(kugouId, token);
 *     // 注销登录
 *     FAPushAgent.get().logout();
 *     FAPushAgent.get().unregister();
 * </pre>
 */
public class FAPushAgent {
    private Application app;
    private FAPushRuntime runtime;
    private FAPushConfig config;
    /**
     * Makes initialInternal pick channels only once; a later init still replaces app, runtime and
     * config but keeps the first channels.
     */
    private boolean sInited;//初始化标记

    /**
     * Holder-class singleton: the instance is created on the first get() through JVM class
     * initialisation.
     */
    public static FAPushAgent get() {
        return SingleTon.impl;
    }

    public void init(Application app, FAPushRuntime runtime, FAPushConfig config) {
        if (app == null || runtime == null || config == null) {
            throw new RuntimeException("params cannot be null!");
        }
        this.app = app;
        this.runtime = runtime;
        this.config = config;
        initialInternal();
    }

    public Application getApplication(){
        return app;
    }

    @NonNull
    public FAPushRuntime runtime() {
        // Before init this installs a DefaultRuntimeImpl, which ignores messages; init later
        // overwrites it.
        if (runtime == null) runtime = new FAPushRuntime.DefaultRuntimeImpl();
        return runtime;
    }

    @NonNull
    public FAPushConfig config() {
        // An empty builder yields all-null keys, so initialInternal then skips the Mi alias setup.
        if (config == null) config = new FAPushConfig.Builder().build();
        return config;
    }

    public void register() {
        PushProxy.start();
    }


    public void unregister() {
        PushProxy.release();
    }

    public void login(long kugouId, String kugouToken) {
        PushProxy.login(app, kugouId, kugouToken);
    }


    public void logout() {
        PushProxy.logout(app);
    }


    private void initialInternal() {
        if (sInited) return;
        // Checked in this order and the first supported vendor wins, so exactly one factory push
        // is set; HMSAgent is initialised with the app just before the Huawei wrapper is
        // installed.
        if (HWPushWrapper.isSupport()) {
            HMSAgent.init(app);
            PushProxy.setFactoryPush(new HWPushWrapper());
        } else if (OPPushWrapper.isSupport()) {
            PushProxy.setFactoryPush(new OPPushWrapper());
        } else if (VVPushWrapper.isSupport()) {
            PushProxy.setFactoryPush(new VVPushWrapper());
        } else {
            String miAliasPushKey = config().MI_ALIAS_PUSH_KEY;//小米别名推送key
            String miAliasPushKeyTest = config().MI_ALIAS_PUSH_KEY_TEST;//测试环境的别名推送key
            MIPushWrapper miPushWrapper = new MIPushWrapper();
            // Alias type is set only when both alias keys are non-empty: 1 on MIUI when
            // isGreaterThanMIUI7 holds, else 0; otherwise the wrapper keeps its own default.
            if (!TextUtils.isEmpty(miAliasPushKey) && !TextUtils.isEmpty(miAliasPushKeyTest)) {
                if (BuildPropertiesUtil.isMIUI() && BuildPropertiesUtil.isGreaterThanMIUI7()) {
                    miPushWrapper.setPushType(1, miAliasPushKey, miAliasPushKeyTest);
                } else {
                    miPushWrapper.setPushType(0, miAliasPushKey, miAliasPushKeyTest);
                }
            }
            PushProxy.setFactoryPush(miPushWrapper);
        }

        // Installed whatever vendor was picked; MessageDispatcher relies on this pairing when
        // deciding whether a websocket copy should notify.
        PushProxy.setWebSocketPush(new WebSocketPushWrapper());
        sInited = true;
    }

    /**
     * Static and usable before init; turns on PushProxy.DEBUG and InternalLogUtil output.
     */
    public static void switchToDebugMode() {
        PushProxy.DEBUG = true;
        InternalLogUtil.enableLog(true);
    }


    private static class SingleTon {
        private static FAPushAgent impl = new FAPushAgent();
    }
}
