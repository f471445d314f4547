/*
 * Puts runtime permissions behind an explanatory dialog and reports the outcome to a
 * SplashCallbacks.Listener as onAllowed or onDismissed. Each request first checks whether the
 * permissions are already held. If they are not, it shows PermissionIntroDialog, and only that
 * dialog's confirm button starts the system request through PermissionManager. When the system
 * reports a permission as always denied, a second dialog offers the settings screen, and the
 * permissions are checked again when the user comes back. Storage has its own splash path through
 * checkNecessaryPermission, while the other requests share requestPermissionsWithDialog and
 * requestPermissionsDirect.
 */
package com.dorvatia.love.modul.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.splash.ui.PermissionDeniedDialog;
import com.dorvatia.love.modul.splash.ui.PermissionIntroDialog;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.zaltatro.common.permission.PermissionAction;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.common.permission.SettingRequest;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;

public class NecessaryPermissionHelper {

    /**
     * The storage check and the storage request paths in this class all pass this read-and-write
     * pair together.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final boolean hasStoragePermission(Context context) {
        return PermissionManager.hasPermissions(context, STORAGE_PERMISSIONS);
    }

    /**
     * 检测权限是否满足，不满足即进行弹框申请权限
     */
    public static void checkNecessaryPermission(final Activity activity, final SplashCallbacks.Listener listener) {
        FxLogger.debug("hyh", "NecessaryPermissionHelper: checkPermission: ");
        // A missing or finishing activity ends the check quietly. Neither onAllowed nor
        // onDismissed is called, so the caller must not wait on the listener in that case.
        if (activity == null || activity.isFinishing()) {
            FxLogger.debug("hyh", "NecessaryPermissionHelper: checkPermission: return");
            return;
        }
        // If storage is already granted, the dialog is skipped and onAllowed is reported at once.
        // Otherwise the user must confirm the intro dialog before the system prompt appears, and
        // cancelling it counts as onDismissed.
        if (hasStoragePermission(activity)) {
            if (listener != null) {
                listener.onAllowed();
            }
        } else {
            View.OnClickListener allowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NecessaryPermissionHelper.requestNecessaryPermissions(activity, listener);
                }
            };
            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            };
            PermissionIntroDialog.newBuilder(activity)
                    .setTitle("授权确认")
                    .setContent("牵伴需要获取（存储空间）权限，权限仅在使用于以下功能时启用：上传头像、上传相片、聊天发图、实名认证、真人认证、版本更新")
                    .setConfirmListener(allowClickListener)
                    .setCancelListener(cancelClickListener)
                    .build()
                    .show();
        }
    }

    /**
     * Asks the system for the storage pair and maps the result onto the listener. A denial the
     * user can still be asked about again ends in onDismissed. An always-denied one leads to
     * showAlwaysDeniedDialog and its settings round trip.
     */
    public static void requestNecessaryPermissions(final Activity activity, final SplashCallbacks.Listener listener) {
        PermissionManager.with(activity)
                .runtime()
                .permission(STORAGE_PERMISSIONS)
                .onDenied(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        FxLogger.debug("hyh", "NecessaryPermissionHelper: onDenied: ");
                        if (PermissionManager.hasAlwaysDeniedPermission(activity, permissions)) {
                            showAlwaysDeniedDialog(activity, listener);
                        } else {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }

                    }
                }).onGranted(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The granted callback checks storage again instead of relying on the list passed
                // in, so the listener hears onAllowed only when hasStoragePermission now returns
                // true.
                if (hasStoragePermission(activity)) {
                    if (listener != null) {
                        listener.onAllowed();
                    }
                } else {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            }
        })
                .request();
    }

    /**
     * 获取权限始终拒绝对话框：需要手动前往设置中心开启权限
     */
    private static void showAlwaysDeniedDialog(final Activity activity, final SplashCallbacks.Listener listener) {
        FxLogger.debug("hyh", "NecessaryPermissionHelper: showPermissionsAlwaysDeniedDialog: ");
        // Avoids showing a dialog on a finishing activity. As in checkNecessaryPermission, the
        // listener gets no call on this path.
        if (activity == null || activity.isFinishing()) {
            FxLogger.debug("hyh", "NecessaryPermissionHelper: showPermissionsAlwaysDeniedDialog: return");
            return;
        }
        DialogUtils.DialogListener dl = new DialogUtils.DialogListener() {

            @Override
            public void onPositive(final DialogInterface dialogInterface) {
                // Opens the system settings screen while this dialog stays open. The dialog is
                // dismissed only in onComeback, after the user returns.
                PermissionManager.with(activity).runtime().setting()
                        .onComeback(new SettingRequest.ComebackListener() {
                            @Override
                            public void onComeback() {
                                // The activity may have finished while the user was in settings.
                                // In that case nothing more happens and the listener is not
                                // called.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // Dismissing can throw IllegalArgumentException when the dialog's
                                // window is no longer attached. It is ignored so the permission
                                // result below is still reported.
                                try {
                                    if (dialogInterface != null) {
                                        dialogInterface.dismiss();
                                    }
                                } catch (IllegalArgumentException ex) {
                                }
                                // The result depends on the state after returning from settings,
                                // not on the earlier denial.
                                if (hasStoragePermission(activity)) {
                                    if (listener != null) {
                                        listener.onAllowed();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onDismissed();
                                    }
                                }

                            }
                        }).start();
            }

            @Override
            public void onNegative(final DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        };

        Dialog dialog = PermissionDeniedDialog.create(activity)
                .setStorageItemHidden(false)
                .setPhoneItemHidden(true)
                .setActionListener(dl);

        // show() throws BadTokenException if the activity's window token is no longer valid. The
        // exception is swallowed, and the listener then receives no result.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * 请求相机权限
     *
     * @param context  界面
     * @param tipMsg   断定权限取消后，提示消息
     * @param listener 权限结果回调
     */
    public static void requestCameraPermission(final Context context, final String tipMsg, final SplashCallbacks.Listener listener) {
        requestPermissionsWithDialog(context,
                "牵伴需要获取（相机）权限，权限仅在使用于以下功能时启用：开播、上麦聊天、拍摄头像、拍摄相片、实名认证、真人认证、聊天拍照",
                tipMsg, listener,
                "android.permission.CAMERA");
    }

    /**
     * 请求位置信息权限
     */
    public static void requestLocationPermission(final Context context, final String tipMsg, final SplashCallbacks.Listener listener) {
        requestPermissionsWithDialog(context, "牵伴需要获取（位置信息）权限，权限仅在使用于以下功能时启用：开播、筛选、填写个人资料",
                tipMsg, listener,
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }


    /**
     * 请求相机、麦克风权限
     */
    public static void requestCameraAndMicPermission(final Context context, final String tipMsg, final SplashCallbacks.Listener listener) {
        // Both camera and microphone must be granted for onAllowed, because
        // requestPermissionsDirect compares the granted count with the number of permissions
        // requested.
        requestPermissionsWithDialog(context,
                "牵伴需要获取（相机）和（麦克风）权限，权限仅在使用于以下功能时启用：开播、上麦聊天、拍摄头像、拍摄相片、实名认证、真人认证、聊天拍照",
                tipMsg, listener,
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO");
    }

    /**
     * 请求麦克风、存储权限
     *
     * @param context  界面
     * @param tipMsg   断定权限取消后，提示消息
     * @param listener 权限结果回调
     */
    public static void requestMicAndStoragePermission(Context context, final String tipMsg, final SplashCallbacks.Listener listener) {
        // dialogMsg is the intro dialog text. tipMsg is used only if a permission ends up always
        // denied, and an empty tipMsg turns that case into a plain onDismissed.
        requestPermissionsWithDialog(context,
                "牵伴需要获取（麦克风）和（存储）权限，权限仅在使用于以下功能时启用：开播、上麦聊天、语音聊天、实名认证、真人认证",
                tipMsg, listener,
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 请求相机、存储权限
     *
     * @param context  界面
     * @param tipMsg   断定权限取消后，提示消息
     * @param listener 权限结果回调
     */
    public static void requestCameraAndStoragePermission(Context context, final String tipMsg, final SplashCallbacks.Listener listener) {
        requestPermissionsWithDialog(context,
                "牵伴需要获取（相机）和（存储）权限，权限仅在使用于以下功能时启用：开播、上麦聊天、拍摄头像、拍摄相片、实名认证、真人认证、聊天拍照",
                tipMsg, listener,
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * 弹框请求权限
     */
    public static void requestPermissionsWithDialog(final Context context, String dialogMsg,
                                                    final String tipMsg, final SplashCallbacks.Listener listener, final String... permissions) {
        // A null context returns without calling the listener. A call from any thread other than
        // the main looper's does the same, so callers on a background thread get no result at all.
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FxLogger.debug("hyh", "FAPermissionHelper: requestPermissions: 不能在子线程申请权限");
            return;
        }
        // This branch calls onAllowed without a null check, so listener must be non-null when the
        // permissions are already held.
        if (PermissionManager.hasPermissions(context, permissions)) {
            listener.onAllowed();
        } else {
            View.OnClickListener allowClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming the intro dialog starts the real system request with the same
                    // permissions and tipMsg.
                    requestPermissionsDirect(context, tipMsg, listener, permissions);
                }
            };
            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            };
            PermissionIntroDialog.newBuilder(context)
                    .setTitle("授权确认")
                    .setContent(dialogMsg)
                    .setConfirmListener(allowClickListener)
                    .setCancelListener(cancelClickListener)
                    .build()
                    .show();
        }
    }

    /**
     * Runs the system prompt for the given permissions and reports the result to the listener.
     * Both callbacks then pass their list on to PermissionHelper.requestPermissions.
     */
    private static void requestPermissionsDirect(final Context context, final String tipMsg, final SplashCallbacks.Listener listener, final String... permissions) {
        PermissionManager.with(context)
                .runtime()
                .permission(permissions)
                .onDenied(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        // An always-denied permission routes to showRationaleDialog with the full
                        // original permission list, so the later settings check covers every
                        // requested permission, not only the denied ones.
                        if (PermissionManager.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                            showRationaleDialog(context, tipMsg, listener, permissions);
                        } else {
                            if (listener != null) {
                                listener.onDismissed();
                            }
                        }
                        PermissionHelper.requestPermissions(context, deniedPermissions);
                    }
                }).onGranted(new PermissionAction<List<String>>() {
            @Override
            public void onAction(List<String> grantedPermissions) {
                // onAllowed needs the granted list to be as long as the request. For example,
                // asking for CAMERA and RECORD_AUDIO and getting back only CAMERA gives size 1
                // against length 2, so the listener gets onDismissed.
                if (listener != null && grantedPermissions != null && grantedPermissions.size() == permissions.length) {
                    listener.onAllowed();
                } else {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
                PermissionHelper.requestPermissions(context, grantedPermissions);
            }
        }).request();
    }

    /**
     * 权限被始终拒绝时，弹框提示用户前往设置开启权限
     */
    private static void showRationaleDialog(final Context context, String tipMsg, final SplashCallbacks.Listener listener, final String... permissions) {
        // With no tip text there is nothing to show, so the call ends in onDismissed.
        // requestStoragePermission passes null here, so an always-denied storage request always
        // ends this way, and the listener must be non-null on this branch.
        if (TextUtils.isEmpty(tipMsg)) {
            listener.onDismissed();
        } else {
            // A dialog needs an Activity context. Any other Context falls back to a toast and an
            // immediate onDismissed.
            if (context instanceof Activity) {
                Dialog dialog = DialogUtils.showDialog(context, null, tipMsg,
                        "确定",
                        "取消",
                        new DialogUtils.DialogListener() {

                            @Override
                            public void onPositive(final DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                // Unlike showAlwaysDeniedDialog, this dialog is dismissed before
                                // settings open. onComeback then checks all the originally
                                // requested permissions again.
                                PermissionManager.with(context)
                                        .runtime()
                                        .setting()
                                        .onComeback(new SettingRequest.ComebackListener() {
                                            @Override
                                            public void onComeback() {
                                                if (PermissionManager.hasPermissions(context, permissions)) {
                                                    if (listener != null) {
                                                        listener.onAllowed();
                                                    }
                                                } else {
                                                    if (listener != null) {
                                                        listener.onDismissed();
                                                    }
                                                }
                                            }
                                        }).start();
                            }

                            @Override
                            public void onNegative(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                if (listener != null) {
                                    listener.onDismissed();
                                }
                            }
                        });
                // The dialog cannot be closed by touching outside it or by the back key. Only its
                // two buttons end it, and each one reports a result to the listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            } else {
                //不足以显示Dialog则显示Toast
                ToastUtils.showShort(context, tipMsg);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        }
    }

    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(final Context context, final SplashCallbacks.Listener listener) {
        requestPermissionsWithDialog(context,
                "牵伴需要获取（存储）权限，权限仅在使用于以下功能时启用：选择照片、保存图片、下载礼物资源",
                null, listener, STORAGE_PERMISSIONS);
    }
}
