/*
 * Asks for the storage and phone-state permissions through two dialogs and reports the outcome
 * through PermissionCallback. requestStoragePermission reports success at once when all three are
 * already held. Otherwise it shows a confirm dialog whose allow button starts the system request
 * and whose other button reports denial. showStoragePermissionDialog shows a dialog that lists
 * only the missing items and refuses to open a second copy while one is showing. Both request
 * listeners decide the result by checking the actual permission state again.
 */
package com.dorvatia.love.modul.splash.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.modul.splash.ui.PermissionConfirmDialog;
import com.dorvatia.love.modul.splash.ui.PermissionDeniedDialog;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.common.permission.PermissionResultListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PermissionDialogHelper {

    /**
     * Order matters: entries 0 and 1 are the storage pair and entry 2 is phone state, and
     * showStoragePermissionDialog picks them by index.
     */
    private static final String[] storagePhonePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Held weakly, so this static field does not keep a dismissed dialog or its activity alive; it
     * is used only to detect a dialog still on screen.
     */
    private static WeakReference<Dialog> dialogRef;

    /**
     * Checks whether the current authorization has storage phone permissions.
     *
     * @param context the Android context
     * @return the method result
     */
    public static final boolean hasStoragePhonePermissions(Context context) {
        return PermissionManager.hasPermissions(context, storagePhonePermissions);
    }

    /**
     * Shows the dialog for storage and phone permissions.
     *
     * @param activity the host activity
     * @param callback callback for show Storage Permission Dialog
     */
    public static void showStoragePermissionDialog(final Activity activity, PermissionCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = (dialogRef != null) ? dialogRef.get() : null;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The storage row is hidden only when both storage permissions are held, and the phone row
        // is hidden when phone state is held.
        dialog = PermissionDeniedDialog.create(activity)
                .setStorageItemHidden(PermissionManager.hasPermissions(activity, storagePhonePermissions[0], storagePhonePermissions[1]))
                .setPhoneItemHidden(PermissionManager.hasPermissions(activity, storagePhonePermissions[2]))
                .setActionListener(new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive(final DialogInterface dialog) {
                        // The positive action starts a broad request with a rationale step. Its
                        // completion listener is empty, and this action neither dismisses the
                        // dialog nor notifies the callback.
                        PermissionManager.with(activity).all()
                                .rationale()
                                .listener(new PermissionRequest.RequestCallback() {
                                    @Override
                                    public void onComplete() {
                                    }
                                })
                                .start();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
        // A BadTokenException, thrown when the activity window can no longer take a dialog, is
        // ignored. The reference below is stored even then.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Requests storage phone permissions.
     *
     * @param activity the host activity
     * @param callback callback for request Storage Permission
     */
    public static void requestStoragePermission(final Activity activity, PermissionCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // No dialog is shown when everything is already held; onGranted fires at once.
        if (hasStoragePhonePermissions(activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        // 点击授权时的回调
        View.OnClickListener allowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRequest runs before the system prompt, so a caller can react as soon as the
                // user taps allow.
                if (callback != null) {
                    callback.onRequest();
                }
                // Both the granted and denied listeners check all three permissions again. A
                // partial grant, such as storage allowed but phone state refused, therefore
                // reports onDenied, and a denial by the request library while all three are
                // actually held reports onGranted.
                PermissionManager.with(activity).all()
                    .permission(storagePhonePermissions)
                    .onGranted(new PermissionResultListener<List<String>>() {
                        @Override
                        public void onResult(List<String> result) {
                            // 以实际授权结果为准
                            if (hasStoragePhonePermissions(activity)) {
                                if (callback != null) {
                                    callback.onGranted();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            }
                        }
                    })
                    .onDenied(new PermissionResultListener<List<String>>() {
                        @Override
                        public void onResult(List<String> result) {
                            // 以实际授权结果为准
                            if (hasStoragePhonePermissions(activity)) {
                                if (callback != null) {
                                    callback.onGranted();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            }
                        }
                    })
                    .execute();
            }
        };

        // The second button reports denial without requesting anything.
        PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity, allowClick, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
        dialog.show();
    }

    /**
     * onGranted and onDenied must be implemented; onRequest is an optional hook that does nothing
     * by default.
     */
    public abstract static class PermissionCallback {
        public abstract void onGranted();

        public void onRequest() {
        }

        public abstract void onDenied();
    }

}
