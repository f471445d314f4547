package com.zaltatro.common.network.protocol;

/**
 * A request that carries its own protocol url.
 */
public interface HttpRequest extends RequestInfo {
    String getRequestUrl();
}
