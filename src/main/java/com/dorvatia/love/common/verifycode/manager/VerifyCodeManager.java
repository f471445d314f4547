package com.dorvatia.love.common.verifycode.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.common.verifycode.event.RcvH5WashedEvent;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * The server's risk control: when a response asks for verification, the verification page (the
 * address the server sent) opens in the app's browser; when the page closes, the request is
 * retried with the page's data if the user passed, or fails as it came otherwise. One
 * verification runs at a time; a second request waits on the same answer.
 */
public final class VerifyCodeManager {

    public static final String FROM_SOURCE = "risk_control_from_kg";

    public interface Callback {
        void onSuccess(String code);

        void onFailure();
    }

    private static final VerifyCodeManager INSTANCE = new VerifyCodeManager();

    private final java.util.List<Callback> waiting = new java.util.ArrayList<>();

    private VerifyCodeManager() {
    }

    public static VerifyCodeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void verify(String verifyUrl, Callback callback) {
        if (TextUtils.isEmpty(verifyUrl) || !verifyUrl.startsWith("http")) {
            callback.onFailure();
            return;
        }
        waiting.add(callback);
        if (waiting.size() > 1) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(AppHelper.getApplication(), BrowserActivity.class);
        intent.setData(Uri.parse(verifyUrl));
        intent.putExtra("KEY_FROM_SOURCE", FROM_SOURCE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.getApplication().startActivity(intent);
    }

    public void onEventMainThread(RcvH5WashedEvent event) {
        if (!FROM_SOURCE.equals(event.fromSource)) {
            return;
        }
        java.util.List<Callback> done;
        synchronized (this) {
            done = new java.util.ArrayList<>(waiting);
            waiting.clear();
            EventBus.getDefault().unregister(this);
        }
        for (Callback callback : done) {
            if (event.verified && !TextUtils.isEmpty(event.verifyData)) {
                callback.onSuccess(event.verifyData);
            } else {
                callback.onFailure();
            }
        }
    }
}
