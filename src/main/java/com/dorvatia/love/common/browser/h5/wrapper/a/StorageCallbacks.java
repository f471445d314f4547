/*
 * Holds QuotaCallback, through which a listener grants a new storage quota.
 */
package com.dorvatia.love.common.browser.h5.wrapper.a;

public class StorageCallbacks {
    public interface QuotaCallback {
        void onQuota(long newQuota);
    }
}
