/*
 * Holds an API address plus an optional second address, which getUrl prefers while
 * ApiEndpoints.isDebug is set.
 */
package com.dorvatia.love.core.network.api;

import android.text.TextUtils;

/**
 * 用来将api接口地址按照正式环境和测试环境分类
 * 测试环境在一些特殊情况下需要有专门的地址，则可以用这个特性
 */
public class ApiUrl {
    private String url;

    private String fallbackUrl;

    /**
     * 使用一组一样的地址，与直接使用API地址一样
     */
    public ApiUrl(String url) {
        this.url = url;
    }

    /**
     * 当API地址在两个环境中会不同时，可以用这个构造
     */
    public ApiUrl(String fallbackUrl, String url) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
    }

    public String getUrl() {
        // A null or empty fallback gives url in both modes, so the one-argument constructor
        // behaves like a plain address.
        if (ApiEndpoints.isDebug && !TextUtils.isEmpty(fallbackUrl)) {
            return fallbackUrl;
        }

        return url;
    }
}
