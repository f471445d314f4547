package com.zaltatro.common.network.retry;

/**
 * How often a failed request is tried again, and how long to wait before each try.
 */
public interface RetryPolicy {
    int getMaxRetries();

    long getDelayMillis(int attempt);
}
