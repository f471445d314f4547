package com.zaltatro.dorvatia.allinone.base.net.service.cache;

/**
 * A cache-only request found nothing cached.
 */
public class NoCacheException extends Exception {
    public NoCacheException(String message) {
        super(message);
    }
}
