/*
 * Collects request settings in fields through chained setters and turns them into an HttpRequest
 * wrapped in a RequestTask when execute or executeAsync is called. execute builds and dispatches
 * on the calling thread. executeAsync builds the task at once and hands only the dispatch to a
 * TaskRunner at the set priority. Dispatch applies the body serializer and then the static
 * ip-resolver switch to the request, and passes the task to the FANetService singleton. The built
 * request holds this builder's own params map, so putParam calls made after executeAsync can still
 * reach a request that is waiting to be dispatched.
 */
package com.zaltatro.dorvatia.allinone.base.net.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.net.request.executor.TaskExecutor;
import com.zaltatro.dorvatia.allinone.base.net.request.executor.TaskRunner;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpRequest;
import com.zaltatro.dorvatia.allinone.base.net.core.ProxyConfig;
import com.zaltatro.dorvatia.allinone.base.net.core.impl.kg.StatusCodeMapper;
import com.zaltatro.dorvatia.allinone.base.net.service.FANetService;
import com.zaltatro.dorvatia.allinone.base.net.service.RequestTask;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.resolver.HostResolver;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.converter.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.plugin.serializer.KeySerializer;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.ResponseHandler;
import com.zaltatro.dorvatia.allinone.base.net.service.handler.entry.HeaderEntry;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.HttpRequestInterceptor;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class RequestBuilderImpl implements RequestBuilder {
    /**
     * Passed into every RequestTask this builder creates.
     */
    private Context context;
    private String url;
    private Map<String, Object> params;
    private Header[] headers;
    private HttpEntity entity;
    private String method;
    private String tag;
    /**
     * Entries from addCallback in insertion order, handed as one list to each task.
     */
    private List<HttpRequestInterceptor.HeaderEntry> callbacks;

    private ResponseConverter resultParser;
    private TaskRunner executor;
    private HostResolver requestListener;
    private ProxyConfig extraConfig;

    private int retryCount;
    private int priority;
    /**
     * Carried to the request as cacheMode.
     */
    private int cacheFlags;
    private long connectTimeout;
    private long readTimeout;
    /**
     * Carried to the request as retryEnabled.
     */
    private boolean followRedirect;

    private CacheConfig cache;

    // When both are set, the serialized body replaces the request url
    private Object body;
    private KeySerializer bodySerializer;


    /**
     * Process-wide switches shared by all builders. Unless sIpResolverEnabled is on and
     * sIpResolver is set, every request gets retryMode 0.
     */
    private static boolean sIpResolverEnabled = false;
    private static boolean sInterceptorEnabled = false;
    private static StatusCodeMapper sIpResolver;

    /**
     * Private, so create is the only way in. params and callbacks start empty so put and add calls
     * never meet null.
     */
    private RequestBuilderImpl(@NonNull Context context) {
        this.params = new HashMap<>();
        this.callbacks = new LinkedList<>();

        this.method = "GET";
        this.retryCount = 3;
        this.priority = 2;
        this.cacheFlags = 0;
        this.connectTimeout = 10000;
        this.readTimeout = 10000;
        this.followRedirect = true;

        this.context = context;
    }

    public static RequestBuilder create(@NonNull Context context) {
        return new RequestBuilderImpl(context);
    }

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder putParam(String key, Object value) {
        // A repeated key replaces the earlier value.
        this.params.put(key, value);
        return this;
    }

    @Override
    public RequestBuilder setContentType(String contentType) {
        // Appended as a header, so calling this twice sends two Content-Type headers.
        addHeader(new BasicHeader("Content-Type", contentType));
        return this;
    }

    @Override
    public RequestBuilder putJsonParams(JSONObject param) {
        if (param == null) return this;
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // optString stores each value as a string, e.g. a number 5 becomes "5". Keys already
            // present are overwritten.
            params.put(k, param.optString(k));
        }
        return this;
    }

    @Override
    public RequestBuilder putAllParams(HashMap<String, Object> params) {
        if(params != null){
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public RequestBuilder setEntity(HttpEntity httpEntity) {
        this.entity = httpEntity;
        return this;
    }

    public RequestBuilder addHeader(Header header) {
        // The array is rebuilt on each add: copied to a list, appended, copied back. Headers stay
        // in call order, and a request built earlier keeps its old array.
        List<Header> _list = (this.headers != null) ? new ArrayList<>(Arrays.asList(this.headers)) : new ArrayList<Header>();
        _list.add(header);
        this.headers = _list.toArray(new Header[_list.size()]);
        return this;
    }

    @Override
    public RequestBuilder addHeaders(Header[] headers) {
        // null is ignored. Otherwise the new headers follow the existing ones in their array
        // order.
        if (headers != null) {
            List<Header> _list = (this.headers != null) ? new ArrayList<>(Arrays.asList(this.headers)) : new ArrayList<Header>();
            _list.addAll(Arrays.asList(headers));
            this.headers = _list.toArray(new Header[_list.size()]);
        }
        return this;
    }

    @Override
    public RequestBuilder useGet() {
        this.method = "GET";
        return this;
    }

    @Override
    public RequestBuilder usePost() {
        this.method = "POST";
        return this;
    }

    @Override
    public RequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public RequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public RequestBuilder addCallback(String type, ResponseHandler handler) {
        this.callbacks.add(new KeyedHandlerEntry(type, handler));
        return this;
    }

    @Override
    public RequestBuilder setResultParser(ResponseConverter resultParser) {
        this.resultParser = resultParser;
        return this;
    }

    @Override
    public RequestBuilder setExecutor(TaskRunner executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public RequestBuilder setCache(CacheConfig cache) {
        this.cache = cache;
        return this;
    }

    @Override
    public RequestBuilder setCacheFlags(int cacheFlags) {
        this.cacheFlags = cacheFlags;
        return this;
    }

    @Override
    public RequestBuilder setConnectTimeout(long timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    @Override
    public RequestBuilder setReadTimeout(long timeout) {
        this.readTimeout = timeout;
        return this;
    }

    @Override
    public RequestBuilder setRequestListener(HostResolver requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    @Override
    public RequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    @Override
    public <T> RequestTask<T> execute(final ResponseCallback<T> callback) {
        // The task is returned only after FANetService.execute returns on this thread.
        final RequestTask<T> task = newCall(callback, false);
        dispatch(task);
        return task;
    }

    @Override
    public <T> RequestTask<T> executeAsync(final ResponseCallback<T> callback) {
        // Built now, on the calling thread, so later url, method or header calls do not affect
        // this task. Only the dispatch runs on the runner.
        final RequestTask<T> task = newCall(callback, true);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dispatch(task);
            }
        }, priority);
        return task;
    }

    private <T> void dispatch(RequestTask<T> task) {
        // The serializer runs first, so the retry mode is taken from the url after any body
        // replacement.
        applyUrlSerializer(task.getRequest());
        applyIpSource(task.getRequest());
        FANetService.getInstance().execute(task);
    }

    private void applyIpSource(HttpRequest request){
        // Stays 0 unless the static switch is on and a mapper is set. Otherwise it is whatever
        // sIpResolver.mapStatus returns for the final url.
        int retryMode = 0;
        if (sIpResolverEnabled && sIpResolver != null){
            retryMode = sIpResolver.mapStatus(request.url);
        }
        request.retryMode = retryMode;
    }

    private <T> void applyUrlSerializer(HttpRequest request) {
        // All three must be non-null, and an empty serialized string leaves the url unchanged.
        if (null != request && null != body && null != bodySerializer) {
            String strBody = bodySerializer.serialize(body);
            if (!TextUtils.isEmpty(strBody)) {
                request.url = strBody;
            }
        }
    }

    private <T> RequestTask<T> newCall(ResponseCallback<T> callback, boolean asyncAction) {
        HttpRequest request = buildParams();
        // Create the task
        return new RequestTask<>(
                this.context,
                request,
                callback,
                this.resultParser,
                this.callbacks,
                asyncAction
        );
    }

    /**
     * Copies the fields into a new HttpRequest. resolver is included only when sInterceptorEnabled
     * is on and is null otherwise. url, method and the headers array are fixed at this point,
     * while params stays the builder's own map.
     */
    private HttpRequest buildParams() {
        HttpRequest request = new HttpRequest();
        request.url = this.url;
        request.method = this.method;
        request.headers = this.headers;
        request.params = this.params;
        request.body = this.entity;
        request.resolver = sInterceptorEnabled ? this.requestListener : null;
        request.proxy = this.extraConfig;
        request.connectTimeout = this.connectTimeout;
        request.readTimeout = this.readTimeout;
        request.cacheConfig = this.cache;
        request.cacheMode = this.cacheFlags;
        request.cacheKey = this.tag;
        request.retryEnabled = this.followRedirect;
        request.retryTimes = this.retryCount;
        return request;
    }

    private TaskRunner getExecutor() {
        // Falls back to the shared TaskExecutor when setExecutor was never called or was given
        // null.
        return this.executor == null ? TaskExecutor.getInstance() : this.executor;
    }

    /**
     * Pairs a type key with its handler so that each addCallback call becomes one entry in the
     * callbacks list.
     */
    private static final class KeyedHandlerEntry implements HeaderEntry {
        private String key;
        private ResponseHandler handler;

        private KeyedHandlerEntry(String key, ResponseHandler handler) {
            this.key = key;
            this.handler = handler;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public ResponseHandler getHandler() {
            return handler;
        }

    }
}
