package com.dorvatia.love.modul.liveroom.songfriend.http;

import org.apache.http.Header;

/**
 * Gets the raw answer of a request made through HttpClient.
 */
public abstract class ResponseHandler {
    private String charset = "UTF-8";

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * A 2xx answer goes to onSuccess, any other to onFailure.
     */
    public void sendResponse(int statusCode, Header[] headers, byte[] body) {
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, headers, body);
        } else {
            onFailure(statusCode, headers, body, new java.io.IOException("HTTP " + statusCode));
        }
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
