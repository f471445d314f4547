/*
 * Copies plain text to the system clipboard through whichever clipboard class the running platform
 * version offers.
 */
package com.dorvatia.love.modul.share;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.dorvatia.love.common.utils.VersionUtil;

public final class ClipboardUtil {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyText(Context context, String text) {
        // From Honeycomb on, the text goes in as ClipData with a null label; older versions use
        // android.text.ClipboardManager.setText.
        if (VersionUtil.isHoneycombOrLater()) {
            final android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboardManager.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
        }
    }
}
