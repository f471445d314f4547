package com.dorvatia.love.common.guard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Files that a web page offers for download (e.g. the app's own apk) are handed to the system,
 * which downloads them.
 */
public class DownloadHelper {

    private final Activity activity;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public DownloadListener createDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (activity == null || activity.isFinishing() || url == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // nothing can fetch it
                }
            }
        };
    }
}
