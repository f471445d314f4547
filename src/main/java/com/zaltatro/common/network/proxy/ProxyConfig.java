package com.zaltatro.common.network.proxy;

import org.apache.http.HttpMessage;
import org.apache.http.HttpHost;

/**
 * The proxy a host is reached through: its address and the request whose headers (such as
 * Proxy-Authorization) it needs.
 */
public interface ProxyConfig {
    HttpHost getProxyHost();

    HttpMessage getRequest();
}
