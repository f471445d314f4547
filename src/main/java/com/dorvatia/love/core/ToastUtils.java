/*
 * Shows centered toasts with a custom layout from any thread. The public overloads resolve the
 * text (from a resource or a string) and a context, which is the application unless one is passed.
 * They then hand both to dispatch. dispatch shows the toast at once on the main thread, or posts
 * it there from other threads. displayToast drops the toast for a null context or a finishing or
 * destroyed activity, then inflates the layout and fills in the text.
 */
package com.dorvatia.love.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.love.R;
import com.zaltatro.common.AppHelper;

public class ToastUtils {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showLong(@StringRes int resId) {
        final Context context = AppHelper.getApplication();
        // The string resource is resolved on the caller's thread before dispatch.
        final String message = context.getString(resId);
        dispatch(message, context, Toast.LENGTH_LONG, Gravity.CENTER);

    }

    private static void dispatch(final String message, final Context context, final int duration,final int  gravity) {
        // Main-thread callers skip the post, so their toast is shown synchronously.
        if (isMainThread()) {
            displayToast(message, context, duration, gravity);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayToast(message, context, duration, gravity);
                }
            });
        }
    }

    private static void displayToast(String message, Context context, int duration, int gravity) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Showing a toast through a dying activity is skipped rather than attempted.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        Toast mToast = new Toast(context);
        // Inflated with a null parent, so any layout params on the XML root are ignored.
        final View parent = LayoutInflater.from(context).inflate(R.layout.fa_fxtoast, null);
        mToast.setView(parent);
        TextView toastView = (TextView) parent.findViewById(R.id.fa_toast_message);
        mToast.setGravity(gravity, 0, 0);
        mToast.setDuration(duration);
        toastView.setText(message);
        mToast.show();
    }

    private static boolean isMainThread() {
        // Threads without a looper get null from myLooper and so take the posting path.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void showShort(@StringRes int resId) {
        final Context context = AppHelper.getApplication();
        final String message = context.getString(resId);
        dispatch(message, context, Toast.LENGTH_SHORT, Gravity.CENTER );
    }

    public static void showShort(String message) {
        dispatch(message, AppHelper.getApplication(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showLong(String message) {
        dispatch(message, AppHelper.getApplication(), Toast.LENGTH_LONG, Gravity.CENTER);
    }

    /**
     * These overloads let callers pass an Activity so the finishing and destroyed check applies.
     */
    public static void showShort(Context context,String message) {
        dispatch(message, context, Toast.LENGTH_SHORT, Gravity.CENTER );
    }

    public static void showLong(Context context,String message) {
        dispatch(message, context, Toast.LENGTH_LONG, Gravity.CENTER);
    }

}
