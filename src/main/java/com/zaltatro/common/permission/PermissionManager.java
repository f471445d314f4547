package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Runtime permissions: checks, and requests built with with(context).
 */
public class PermissionManager {

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether one of the permissions is refused for good: not held, and the system would show
     * no rationale for it (the user chose "don't ask again").
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        if (!(context instanceof Activity) || permissions == null) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String p : permissions) {
            if (!hasPermissions(context, p) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }
}
