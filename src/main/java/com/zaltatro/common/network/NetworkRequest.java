package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.HttpRequest;

/**
 * What the response cache keys an answer by.
 */
public interface NetworkRequest {
    String getUrl();

    String getMethod();

    Object getParams();

    boolean hasProtocol();

    HttpRequest getProtocol();
}
