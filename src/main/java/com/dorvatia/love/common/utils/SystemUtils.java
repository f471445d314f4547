/*
 * Static helpers over a Context, Activity, View or File. They convert between dp and pixels with
 * the display density, read screen sizes from display metrics or the real display, and look up
 * system bar heights by platform dimension names. They also show or hide the soft keyboard through
 * InputMethodManager, check permissions, build the apk install intent, read whole raw resources or
 * files, and enlarge a view's touch area with a TouchDelegate on its parent.
 */
package com.dorvatia.love.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen sizes, the soft keyboard, permissions and small file helpers.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // The same rounding in reverse: 100px at density 2.75 gives 36.36 + 0.5, which truncates
        // to 36.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        // Resource metrics can leave out the part of the screen taken by system bars, so this can
        // be smaller than getRealScreenWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return getDisplayHeight(context);
    }

    /** The whole display, system bars included. */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the resource metrics are used, which may exclude the system
        // bars.
        if (wm == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
            return size;
        }
        Display display = wm.getDefaultDisplay();
        // getRealSize fills the point in place with the full display size.
        display.getRealSize(size);
        return size;
    }

    public static int getRealScreenWidth(Context context) {
        return getRealDisplaySize(context).x;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealDisplaySize(context).y;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionByName(context, "status_bar_height");
    }

    /** The status bar's height, or 25dp when the system does not tell it. */
    public static int getStatusBarHeightFallback(Context context) {
        int height = getStatusBarHeight(context);
        // For example, at density 3 the 25dp fallback is 75 px.
        return height > 0 ? height : dpToPx(context, 25);
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionByName(context, "navigation_bar_height");
    }

    private static int getDimensionByName(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and that 0 is passed
        // through to the caller.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceModel() {
        // Build.MODEL is turned into "" when null, so callers always get a string.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden for this window.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view is focused first because the input method shows only for the focused view.
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps the window's content clear of the soft keyboard. */
    public static void setupWindow(Window window) {
        if (window != null) {
            // ADJUST_RESIZE shrinks the window while the keyboard is up, and STATE_HIDDEN keeps
            // the keyboard hidden when the window opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /** Hands the apk to the system installer (through the app's file provider from Android N on). */
    public static void installApk(Context context, File apk) {
        if (context == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, passing a file: URI to another app can throw
            // FileUriExposedException, so a content URI is built instead. The authority, package
            // name plus ".fileprovider", must match the provider in the manifest. The read grant
            // on the next line lets the installer open it.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static String readRawResourceAsString(Context context, int rawId, String charset) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return new String(readAll(in), charset);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileBytes(File file) {
        // Directories and missing files give null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1, so the whole content is held in memory.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Widens the view's touch area by the given pixels on each side, through its parent. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so the hit rect is read after the view has been laid out. For example, a hit rect
        // of (100,100,140,140) with 20 on every side becomes (80,80,160,160).
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                // A parent holds one TouchDelegate, so a later call for another child replaces
                // this one.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /** Shows (with focus on the current view) or hides the soft keyboard of the activity. */
    public static void toggleSoftInput(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        if (show) {
            View focus = activity.getCurrentFocus();
            // With no focused view, the decor view takes focus and receives the keyboard request.
            showSoftInput(activity, focus != null ? focus : activity.getWindow().getDecorView());
        } else {
            hideSoftInput(activity);
        }
    }
}
