/*
 * Builds and caches OkHttp clients. getClient either builds a fresh client for direct calls or
 * returns one of two cached long/short pairs: one pair resolves hosts through a HostResolver and
 * the other routes through an HTTP proxy. A pair is rebuilt when its timeouts change or, for the
 * proxy pair, when the proxy address changes. Every client gets an event listener that records the
 * last connected or failed address in a thread-local.
 */
package com.zaltatro.common.network;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltatro.common.network.networkutils.Logger;
import com.zaltatro.common.network.proxy.ProxyConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.KGOKHttpClientExt;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.http.Header;
import org.apache.http.HttpHost;

@TargetApi(16)
public class OkHttpClientFactory {
    /**
     * Volatile so other threads see a newly built client. They are written only from synchronized
     * getClient through the rebuild methods.
     */
    private static volatile OkHttpClient dnsShortClient;
    private static volatile OkHttpClient proxyShortClient;
    private static volatile OkHttpClient dnsLongClient;
    private static volatile OkHttpClient proxyLongClient;
    /**
     * Proxy address the proxy pair was last built with, compared by isProxyChanged.
     */
    private static String proxyHost;
    private static int proxyPort;
    /**
     * ConnectionPool takes max idle connections and keep-alive: the default and short pools keep 1
     * idle connection for 10 seconds, and the long pool keeps 2 for 5 minutes.
     */
    private static ConnectionPool defaultPool = new ConnectionPool(1, 10L, TimeUnit.SECONDS);
    private static ConnectionPool shortPool = new ConnectionPool(1, 10L, TimeUnit.SECONDS);
    private static ConnectionPool longPool = new ConnectionPool(2, 5L, TimeUnit.MINUTES);
    // Address of the last connection attempt on the current thread
    static final ThreadLocal<String> resolvedAddress = new ThreadLocal();

