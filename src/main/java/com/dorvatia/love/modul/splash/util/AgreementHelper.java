/*
 * Stores a server-supplied service agreement, shows it in a consent dialog with its links made
 * clickable, and tracks whether an updated agreement still needs the user's consent. saveAgreement
 * writes the version and content and raises the pending flag only when the version goes up.
 * showAgreementDialog reads that stored content back, and agreeing clears the flag.
 * isAgreementUpdatePending reads the same flag. All state lives in SharedPrefs under three keys
 * shared by these methods.
 */
package com.dorvatia.love.modul.splash.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.modul.splash.ui.AgreementCancelDialog;
import com.dorvatia.love.modul.splash.ui.AgreementDialog;
import com.dorvatia.love.modul.splash.ui.LinkClickableSpan;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class AgreementHelper {

    /**
     * Shows the service agreement dialog.
     *
     * @param activity the host activity
     * @param callback callback for Show Service Agreement Dialog
     */
    public static void showAgreementDialog(Activity activity, AgreementCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Falls back to a built-in HTML text when saveAgreement has never stored content for this
        // install.
        String agreementContent = (String) SharedPrefs.readSharedData(AppHelper.getApplication(), "agreement_content_key",
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;感谢您信任并使用牵伴，为切实保护用户权益，在您使用牵伴服务前，请认真阅读<a href=\"https://agreement.example/cterm/cupid/m/views/regist_agreement.html\">《用户协议》</a>和<a href=\"https://agreement.example/cterm/cupid/m/views/privacy_policy.html\">《隐私政策》</a>的全部内容，以了解用户权利义务和个人信息处理规则。您需要同意前述协议和政策才能继续使用牵伴的相关服务。");

        new AgreementDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgree();
                    // The pending flag is cleared only after onAgree runs, and only when a
                    // callback was supplied; disagreeing leaves the flag as it was.
                    SharedPrefs.writeSharedData(AppHelper.getApplication(), "has_agreement_update_key", false);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDisagree();
                }
            }
        }, toLinkedText(activity, agreementContent)).show();
    }

    /**
     * Receives the user's choice from the agreement dialog; both outcomes must be handled.
     */
    public abstract static class AgreementCallback {
        public abstract void onAgree();

        public abstract void onDisagree();
    }

    /**
     * Shows the agreement cancel dialog.
     *
     * @param activity the host activity
     */
    public static void showWelcomeDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Shown only for a live activity, like the agreement dialog, so a finishing activity never
        // receives a window.
        new AgreementCancelDialog(activity).show();
    }

    /**
     * Parses the HTML, using legacy mode on Android N and later, then swaps every URLSpan for a
     * LinkClickableSpan over the same range with the same flags. Start, end and flags are read
     * before removeSpan, because a removed span no longer reports its position. The title passed
     * on is the link text with the brackets 《 and 》 removed, so link text 《X》 yields the title X.
     */
    public static Spanned toLinkedText(Context context, String text) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            spanned = Html.fromHtml(text);
        }

        SpannableStringBuilder buffer = new SpannableStringBuilder(spanned);
        URLSpan[] spans = buffer.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            int flags = buffer.getSpanFlags(span);
            buffer.removeSpan(span);
            String url = span.getURL();
            // 替换中文的《》
            String title = buffer.subSequence(start, end).toString()
                    .replace("《", "")
                    .replace("》", "");
            LinkClickableSpan clickableSpan = new LinkClickableSpan(context, title, url);
            buffer.setSpan(clickableSpan, start, end, flags);
        }
        return buffer;
    }

    public static boolean isAgreementUpdatePending() {
        // Defaults to true, so an install that has never agreed counts as having an update
        // pending.
        return (boolean) SharedPrefs.readSharedData(AppHelper.getApplication(), "has_agreement_update_key", true);
    }

    /**
     * Persists the agreement version and content when the fetched version is newer.
     *
     * @param newVesion       latest server agreement version
     * @param agreementContent latest server agreement content
     */
    public static void saveAgreement(int newVesion, String agreementContent) {
        // The stored version defaults to 1, so a server version must be at least 2 to be saved on
        // first run. An equal or lower version leaves content and flag untouched.
        int oldVesion = (int) SharedPrefs.readSharedData(AppHelper.getApplication(), "agreement_version_key", 1);
        if (newVesion > oldVesion) {
            SharedPrefs.writeSharedData(AppHelper.getApplication(), "agreement_version_key", newVesion);
            SharedPrefs.writeSharedData(AppHelper.getApplication(), "agreement_content_key", agreementContent);
            SharedPrefs.writeSharedData(AppHelper.getApplication(), "has_agreement_update_key", true);
            FxLogger.debug("SplashAgreementHelper", oldVesion + "-version-newVesion - " + newVesion + "-saveAgreement content-" + agreementContent);
        }
    }
}
