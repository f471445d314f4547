/*
 * Adapts a proxy hop to ProxyConfig. The proxy host is reported only while the hop is enabled, and
 * the proxy request is a CONNECT for the hop's host that carries the hop's headers. Subclasses
 * supply the host, the headers, the next hop after a response and the flags.
 */
package com.zaltatro.common.network.proxy;

import com.zaltatro.common.network.protocol.RequestInfo;

import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.HeaderGroup;

/**
 * An HTTP proxy hop with its headers.
 */
public abstract class HttpProxy implements ProxyConfig {

    public abstract HttpHost getHost();

    public abstract HeaderGroup getHeaders();

    public abstract boolean applyHeaders(HttpUriRequest request);

    public abstract HttpProxy nextProxy(RequestInfo requestInfo, HttpResponse response, HttpClient client) throws Exception;

    public abstract boolean isHttps();

    public abstract boolean isEnabled();

    public abstract boolean needsRetry();

    @Override
    public HttpHost getProxyHost() {
        return isEnabled() ? getHost() : null;
    }

    @Override
    public HttpMessage getRequest() {
        HttpHost host = getHost();
        // The CONNECT target is the host's host-string form, or empty when there is no host.
        BasicHttpRequest request = new BasicHttpRequest("CONNECT", host == null ? "" : host.toHostString());
        HeaderGroup headers = getHeaders();
        if (headers != null) {
            // The hop's headers replace any already on the request.
            request.setHeaders(headers.getAllHeaders());
        }
        return request;
    }
}
