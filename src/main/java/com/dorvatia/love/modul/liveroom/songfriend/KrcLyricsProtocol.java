/*
 * Fetches lyrics for one song with an HTTP GET and hands the raw response bytes to a byte
 * callback. loadLyrics builds the query parameters and wraps the caller's callback in a response
 * handler that accepts text/html bodies. Non-empty bodies go to onSuccess, and transport errors go
 * to onFailure with their status code.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.util.Log;

import com.dorvatia.love.modul.liveroom.songfriend.http.HttpCallbacks;
import com.dorvatia.love.modul.liveroom.songfriend.http.HttpClient;
import com.dorvatia.love.modul.liveroom.songfriend.http.RequestParams;
import com.dorvatia.love.modul.liveroom.songfriend.http.TextResponseHandler;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import org.apache.http.Header;

public class KrcLyricsProtocol {
    private HttpCallbacks.ByteCallback listener;

    /**
     * Results go to the callback passed to this call, even if a later call has replaced the
     * listener field. hash must not be null because it is upper-cased.
     */
    public void loadLyrics(String keyword, long timelength, String hash, final HttpCallbacks.ByteCallback callback) {
        listener = callback;

        final RequestParams params = new RequestParams();
        // cmd is always sent as the text "200" and type as "1", whatever song is asked for.
        params.put("cmd", String.valueOf(200));
        params.put("keyword", keyword);
        params.put("timelength", String.valueOf(timelength));
        params.put("type", "1");
        // The hash is upper-cased before sending, so callers may pass it in either case.
        params.put("hash" , hash.toUpperCase());

        final TextResponseHandler handler = new TextResponseHandler(new String[] { "text/html" }) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A body that is null or zero bytes long is reported as a failure with code -1, so
                // a success callback always receives at least one byte.
                if (responseBody != null && responseBody.length > 0) {
                    if (callback != null) {
                        callback.onSuccess(responseBody);
                    }
                } else {
                    callback.onFailure(-1, "歌词内容为空");
                    FxLogger.debug("KrcProtocol", "歌词内容为空");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The full stack trace goes to the log, while the failure callback gets only the
                // error's string form.
                FxLogger.error("KrcProtocol", "下载歌词出现错误: " + Log.getStackTraceString(error));
                if (callback != null) {
                    callback.onFailure(statusCode, error.toString());
                }
            }
        };

        HttpClient.get(null, "http://mobilecdn.example/new/app/i/krc.php", null, params, handler);
    }
}
