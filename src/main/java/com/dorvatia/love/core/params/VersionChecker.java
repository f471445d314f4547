package com.dorvatia.love.core.params;

import android.os.Handler;
import android.os.Looper;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.entity.SimpleEntity;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update service whether a newer release exists (CHECK_UPDATE, with the app, platform,
 * version and channel). The answer's data is the release: its download address (text), version
 * code (typeCode), whether it must be installed (state) and its notes (remark). A release no newer
 * than the running one, or any failure, reports a failed check.
 */
public class VersionChecker {

    public interface UpdateCallback {
        void onUpdateAvailable(SimpleEntity info);

        void onCheckFailed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void checkUpdate(final UpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SimpleEntity info = fetch();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && info.typeCode > ApiParams.getVersion()) {
                            callback.onUpdateAvailable(info);
                        } else {
                            callback.onCheckFailed();
                        }
                    }
                });
            }
        }, "version-check").start();
    }

    private SimpleEntity fetch() {
        HttpURLConnection conn = null;
        try {
            String url = ApiEndpoints.CHECK_UPDATE.getUrl() + "?appid=" + ApiParams.APP_ID
                    + "&std_plat=" + ApiParams.getPlatform() + "&version=" + ApiParams.getVersion()
                    + "&channel=" + ApiParams.getChannel();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            return data == null ? null : new Gson().fromJson(data.toString(), SimpleEntity.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
