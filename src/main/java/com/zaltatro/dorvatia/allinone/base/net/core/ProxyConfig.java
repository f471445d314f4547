package com.zaltatro.dorvatia.allinone.base.net.core;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.message.HeaderGroup;

/**
 * A proxy a request goes through: its host and port and the headers it adds.
 */
public class ProxyConfig {
    private final String host;
    private final int port;
    private final HeaderGroup headers = new HeaderGroup();

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public HeaderGroup getHeaders() {
        return headers;
    }

    public void addHeader(Header header) {
        headers.addHeader(header);
    }

    /** The request's own headers followed by the proxy's. */
    public Header[] wrapHeaders(URI uri, Header[] requestHeaders) {
        HeaderGroup all = new HeaderGroup();
        if (requestHeaders != null) {
            all.setHeaders(requestHeaders);
        }
        for (Header h : headers.getAllHeaders()) {
            all.addHeader(h);
        }
        return all.getAllHeaders();
    }
}
