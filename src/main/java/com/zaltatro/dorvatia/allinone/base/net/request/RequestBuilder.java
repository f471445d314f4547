/*
 * Declares a fluent request builder: each setter records one setting and returns the builder so
 * calls can be chained, and one of two terminal calls, execute or executeAsync, turns the
 * collected settings into a RequestTask. The default methods are alternative names that only
 * forward to the core methods, so an implementation has to supply the core set alone. Settings
 * apply in call order. Where two calls touch the same setting, such as the method through get,
 * post, entity or setRequestType, the later call wins.
 */
package com.zaltatro.dorvatia.allinone.base.net.request;

import com.zaltatro.dorvatia.allinone.base.net.request.executor.TaskRunner;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.resolver.HostResolver;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.converter.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 建造者
 */
public interface RequestBuilder {

    RequestBuilder setUrl(String url);

    /**
     * In RequestBuilderImpl a repeated key replaces the earlier value.
     */
    RequestBuilder putParam(String key, Object value);

    RequestBuilder setContentType(String contentType);

    /**
     * In RequestBuilderImpl every top-level key is stored as its string form, e.g. {"n":5} becomes
     * param n = "5", and null is ignored.
     */
    RequestBuilder putJsonParams(JSONObject params);

    RequestBuilder putAllParams(HashMap<String, Object> params);

    RequestBuilder setEntity(HttpEntity httpEntity);

    /**
     * Appends to headers already set rather than replacing them.
     */
    RequestBuilder addHeaders(Header[] headers);

    RequestBuilder useGet();

    RequestBuilder setPriority(int priority);

    RequestBuilder addCallback(String type, ResponseHandler handler);

    RequestBuilder setResultParser(ResponseConverter resultParser);

    RequestBuilder setExecutor(TaskRunner executor);

    RequestBuilder setCache(CacheConfig config);

    RequestBuilder usePost();

    RequestBuilder setMethod(String method);

    RequestBuilder setCacheFlags(int cacheFlags);

    RequestBuilder setConnectTimeout(long timeout);

    RequestBuilder setReadTimeout(long timeout);

    RequestBuilder setRequestListener(HostResolver resolver);

    RequestBuilder setRetryCount(int retryCount);

    /**********************Terminator Operators*********************/

    /**
     * Synchronous request
     */
    <T> RequestTask<T> execute(final ResponseCallback<T> callback);

    /**
     * asynchronous request
     */
    <T> RequestTask<T> executeAsync(final ResponseCallback<T> callback);

    /**********************Other names the app calls these by*********************/

    default RequestBuilder url(String url) {
        return setUrl(url);
    }

    default RequestBuilder param(String key, Object value) {
        return putParam(key, value);
    }

    default RequestBuilder addParam(String key, Object value) {
        return putParam(key, value);
    }

    default RequestBuilder params(Map<String, Object> params) {
        // Copies the map into a HashMap because putAllParams takes that type. null is passed
        // through, and RequestBuilderImpl then ignores it.
        return putAllParams(params == null ? null : new HashMap<>(params));
    }

    default RequestBuilder setParams(Map<String, Object> params) {
        return params(params);
    }

    default RequestBuilder params(JSONObject params) {
        return putJsonParams(params);
    }

    default RequestBuilder setParams(JSONObject params) {
        return putJsonParams(params);
    }

    default RequestBuilder setJsonParams(JSONObject params) {
        return putJsonParams(params);
    }

    default RequestBuilder contentType(String contentType) {
        return setContentType(contentType);
    }

    default RequestBuilder headers(Header[] headers) {
        return addHeaders(headers);
    }

    /** A body is posted: a GET carries none. */
    default RequestBuilder entity(HttpEntity entity) {
        // The method is switched to POST after the entity is stored, so a later get() or setMethod
        // call still overrides it.
        return setEntity(entity).usePost();
    }

    default RequestBuilder get() {
        return useGet();
    }

    default RequestBuilder post() {
        return usePost();
    }

    default RequestBuilder method(String method) {
        return setMethod(method);
    }

    /** 1 is GET, anything else POST. */
    default RequestBuilder setRequestType(int type) {
        return type == 1 ? useGet() : usePost();
    }

    /** Answers are cached, and a failed request falls back to the cached answer. */
    default RequestBuilder enableCache() {
        // Same as setCacheFlags(1), so a later setCacheFlags call replaces it.
        return setCacheFlags(1);
    }

    /** The builder is already a new request; these return it as it is. */
    default RequestBuilder newRequest() {
        return this;
    }

    default RequestBuilder prepare() {
        return this;
    }

    default RequestBuilder request() {
        return this;
    }

    /**
     * Returns the builder unchanged; no verification setting is recorded.
     */
    default RequestBuilder withVerify() {
        return this;
    }

    default RequestBuilder getClientWithVerify() {
        return withVerify();
    }

    default RequestBuilder setResponseConverter(ResponseConverter converter) {
        return setResultParser(converter);
    }

    default RequestBuilder applyIpSource(final com.zaltatro.dorvatia.allinone.base.net.service.adapter.resolver.HostResolver resolver) {
        // Adapts the resolver from the adapter package to the plugin HostResolver type by
        // delegating resolve, and null clears the listener. RequestBuilderImpl puts it on the
        // request only when its static interceptor switch is on.
        return setRequestListener(resolver == null ? null : new HostResolver() {
            @Override
            public String resolve(String url) {
                return resolver.resolve(url);
            }
        });
    }

    default <T> RequestTask<T> request(ResponseCallback<T> callback) {
        // Synchronous, the same as execute, unlike the no-argument request() above, which only
        // returns the builder.
        return execute(callback);
    }

    default <T> RequestTask<T> send(ResponseCallback<T> callback) {
        return execute(callback);
    }

    default <T> RequestTask<T> enqueue(ResponseCallback<T> callback) {
        // Asynchronous, the same as executeAsync.
        return executeAsync(callback);
    }
}
