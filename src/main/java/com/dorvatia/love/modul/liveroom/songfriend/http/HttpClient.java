/*
 * Sends GET and form POST requests through one shared OkHttp client and passes each result to a
 * ResponseHandler. get builds the address, runs the call on a cached thread pool and delivers on
 * the main thread. request runs the call on the caller's own thread and delivers before returning.
 * Both go through execute, which turns a response or an I/O error into an Answer.
 */
package com.dorvatia.love.modul.liveroom.songfriend.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP client of the song friend (lyrics) and the patch check, on top of OkHttp.
 * get() runs in the background and answers on the main thread; request() posts a form and
 * answers before it returns.
 */
public class HttpClient {
    /**
     * Shared by every call, so connections and threads are reused. It allows 15 seconds to connect
     * and 30 seconds per read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(Context context, String url, Header[] headers, RequestParams params,
                           final ResponseHandler handler) {
        String query = params == null ? "" : params.toString();
        // The params string joins the address with & if it already has a query, otherwise with ?.
        // For example, a?x=1 with params giving y=2 becomes a?x=1&y=2. An empty string leaves the
        // address as it is.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        Request.Builder builder = new Request.Builder().url(full).get();
        if (headers != null) {
            for (Header h : headers) {
                // header replaces any earlier value of the same name, so when a name repeats in
                // the array only its last value is sent.
                builder.header(h.getName(), h.getValue());
            }
        }
        final Request request = builder.build();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Answer answer = execute(request);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.deliver(handler);
                    }
                });
            }
        });
    }

    public static void request(Context context, String url, RequestParams params, ResponseHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
        }
        // Runs the call on the calling thread and blocks it until the answer arrives or a timeout
        // passes.
        execute(new Request.Builder().url(url).post(form.build()).build()).deliver(handler);
    }

    private static Answer execute(Request request) {
        Answer answer = new Answer();
        try (Response response = CLIENT.newCall(request).execute()) {
            // Any status, including 4xx and 5xx, is passed on as a response; only an I/O error
            // becomes a failure.
            answer.status = response.code();
            List<Header> headers = new ArrayList<>();
            for (String name : response.headers().names()) {
                // Each value of a repeated header becomes its own Header.
                for (String value : response.headers(name)) {
                    headers.add(new BasicHeader(name, value));
                }
            }
            answer.headers = headers.toArray(new Header[0]);
            // The whole body is read into memory before the response is closed.
            answer.body = response.body() == null ? null : response.body().bytes();
        } catch (IOException e) {
            answer.error = e;
        }
        return answer;
    }

    private static class Answer {
        int status;
        Header[] headers;
        byte[] body;
        Throwable error;

        void deliver(ResponseHandler handler) {
            if (handler == null) {
                return;
            }
            if (error != null) {
                // A failure carries code 0 and no headers or body, only the exception.
                handler.onFailure(0, null, null, error);
            } else {
                handler.sendResponse(status, headers, body);
            }
        }
    }
}
