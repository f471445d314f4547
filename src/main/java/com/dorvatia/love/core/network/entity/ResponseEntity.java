/*
 * Generic wrapper for a server reply, with a result code, a typed payload, an error type, a
 * message and a time value, all as public fields.
 */
package com.dorvatia.love.core.network.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * 响应通用包裹类
 */
public class ResponseEntity<T> implements Entity {
    /**
     * 返回码
     */
    public int code;

    /**
     * 返回的数据
     */
    public T data;

    /**
     * 错误类型
     */
    public String errorType;

    /**
     * 对返回码的表述
     */
    public String msg;

    /**
     * 时间
     */
    public long times;

    /**
     * Builds a String-typed wrapper by copying each argument into its matching field; note that
     * times comes before errorType in the parameters.
     */
    public static ResponseEntity<String> newStringResponEntity(int code, String strData, String msg,
            long times, String errorType) {
        ResponseEntity<String> entity = new ResponseEntity<String>();
        entity.code = code;
        entity.data = strData;
        entity.msg = msg;
        entity.times = times;
        entity.errorType = errorType;
        return entity;
    }
}
