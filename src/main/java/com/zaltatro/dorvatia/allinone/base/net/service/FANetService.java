/*
 * Drives one RequestTask from request to callback. execute builds a fresh RequestProcessorImpl and
 * ResponseProcessorImpl, links them into a ProcessorChain with the task's extra headers, and
 * starts the chain. The request step serves from cache or the network, applies the cache mode,
 * records state, converts the bytes to the callback's type and passes the task on. Failures at any
 * step go to notifyFailure. Callbacks run inline or are posted to the main thread as the task
 * asks, and are skipped if the task is cancelled when checked.
 */
package com.zaltatro.dorvatia.allinone.base.net.service;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.log2.AppLog;
import com.zaltatro.dorvatia.allinone.base.net.core.DefaultHttpEngine;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpRequest;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpSender;
import com.zaltatro.dorvatia.allinone.base.net.service.adapter.converter.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.CacheStore;
import com.zaltatro.dorvatia.allinone.base.net.service.cache.NoCacheException;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.HttpRequestInterceptor;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.ProcessorChain;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.RequestProcessor;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.ResponseProcessor;
import com.zaltatro.dorvatia.allinone.base.net.service.util.ServiceUtils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 网络请求服务
 *
 */
public class FANetService {
    public static FANetService getInstance() {
        return SingletonHolder.instance;
    }

    private FANetService() {
    }

