package com.zaltatro.dorvatia.allinone.base.net.service.cache;

import java.io.File;

/**
 * Where answers are cached and how many bytes the cache may hold.
 */
public class CacheConfig {
    public final File dir;
    public final long maxSize;

    public CacheConfig(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }
}