    /**
     * Timeouts under 10000 ms log a warning, and each is then raised to at least 5000 ms. Example:
     * connectTimeout 3000 logs and becomes 5000; if the cached pair was built with 10000, the
     * mismatch triggers a rebuild.
     */
    @TargetApi(value = 14)
    static synchronized OkHttpClient getClient(boolean longClient, boolean direct, int connectTimeout, int readTimeout, boolean useProxy, @Nullable ProxyConfig proxyConfig, HostResolver resolver, boolean useDefaultPool) {
        if(connectTimeout < 10000 || readTimeout < 10000) {
            Logger.log("the timeout value was set too short!");
        }

        if(connectTimeout < 5000) {
            connectTimeout = 5000;
        }

        if(readTimeout < 5000) {
            readTimeout = 5000;
        }

        // Direct calls get a new, uncached client each time. It routes through the config's proxy
        // host when one exists, else it resolves through CustomDns.
        if(direct) {
            OkHttpClient.Builder useIP = KGOKHttpClientExt.onlyCallByKGHttpClient2().connectTimeout((long)connectTimeout, TimeUnit.MILLISECONDS).readTimeout((long)readTimeout, TimeUnit.MILLISECONDS).writeTimeout((long)readTimeout, TimeUnit.MILLISECONDS);
            HttpHost host;
            if(proxyConfig != null && (host = proxyConfig.getProxyHost()) != null) {
                useIP.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), host.getPort())));
            } else {
                useIP.dns(new CustomDns(resolver));
            }

            useIP.eventListener(createEventListener());
            // With useDefaultPool true no pool is set, so the builder keeps its own; otherwise the
            // shared defaultPool is used.
            return useDefaultPool ? useIP.build() : useIP.connectionPool(defaultPool).build();
        } else {
            if(proxyConfig == null || !useProxy) {
                // The cached set is rebuilt when either timeout differs from the ones it was
                // built with.
                if(dnsLongClient == null || dnsShortClient == null || dnsLongClient.connectTimeoutMillis() != connectTimeout || dnsLongClient.readTimeoutMillis() != readTimeout) {
                    rebuildDnsClients(connectTimeout, readTimeout, resolver, useDefaultPool);
                }

                // Both clients of a pair share the same timeouts and differ at most in connection
                // pool.
                return longClient?dnsLongClient:dnsShortClient;
            } else {
                // Beyond timeouts, a different proxy host or port also forces a rebuild.
                if(proxyLongClient == null || proxyShortClient == null || isProxyChanged(proxyConfig) || proxyLongClient.connectTimeoutMillis() != connectTimeout || proxyLongClient.readTimeoutMillis() != readTimeout) {
                    rebuildProxyClients(connectTimeout, readTimeout, proxyConfig, useDefaultPool);
                }

                return longClient?proxyLongClient:proxyShortClient;
            }
        }
    }

    /**
     * When the config has no proxy host, the builder gets no proxy or authenticator and the
     * remembered proxy address stays as it was.
     */
    private static void rebuildProxyClients(int connectTimeout, int readTimeout, @NonNull final ProxyConfig proxyConfig, boolean useDefaultPool) {
        OkHttpClient.Builder builder = KGOKHttpClientExt.onlyCallByKGHttpClient2().connectTimeout((long)connectTimeout, TimeUnit.MILLISECONDS).readTimeout((long)readTimeout, TimeUnit.MILLISECONDS).writeTimeout((long)readTimeout, TimeUnit.MILLISECONDS);
        HttpHost host = proxyConfig.getProxyHost();
        if(host != null) {
            proxyHost = host.getHostName();
            proxyPort = host.getPort();
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            // OkHttp calls this when the proxy demands authentication. It retries with the
            // Proxy-Authorization value from the config's request, and returning null gives up.
            builder.proxyAuthenticator(new Authenticator() {
                @Nullable
                public Request authenticate(Route route, Response response) throws IOException {
                    if(proxyConfig.getRequest() != null) {
                        Header header = proxyConfig.getRequest().getFirstHeader("Proxy-Authorization");
                        if(header != null && !TextUtils.isEmpty(header.getValue())) {
                            return response.request().newBuilder().header("Proxy-Authorization", header.getValue()).build();
                        }
                    }

                    return null;
                }
            });
        }

        builder.eventListener(createEventListener());
        // shutdown lets already-submitted calls finish but stops the old long client's executor
        // from accepting new ones.
        if(proxyLongClient != null) {
            proxyLongClient.dispatcher().executorService().shutdown();
        }

        // Order matters here: connectionPool mutates the shared builder, so the long client is
        // built with longPool before the short one switches it to shortPool.
        proxyLongClient = useDefaultPool?builder.build():builder.connectionPool(longPool).build();
        proxyShortClient = useDefaultPool?builder.build():builder.connectionPool(shortPool).build();
    }

    private static void rebuildDnsClients(int connectTimeout, int readTimeout, HostResolver resolver, boolean useDefaultPool) {
        OkHttpClient.Builder builder = KGOKHttpClientExt.onlyCallByKGHttpClient2().dns(new CustomDns(resolver)).connectTimeout((long)connectTimeout, TimeUnit.MILLISECONDS).readTimeout((long)readTimeout, TimeUnit.MILLISECONDS).writeTimeout((long)readTimeout, TimeUnit.MILLISECONDS);
        builder.eventListener(createEventListener());
        dnsLongClient = useDefaultPool?builder.build():builder.connectionPool(longPool).build();
        dnsShortClient = useDefaultPool?builder.build():builder.connectionPool(shortPool).build();
    }

    /**
     * Both callbacks record the address, so after a connect attempt the current thread's value
     * names the last address tried, whether it succeeded or failed.
     */
    @NonNull
    private static EventListener createEventListener() {
        return new EventListener() {
            public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
                OkHttpClientFactory.resolvedAddress.set(inetSocketAddress.getAddress().getHostAddress());
            }

            public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                OkHttpClientFactory.resolvedAddress.set(inetSocketAddress.getAddress().getHostAddress());
            }
        };
    }

    // Also clears the remembered proxy when none is configured any more
    private static boolean isProxyChanged(ProxyConfig proxyConfig) {
        // Example: with port 8080 remembered, a config whose proxy host has the same name but port
        // 8081 gives true. A config without a proxy host is handled as a null config.
        boolean change = true;
        if(proxyConfig == null) {
            if(proxyPort == 0 && TextUtils.isEmpty(proxyHost)) {
                return false;
            }

            proxyPort = 0;
            proxyHost = null;
        } else {
            HttpHost request = proxyConfig.getProxyHost();
            if(request == null) {
                return isProxyChanged(null);
            }
            change = !TextUtils.equals(request.getHostName(), proxyHost)?true:request.getPort() != proxyPort;
        }

        return change;
    }

    /**
     * Returns an address string for a host, or null so that lookup falls back to system DNS.
     */
    public interface HostResolver {
        String resolve(String host);
    }

    public static class CustomDns implements Dns {
        private OkHttpClientFactory.HostResolver resolver;

        public CustomDns(OkHttpClientFactory.HostResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * A non-null resolver answer goes to InetAddress.getAllByName, which parses a literal IP
         * without a lookup. A null resolver or a null answer uses Dns.SYSTEM.
         */
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            String ip = this.resolver != null?this.resolver.resolve(hostname):null;
            return ip != null?Arrays.asList(InetAddress.getAllByName(ip)):Dns.SYSTEM.lookup(hostname);
        }
    }
}
