package com.zaltatro.common.network.protocol;

/**
 * What a request is, as the retry and gateway hooks see it.
 */
public interface RequestInfo {
    String getUrl();

    String getMethod();

    String getTag();
}
