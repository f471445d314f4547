package com.zaltatro.dorvatia.allinone.base.net.request;

import com.zaltatro.dorvatia.allinone.base.net.request.executor.TaskRunner;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.resolver.HostResolver;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.converter.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheConfig;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 建造者
 */
public interface RequestBuilder {

    RequestBuilder setUrl(String url);

    RequestBuilder putParam(String key, Object value);

    RequestBuilder setContentType(String contentType);

    RequestBuilder putJsonParams(JSONObject params);

    RequestBuilder putAllParams(HashMap<String, Object> params);

    RequestBuilder setEntity(HttpEntity httpEntity);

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
}
