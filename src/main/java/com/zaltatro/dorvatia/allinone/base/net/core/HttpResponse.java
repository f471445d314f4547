package com.zaltatro.dorvatia.allinone.base.net.core;

import org.apache.http.Header;

/**
 * One HTTP answer: status, headers, the raw bytes, the converted value and the error, if any.
 * The converted value is read under several names (data, body, entity, result), the error as
 * error, throwable and exception, the status as code, statusCode and errorCode, the cache flag as cached and
 * fromCache; setData, setError and setCode keep each group equal.
 */
public class HttpResponse<T> {
    public int code;
    public int statusCode;
    public int errorCode;
    public Header[] headers;
    public byte[] bytes;
    public T data;
    public T body;
    public T entity;
    public T result;
    public boolean cached;
    public boolean fromCache;
    public Throwable error;
    public Throwable throwable;
    public Throwable exception;
    public Object tag;

    public HttpResponse(int code, Header[] headers, byte[] bytes, T data, boolean cached, Throwable error) {
        setCode(code);
        this.headers = headers;
        this.bytes = bytes;
        setData(data);
        this.cached = cached;
        this.fromCache = cached;
        setError(error);
    }

    /** A copy of another answer's code, headers, body, error and tag, with another result. */
    public HttpResponse(int code, Header[] headers, T body, T result, Throwable error, Object tag) {
        setCode(code);
        this.headers = headers;
        setData(result);
        this.body = body;
        setError(error);
        this.tag = tag;
    }

    public HttpResponse(Throwable error) {
        this(0, null, null, null, false, error);
    }

    public void setData(T value) {
        data = value;
        body = value;
        entity = value;
        result = value;
    }

    public void setError(Throwable e) {
        error = e;
        throwable = e;
        exception = e;
    }

    public void setCode(int c) {
        code = c;
        statusCode = c;
        errorCode = c;
    }
}
