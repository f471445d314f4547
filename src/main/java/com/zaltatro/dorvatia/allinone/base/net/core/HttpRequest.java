package com.zaltatro.dorvatia.allinone.base.net.core;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import com.zaltatro.dorvatia.allinone.base.net.service.adapter.resolver.HostResolver;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheConfig;

/**
 * http请求参数
 *
 */
public class HttpRequest {
    /**
     * 请求链接
     */
    public String url;
    /**
     * 请求方法
     */
    public String method = "GET";
    /**
     * 请求头
     */
    public Header[] headers;

    /**
     * 请求参数
     */
    public Map<String, Object> params;

    /**
     * 请求体，未设置时由请求参数生成
     */
    public HttpEntity body;

    /**
     * 地址解析器
     */
    public HostResolver resolver;
    /**
     * 连接超时时间
     */
    public long connectTimeout;
    /**
     * 读超时时间
     */
    public long readTimeout;
    /**
     * 重试模式。
     * 大于0时启用底层重试策略；为2时按响应状态决定是否重试
     */
    public int retryMode = 0;
    /**
     * Http请求重试次数
     */
    public int retryTimes = 2;
    /**
     * 是否开启重试
     **/
    public boolean retryEnabled = true;
    /**
     * 代理配置
     */
    public ProxyConfig proxy;
    /**
     * 缓存策略配置信息
     */
    public CacheConfig cacheConfig;
    /**
     * 自定义缓存key，如果不设置，则默认生成
     */
    public String cacheKey;
    /**
     * 请求的缓存模式。
     * 0:不使用缓存。1：请求成功后缓存，请求失败时使用缓存。2：只使用缓存，无缓存时请求失败。
     */
    public int cacheMode = 0;
}
