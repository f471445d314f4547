/*
 * Copies text to the system clipboard and reads plain text back from it. copyText picks the
 * clipboard API by platform level. getClipText returns the text of the first item, or null
 * whenever there is nothing usable.
 */
package com.dorvatia.love.common.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    public static void copyText(Context context, String text) {
        // On API 11 and above, a plain-text ClipData with a null label becomes the primary clip;
        // older platforms use the legacy text clipboard's setText.
        if (VersionUtil.hasHoneycomb()) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData;
            mClipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(mClipData);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
    }

    public static String getClipText(Context context) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Returns null when the service is missing, there is no primary clip, or the clip's
            // description lacks the plain-text MIME type.
            if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData cdText = clipboardManager.getPrimaryClip();
                if (cdText != null && cdText.getItemCount() > 0) {
                    // Only item 0 is read; any exception, such as one from an item whose text is
                    // null, is printed and gives null.
                    CharSequence text = cdText.getItemAt(0).getText();
                    return text.toString();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

}
