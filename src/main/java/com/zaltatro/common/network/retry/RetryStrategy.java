package com.zaltatro.common.network.retry;

/**
 * The way a retry was made (same host, other address, proxy).
 */
public interface RetryStrategy {
    int getType();
}
