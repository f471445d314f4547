package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.net.Uri;

import com.dorvatia.love.common.utils.ImageUploader;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the user's pictures: the avatar ("logo") or gallery photos ("picture"), each a file
 * posted to the upload server under its scene's name.
 */
public class PhotoUploadPresenter {

    private Activity activity;

    public PhotoUploadPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param type     "logo" or "picture"
     * @param fileName the name the server keeps; empty takes the file's path
     */
    public void uploadFile(File file, String type, String fileName, Map<String, Object> params,
                           ImageUploader.UploadCallback callback) {
        if (activity == null || file == null) {
            return;
        }
        Map<String, Object> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("scene", type);
        ImageUploader.upload(ApiEndpoints.UPLOAD.getUrl(), file, type, fileName, all, callback);
    }

    /**
     * Uploads the photos chosen in the album as gallery pictures, named by the upload time in
     * seconds (one second apart), as the gallery orders them.
     */
    public void uploadPhotos(List<PhotoEntity> photos, long uploadTimestamp, ImageUploader.UploadCallback callback) {
        if (photos == null) {
            return;
        }
        for (int i = 0; i < photos.size(); i++) {
            String uri = photos.get(i).getUri();
            String path = uri != null && uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
            if (path == null) {
                continue;
            }
            uploadFile(new File(path), "picture", (uploadTimestamp + i) + ".jpg", null, callback);
        }
    }

    public void release() {
        activity = null;
    }

    public void onDestroy() {
        release();
    }
}
