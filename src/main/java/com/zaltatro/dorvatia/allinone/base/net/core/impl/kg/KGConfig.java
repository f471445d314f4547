/*
 * Turns an HttpRequest's retry flag, retry count and optional proxy into the NetworkSettings that
 * KGHttpClient is built with. The constructor copies the values into fields, getHostConfig builds
 * an HttpProxy from the proxy on demand, and getRetryPolicy picks the default policy or none. A
 * fixed logger forwards to Android Log only while NetworkDebug.enabled is set, and several
 * overrides return constants or do nothing.
 */
package com.zaltatro.dorvatia.allinone.base.net.core.impl.kg;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.network.NetworkDebug;
import com.zaltatro.common.network.NetworkSettings;
import com.zaltatro.common.network.info.NetworkInfo;
import com.zaltatro.common.network.networkutils.Logger;
import com.zaltatro.common.network.protocol.RequestInfo;
import com.zaltatro.common.network.proxy.HttpProxy;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryPolicyFactory;
import com.zaltatro.dorvatia.allinone.base.net.core.ProxyConfig;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;

/**
 * 请求配置管理类
 *
 */
public class KGConfig extends NetworkSettings {
    private boolean retryEnabled2;
    private ProxyConfig proxyConfig;

    /**
     * The one retryEnabled flag drives both the retry policy choice and the inherited forceHttps
     * field. retryTimes goes to the inherited maxRetryCount.
     */
    public KGConfig(boolean retryEnabled, int retryTimes, ProxyConfig proxyConfig) {
        retryEnabled2 = retryEnabled;
        forceHttps = retryEnabled;
        maxRetryCount = retryTimes;
        this.proxyConfig = proxyConfig;
    }

    /**
     * Returns null, meaning no proxy, when proxyConfig is null or its host is empty. Otherwise it
     * returns a new object on each call that reads host, port and headers from proxyConfig when
     * asked.
     */
    @Override
    public HttpProxy getHostConfig(String host) {
        // 用户设置了代理
        return proxyConfig == null || TextUtils.isEmpty(proxyConfig.getHost()) ? null : new HttpProxy() {
            @Override
            public HttpHost getHost() {
                return new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
            }

            @Override
            public HeaderGroup getHeaders() {
                return proxyConfig != null ? proxyConfig.getHeaders() : null;
            }

            // Replaces every header of the outgoing request with the headers
            // proxyConfig.wrapHeaders builds from the request URI and its current headers, then
            // reports true.
            @Override
            public boolean applyHeaders(HttpUriRequest httpUriRequest) {
                if (proxyConfig != null) {
                    httpUriRequest.setHeaders(proxyConfig.wrapHeaders(httpUriRequest.getURI(), httpUriRequest.getAllHeaders()));
                    return true;
                }
                return false;
            }

            // No further proxy is offered after a response. This proxy also reports no HTTPS,
            // enabled, and no retry.
            @Override
            public HttpProxy nextProxy(RequestInfo requestInfo, HttpResponse httpResponse, HttpClient httpClient) throws Exception {
                return null;
            }

            @Override
            public boolean isHttps() {
                return false;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean needsRetry() {
                return false;
            }
        };
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryEnabled2 ? RetryPolicyFactory.getDefault() : null;
    }

    @Override
    public void setRetryInterval(long millis) {
    }

    @Override
    public boolean isNetworkActive() {
        return false;
    }

    @Override
    public Logger.LogLevel getNetworkState() {
        return logger;
    }

    @Override
    public void setConnectionInfo(NetworkInfo networkInfo) {
    }

    /**
     * Retry is reported as enabled whatever flag was passed; the flag only chooses between the
     * default policy and none.
     */
    @Override
    public boolean isRetryEnabled() {
        return true;
    }

    @Override
    public void reset() {
    }

    /**
     * Logger returned by getNetworkState; each method does nothing unless NetworkDebug.enabled is
     * true. debug(tag, log) keeps the caller's tag, while info and one-argument debug use the
     * fixed tag KGHttpVariables. error logs only its tag argument.
     */
    private Logger.LogLevel logger = new Logger.LogLevel() {
        @Override
        public void debug(String log) {
            if (NetworkDebug.enabled) {
                Log.d("KGHttpVariables", log);
            }
        }

        @Override
        public void debug(String tag, String log) {
            if (NetworkDebug.enabled) {
                Log.d(tag, log);
            }
        }

        @Override
        public void info(String tag, String log) {
            if (NetworkDebug.enabled) {
                Log.d("KGHttpVariables", log);
            }
        }

        @Override
        public void error(String subTag, String tag, Throwable th) {
            if (NetworkDebug.enabled) {
                Log.d("KGHttpVariables", tag);
            }
        }

        @Override
        public void error(Throwable th) {
        }

        @Override
        public boolean isEnabled() {
            return NetworkDebug.enabled;
        }
    };
}
