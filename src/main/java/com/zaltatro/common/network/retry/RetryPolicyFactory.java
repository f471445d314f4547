package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.NetworkSettings;

/**
 * The default policy: NetworkSettings.maxRetryCount tries more, 200 ms apart times the attempt.
 */
public class RetryPolicyFactory {
    public static RetryPolicy getDefault() {
        return new RetryPolicy() {
            @Override
            public int getMaxRetries() {
                return NetworkSettings.maxRetryCount;
            }

            @Override
            public long getDelayMillis(int attempt) {
                return 200L * attempt;
            }
        };
    }
}
