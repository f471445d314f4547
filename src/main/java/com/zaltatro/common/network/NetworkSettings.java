package com.zaltatro.common.network;

import com.zaltatro.common.network.info.NetworkInfo;
import com.zaltatro.common.network.networkutils.Logger;
import com.zaltatro.common.network.proxy.ProxyConfig;
import com.zaltatro.common.network.retry.RetryPolicy;

/**
 * Holds network defaults. Public static, non-final timeouts and switches can be changed globally
 * by any code, while per-instance platform, app id, keep-alive and retry flags keep fixed defaults
 * behind getters. Subclasses supply per-host proxy config, retry policy, connection info and
 * state.
 */
public abstract class NetworkSettings {
    public static int connectTimeout = 10000;
    public static int readTimeout = 10000;
    public static int longConnectTimeout = 15000;
    public static int longReadTimeout = 15000;
    public static int uploadTimeout = 20000;
    public static int downloadTimeout = 20000;
    public static boolean netgateEnabled = true;
    public static boolean debugEnabled = false;
    /**
     * Static and mutable, so a change here applies to every reader in the process, not per
     * instance.
     */
    public static int maxRetryCount = 1;
    public static boolean forceHttps = false;
    private String platform = "Phone";
    private String appId = "201";
    private boolean keepAlive = true;
    private boolean retryEnabled = true;

    /**
     * Still returns the fixed default, since nothing in this class assigns appId.
     */
    @Deprecated
    public String getAppId() {
        return this.appId;
    }

    public String getPlatform() {
        return this.platform;
    }

    public boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    public abstract ProxyConfig getHostConfig(String host);

    public abstract void setRetryInterval(long interval);

    public abstract void setConnectionInfo(NetworkInfo info);

    public abstract void reset();

    public abstract boolean isNetworkActive();

    public abstract RetryPolicy getRetryPolicy();

    public abstract Logger.LogLevel getNetworkState();
}
