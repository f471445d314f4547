/*
 * Holds one request's inputs (context, HttpRequest, callback, converter, extra headers and
 * callback thread choice) along with the state and result that FANetService fills in as the
 * request runs.
 */
package com.zaltatro.dorvatia.allinone.base.net.service;

import android.content.Context;

import com.zaltatro.dorvatia.allinone.base.net.core.HttpRequest;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.adapter.converter.ResponseConverter;
import com.zaltatro.dorvatia.allinone.base.net.service.processor.HttpRequestInterceptor;

import java.util.List;

/**
 * 请求实体
 *
 */
public class RequestTask<T> {
    /** 取消状态 **/
    public static final int STATE_CANCEL = 4;
    /** 准备状态 **/
    public static final int STATE_PREPARED = 0;
    /** 请求结束状态 **/
    public static final int STATE_FINISHED = 2;
    /** 执行中状态 **/
    public static final int STATE_EXECUTING = 1;
    /** 请求超时状态 **/
    public static final int STATE_TIMEOUT = 3;

    //Context
    private Context context;
    //请求承载体，包含请求所需的所有参数
    private HttpRequest request;
    /**
     * Set by the request step after conversion and read by the response step; it is null until
     * then.
     */
    private HttpResponse<T> result;
    /**
     * Moves from PREPARED to EXECUTING, then to FINISHED or TIMEOUT. CANCEL makes the processors
     * stop or skip callbacks when they see it.
     */
    private int state = STATE_PREPARED;
    //响应回调
    private ResponseCallback<T> callback;
    //结果转换器
    private ResponseConverter converter;
    //附加的请求头
    private List<HttpRequestInterceptor.HeaderEntry> interceptors;
    //是否在主线程回调
    private boolean callbackOnMain;

    /**
     * Stores the arguments as given; state starts at PREPARED and result at null.
     */
    public RequestTask(Context context, HttpRequest request, ResponseCallback<T> callback, ResponseConverter converter, List<HttpRequestInterceptor.HeaderEntry> interceptors, boolean callbackOnMain) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.interceptors = interceptors;
        this.converter = converter;
        this.callbackOnMain = callbackOnMain;
    }

    public Context getContext() {
        return context;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpResponse<T> getResult() {
        return result;
    }

    public ResponseCallback<T> getCallback() {
        return callback;
    }

    public boolean isCallbackOnMain() {
        return callbackOnMain;
    }

    /**
     * Synchronized with setState, so a state written on one thread is seen by the thread running
     * the request.
     */
    public synchronized int getState() {
        return state;
    }

    List<HttpRequestInterceptor.HeaderEntry> getInterceptors() {
        return interceptors;
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    void setResult(HttpResponse<T> result) {
        this.result = result;
    }

    public ResponseConverter getConverter() {
        return converter;
    }
}
