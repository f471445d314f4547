/*
 * Sends one file as a multipart POST with a "type" field and a "file" part through a single shared
 * OkHttp client, then reads the JSON answer. Every outcome is posted through mainHandler,
 * including a missing file found before any request is made, so the listener never runs on the
 * OkHttp callback thread. A null listener is allowed; results are then dropped.
 */
package com.dorvatia.love.modul.me.picker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvatia.love.core.network.api.ApiEndpoints;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file (a video, or with isImage a picture) to the upload server as multipart form
 * data. The server answers {code, msg, data: {path, url, name}}; code 0 is success. The listener
 * hears on the main thread.
 */
public class FileUploader {

    public interface UploadListener {
        void onSuccess(String serverPath, String fileUrl, String realName);

        void onFailure(Integer code, String msg);
    }

    /**
     * One client serves every uploader instance, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileUploader(Context context) {
        this.context = context;
    }

    public void upload(File file, boolean isImage, final UploadListener listener) {
        // Even this immediate failure is delivered later through the main handler, not inside the
        // upload call itself.
        if (file == null || !file.isFile()) {
            deliverFailure(listener, -1, "文件不存在");
            return;
        }
        MediaType type = MediaType.parse(isImage ? "image/jpeg" : "video/mp4");
        RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", isImage ? "image" : "video")
            .addFormDataPart("file", file.getName(), RequestBody.create(type, file))
            .build();
        Request request = new Request.Builder().url(ApiEndpoints.UPLOAD.getUrl()).post(body).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(listener, -1, "网络异常,上传失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body makes the JSONObject constructor throw, which the catch below
                // reports with the HTTP status code.
                String text = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject json = new JSONObject(text);
                    int code = json.optInt("code", -1);
                    JSONObject data = json.optJSONObject("data");
                    // A missing code counts as -1. Code 0 without a "data" object is still a
                    // failure and is reported with code 0.
                    if (code != 0 || data == null) {
                        deliverFailure(listener, code, json.optString("msg"));
                        return;
                    }
                    // optString gives an empty string, not null, for any missing field.
                    final String path = data.optString("path");
                    final String url = data.optString("url");
                    final String name = data.optString("name");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(path, url, name);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any parse error lands here, so an answer that is not JSON is reported with
                    // the HTTP status, for example 502, instead of a server code.
                    deliverFailure(listener, response.code(), "上传失败");
                }
            }
        });
    }

    private void deliverFailure(final UploadListener listener, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }
        });
    }
}
