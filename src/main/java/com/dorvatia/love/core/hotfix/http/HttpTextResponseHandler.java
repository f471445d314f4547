/*
 * Adapts the byte-based ResponseHandler callbacks to text: both byte overrides decode the body
 * with the handler's charset, UTF-8 by default, and forward it to the abstract String variants.
 */
package com.dorvatia.love.core.hotfix.http;

import android.util.Log;

import com.dorvatia.love.modul.liveroom.songfriend.http.ResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class HttpTextResponseHandler extends ResponseHandler{

    public HttpTextResponseHandler() {
        this("UTF-8");
    }

    public HttpTextResponseHandler(String encoding) {
        setCharset(encoding);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, decodeBody(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, decodeBody(responseBody, getCharset()), error);
    }


    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /**
     * Returns null for a null body or an unsupported encoding name, and drops a leading byte order
     * mark so callers such as JSON parsers see the text from its first real character.
     */
    public static String decodeBody(byte[] responseBody, String encoding) {
        String result = null;
        try {
            result = responseBody == null ? null : new String(responseBody, encoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("TextHttpResponseHandler", "Encoding response into string failed", e);
        }
        if (result != null && result.startsWith("\uFEFF")) {
            result = result.substring(1);
        }
        return result;
    }

}
