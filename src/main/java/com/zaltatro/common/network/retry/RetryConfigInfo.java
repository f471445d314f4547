package com.zaltatro.common.network.retry;

/**
 * Retry settings of one host.
 */
public class RetryConfigInfo {
    public int maxRetryCount;
    public long retryInterval;
}
