/*
 * Response envelope that Gson fills from a JSON object with code, msg and data keys, where data is
 * read as the caller's type T.
 */
package com.zaltatro.dorvatia.core.common.http;

import com.google.gson.annotations.SerializedName;

public class BaseResponseEntity<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    @Override
    public String toString() {
        return "BaseResponseEntity{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
