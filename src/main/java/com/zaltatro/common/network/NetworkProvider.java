/*
 * Abstract hooks the network layer calls into. Through them it asks for hosts, candidate URLs per
 * request, gateway entities, host keys, retry configuration and connection state, and it reports
 * timing, retries and host changes back. Subclasses must supply every method, since none has a
 * body here.
 */
package com.zaltatro.common.network;

import android.support.annotation.NonNull;

import com.zaltatro.common.network.info.NetworkInfo;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.protocol.RequestInfo;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryStrategy;

import java.util.List;

public abstract class NetworkProvider {
    public abstract String getHost();
    public abstract List<String> getUrlsFor(RequestInfo protocol);
    public abstract List<NetgateEntity> getNetgateEntities(String ext);
    public abstract void recordTime(long time);
    /**
     * Receives the attempt, the strategy in use, the request info and the error together with
     * network state and retry limits, so one call carries the whole context of a retry.
     */
    public abstract void reportRetry(RetryAttempt attempt, RetryStrategy strategy, RequestInfo info, Exception error, int networkState, boolean supportRetry, int maxRetryCount, int retryType);
    public abstract void updateHost(String oldHost, String host, int secondsTtl, int type);
    public abstract boolean isHostAllowed(String mainHost, String host, boolean https);
    public abstract boolean setHostEnabled(String host, boolean enabled);
    public abstract List<String> getHostsByName(String name);
    public abstract boolean isNetworkAvailable();
    public abstract HostKeyProtocolEntity getHostKey(String protocol);
    public abstract boolean isGateEnabled();
    public abstract NetworkInfo getConnectionInfo();
    public abstract RetryConfigInfo getRetryConfig(@NonNull String host);
}
