/* Stand-in for Alibaba's real-person verification SDK (RPSDK), which no registry serves: no face scan can run here, so no real person is ever seen and every verification ends failed. */
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RPSDK {

    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT, AUDIT_IN_AUDIT, AUDIT_EXCEPTION
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static RPCompletedListener completedListener;
    private static Context appContext;

    private RPSDK() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context given to {@link #initialize}, or null before it. */
    public static Context getContext() {
        return appContext;
    }

    public static void setRPCompletedListener(RPCompletedListener listener) {
        completedListener = listener;
    }

    /** Starts a verification for the token; no face is scanned, so it fails (AUDIT_FAIL, code "-1"). */
    public static void start(String token, Context context, final RPCompletedListener listener) {
        completedListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (completedListener != null) {
                    completedListener.onAuditResult(AUDIT.AUDIT_FAIL, "-1");
                }
            }
        });
    }
}