    public <T> void execute(final RequestTask<T> task) {
        AppLog.debug("FANetService", "FANetService request");
        // process
        RequestProcessorImpl requestProcessor = new RequestProcessorImpl();
        final ProcessorChain chain = new ProcessorChain(requestProcessor, new ResponseProcessorImpl());
        // The request processor needs this link to hand on a converted task; without it
        // nextProcessor stays null.
        requestProcessor.setChain(chain);

        // header interceptors
        List<HttpRequestInterceptor.HeaderEntry> interceptors = task.getInterceptors();
        // Header entries are added to the chain in list order; a null or empty list adds none.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (HttpRequestInterceptor.HeaderEntry entry : interceptors) {
                chain.addHeader(entry.getName(), entry.getValue());
            }
        }
        chain.start(task);
    }

    /**
     * Wraps the throwable in a failure response. Nothing is delivered when the task has no
     * callback or is cancelled at the time of the check.
     */
    private static <T> void notifyFailure(RequestTask<T> task, final Throwable e) {
        ResponseCallback<T> callback = task.getCallback();
        if (callback != null && task.getState() != RequestTask.STATE_CANCEL) {
            final ResponseCallback<T> finalCallback = callback;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    finalCallback.onFailure(new HttpResponse<T>(e));
                }
            };
            if (task.isCallbackOnMain()) {
                ServiceUtils.postOnMainThread(run);
            } else {
                run.run();
            }
        }
    }

    private static class ResponseProcessorImpl implements ResponseProcessor {
        @Override
        public <T> void processRequest(final RequestTask<T> task) {
            AppLog.debug("FANetService", "ResponseProcessor processRequest");
            final HttpResponse<T> response = task.getResult();
            if (task.getCallback() != null && task.getState() != RequestTask.STATE_CANCEL) {
                final ResponseCallback<T> callback = task.getCallback();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            callback.onFailure(new HttpResponse<T>(new RuntimeException("ResponseProcessor response is null")));
                        } else if (response.error != null) {
                            callback.onFailure(response);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                };
                if (task.isCallbackOnMain()) {
                    ServiceUtils.postOnMainThread(run);
                } else {
                    run.run();
                }
            }
        }

        @Override
        public <T> void processError(RequestTask<T> task, Throwable e) {
            AppLog.debug("FANetService", "ResponseProcessor processError e:" + e);
            notifyFailure(task, e);
        }

    }

    @SuppressWarnings("unchecked")
    private static class RequestProcessorImpl implements RequestProcessor {
        private HttpRequestInterceptor nextProcessor;

        /**
         * Runs the request step on the calling thread. A task cancelled before it starts, or
         * during the send or cache read, gets no callback from here.
         */
        @Override
        public <T> void processRequest(RequestTask<T> task) {
            AppLog.debug("FANetService", "RequestProcessor processRequest");
            if (task.getState() == RequestTask.STATE_CANCEL) {
                return;
            }
            // build cache key
            String cacheKey = buildCacheKey(task.getRequest());
            // executing
            task.setState(RequestTask.STATE_EXECUTING);
            HttpRequest request = task.getRequest();
            HttpResponse<byte[]> output;
            // Mode 2 never touches the network. A missing entry, or one without data, ends the
            // task with a NoCacheException, and a hit is served as a 200 response.
            if (request.cacheMode == 2) {
                CacheStore.CacheEntry cacheEntry = CacheStore.get(cacheKey, request.cacheConfig);
                if (cacheEntry == null || cacheEntry.data == null) {
                    task.setState(RequestTask.STATE_FINISHED);
                    processError(task, new NoCacheException("There is no cache by cacheKey:" + cacheKey));
                    return;
                }
                output = fromCache(cacheEntry);
            } else {
                // network request
                HttpSender sender = DefaultHttpEngine.getInstance();
                // A new client is built for each send, so this request's own retry, proxy and
                // timeout settings apply.
                output = sender.send(task.getContext(), task.getRequest());
                // error
                if (output == null) {
                    // A null response ends the task. With AppLog enabled it raises a
                    // RuntimeException; otherwise it returns with no callback.
                    task.setState(RequestTask.STATE_FINISHED);
                    if (AppLog.isEnabled()) {
                        AppLog.debug("FANetService", "RequestProcessor processRequest response is null");
                        throw new RuntimeException("RequestProcessor processRequest network response is null");
                    }
                    return;
                }
            }
            // check cancel
            if (task.getState() == RequestTask.STATE_CANCEL) {
                return;
            }
            // cache
            if (request.cacheMode == 1) {
                // Mode 1 stores successful bytes. On failure it swaps in a stored entry that has
                // data, and that response has no error. Example: a timeout with a cached entry
                // ends FINISHED and goes on to conversion as a success with cached set.
                if (output.error == null) {
                    CacheStore.put(cacheKey, output.data, request.cacheConfig);
                } else {
                    // network error
                    CacheStore.CacheEntry cacheEntry = CacheStore.get(cacheKey, request.cacheConfig);
                    if (cacheEntry != null && cacheEntry.data != null) {
                        output = fromCache(cacheEntry);
                    }
                }
            }
            // error
            task.setState(output.error instanceof ConnectTimeoutException || output.error instanceof SocketTimeoutException ? RequestTask.STATE_TIMEOUT : RequestTask.STATE_FINISHED);
            // conversion of response
            if (output.error != null) {
                // State is TIMEOUT when the error is a connect or socket timeout, otherwise
                // FINISHED. Either way the error is reported and conversion is skipped.
                processError(task, output.error);
                return;
            } else if (convertResponse(task, output)) {
                return;
            }
            // Only a task with a converted result reaches this point and is handed to the chain.
            nextProcessor.proceed(task);
        }

        /**
         * 构建缓存key
         */
        private String buildCacheKey(HttpRequest httpReq) {
            // 不需要缓存
            if (httpReq.cacheMode == 0) {
                // The key is null in cacheMode 0. The default key is the method, the url and the
                // params. For example, GET of url u with params {"id":1} gives GET@u@{"id":1}, and
                // GET of u with no params gives "GET@u@".
                return null;
            }
            // 使用请求的定制key
            if (!TextUtils.isEmpty(httpReq.cacheKey)) {
                return httpReq.cacheKey;
            }

            // 生成默认key
            String params = "";
            if (httpReq.params != null && !httpReq.params.isEmpty()) {
                params = new JSONObject(httpReq.params).toString();
            }
            return httpReq.method + "@" + httpReq.url + "@" + params;
        }

        /**
         * 使用缓存的数据
         */
        private HttpResponse<byte[]> fromCache(CacheStore.CacheEntry entry) {
            // A cache entry becomes a 200 response with no headers and no error, flagged as
            // cached, with its bytes as both raw and data.
            return new HttpResponse<byte[]>(HttpURLConnection.HTTP_OK, null, entry.data, entry.data, true, null);
        }

        /**
         * Sets the task's result, typed to the callback's declared type, and returns false. It
         * returns true when there is nothing to deliver or a failure was already reported.
         */
        private <T> boolean convertResponse(RequestTask<T> task, HttpResponse<byte[]> output) {
            if (task.getCallback() == null) {
                return true;
            }
            Type responseType = ServiceUtils.getResponseType(task.getCallback().getClass());
            // byte[] is detected as a GenericArrayType named "byte[]", and the raw response is
            // passed through with an unchecked cast.
            if (responseType instanceof GenericArrayType && responseType.toString().equals("byte[]")) {
                AppLog.debug("FANetService", "RequestProcessor processRequest responseType is byte[]");
                // user want bytes
                task.setResult((HttpResponse<T>) output);
            } else if (responseType == String.class) {
                // Strings are decoded from the raw bytes as UTF-8, keeping the code, headers,
                // cached flag and error.
                AppLog.debug("FANetService", "RequestProcessor processRequest responseType is String");
                // user want string
                try {
                    task.setResult(new HttpResponse<T>(output.code, output.headers, output.data, (T) new String(output.data, "UTF-8"), output.cached, output.error));
                } catch (Exception e) {
                    processError(task, e);
                    return true;
                }
            } else {
                // Any other type needs the task's converter. Without one the task fails with
                // ClassCastException, and an exception from the converter also fails it.
                ResponseConverter converter = task.getConverter();
                if (converter == null) {
                    processError(task, new ClassCastException("ResponseConverter is null, FANetService Response cannot cast to " + responseType));
                    return true;
                }
                try {
                    T response = (T) converter.convert(output.data, responseType);
                    task.setResult(new HttpResponse<T>(output.code, output.headers, output.data, response, output.cached, output.error));
                } catch (Exception e) {
                    processError(task, e);
                    return true;
                }
            }
            return false;
        }

        @Override
        public <T> void processError(RequestTask<T> task, Throwable e) {
            AppLog.debug("FANetService", "RequestProcessor processError e:" + e);
            // 结果回调
            notifyFailure(task, e);
        }

        /**
         * Must be set before processRequest reaches a success, since nextProcessor is used without
         * a null check.
         */
        public void setChain(HttpRequestInterceptor chain) {
            this.nextProcessor = chain;
        }
    }

    private static class SingletonHolder {
        private static final FANetService instance = new FANetService();
    }
}
