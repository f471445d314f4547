/*
 * Gathers permission names into an ordered list without duplicates, then request() splits them
 * into held and missing ones. With nothing missing it posts a delivery to the main looper;
 * otherwise it hands the missing names and itself to PermissionActivity, which calls deliver back.
 * deliver sorts any permission missing from both result lists by checking it again. It then runs
 * the granted action, the denied action and the completion callback, in that order. Each setter
 * replaces the earlier value, so only the last action of each kind is kept.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for runtime permissions. Permissions already held are granted at once; the others
 * are asked for through PermissionActivity. The granted ones go to onGranted, the refused ones
 * to onDenied (each only when not empty), then the completion callback runs.
 */
public class PermissionRequest {
    public interface RequestCallback {
        void onComplete();
    }

    private final Context context;
    /**
     * Insertion order is kept, and permission() keeps the list free of duplicates, so each name is
     * asked for and reported at most once.
     */
    private final List<String> permissions = new ArrayList<>();
    private PermissionAction<List<String>> granted;
    private PermissionAction<List<String>> denied;
    private RequestCallback callback;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest runtime() {
        return this;
    }

    /** Adds every permission of the app's manifest that it does not hold yet. */
    public PermissionRequest all() {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A manifest with no uses-permission entries gives a null array, which is treated as
            // empty.
            for (String p : requested == null ? new String[0] : requested) {
                if (!PermissionManager.hasPermissions(context, p)) {
                    permission(p);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return this;
    }

    public PermissionRequest rationale() {
        return this;
    }

    public PermissionRequest permission(String... names) {
        if (names != null) {
            for (String p : names) {
                // Duplicate names are dropped, and a null array adds nothing.
                if (!permissions.contains(p)) {
                    permissions.add(p);
                }
            }
        }
        return this;
    }

    public PermissionRequest onGranted(PermissionAction<List<String>> action) {
        granted = action;
        return this;
    }

    public PermissionRequest onGranted(final PermissionResultListener<List<String>> listener) {
        // A null listener clears the granted action instead of wrapping null.
        granted = listener == null ? null : new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> p) {
                listener.onResult(p);
            }
        };
        return this;
    }

    public PermissionRequest onDenied(PermissionAction<List<String>> action) {
        denied = action;
        return this;
    }

    public PermissionRequest onDenied(final PermissionResultListener<List<String>> listener) {
        denied = listener == null ? null : new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> p) {
                listener.onResult(p);
            }
        };
        return this;
    }

    public PermissionRequest listener(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public SettingRequest setting() {
        return new SettingRequest(context);
    }

    public void request() {
        // Only permissions not held at this moment go to PermissionActivity; the held ones are
        // sorted later by deliver.
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!PermissionManager.hasPermissions(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // Posting keeps delivery asynchronous even when nothing has to be asked, so callbacks
            // never run inside request(). With an empty list, both result lists stay empty and
            // only the completion callback fires.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new ArrayList<>(permissions), new ArrayList<String>());
                }
            });
            return;
        }
        PermissionActivity.request(context, missing.toArray(new String[0]), this);
    }

    public void execute() {
        request();
    }

    public void start() {
        request();
    }

    /** Called on the main thread with the result. */
    void deliver(List<String> grantedList, List<String> deniedList) {
        for (String p : permissions) {
            // Example: the permissions are [CAMERA, RECORD_AUDIO], CAMERA was already held and not
            // asked, and the result is granted [RECORD_AUDIO]. CAMERA is checked here and appended
            // to granted. The lists passed in are modified.
            if (!grantedList.contains(p) && !deniedList.contains(p)) {
                (PermissionManager.hasPermissions(context, p) ? grantedList : deniedList).add(p);
            }
        }
        if (!grantedList.isEmpty() && granted != null) {
            granted.onAction(grantedList);
        }
        if (!deniedList.isEmpty() && denied != null) {
            denied.onAction(deniedList);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
