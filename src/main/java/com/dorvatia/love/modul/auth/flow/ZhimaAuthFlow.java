/*
 * Controller that turns audit failures into retry dialogs and restarts the request when the user
 * asks. onPass and the handler's verify message both lead to startVerify, which checks the
 * parameters and counts attempts. onFail forwards type 1 or 2 to the listener unless the entity is
 * valid, the type is 2 and retry is allowed; in that case it shows a failure dialog instead. Other
 * types are forwarded whenever a listener is set. Each failure dialog increments failureCount, and
 * from the second one in the CERTIFY scene the user is offered only the leave prompt, not a retry.
 */
package com.dorvatia.love.modul.auth.flow;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.modul.utils.DialogHelper;

import java.lang.ref.WeakReference;

public class ZhimaAuthFlow extends BaseAuthController {

    private static final int MSG_VERIFY = 1;
    /**
     * In the CERTIFY scene, failure dialogs at or beyond this count switch from the retry prompt
     * to the leave prompt.
     */
    private static final int MAX_FAIL_COUNT = 2;
    private int failureCount = 0;
    private int verifyAttempts = 0;
    private Activity hostActivity;
    private Handler handler;
    private boolean autoFinish;

    public ZhimaAuthFlow(Activity activity) {
        this(activity, true);
    }

    public ZhimaAuthFlow(Activity activity, boolean autoFinish) {
        super(activity);
        hostActivity = activity;
        // The handler holds the flow only weakly, so a pending message does not keep the flow or
        // its activity alive.
        handler = new AuthFlowHandler(this);
        this.autoFinish = autoFinish;
    }

    @Override
    public void onPass() {
        startVerify();
    }

    @Override
    public void onFail(int code, String msg) {
        // 1: not audited, 2: audit failed
        if (code == 1 || code == 2) {
            if (isParamsInvalid(entity)) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            } else if (code == 2 && entity.isShowRetry) {
                showFailureDialog();
            } else if (listener != null) {
                listener.onFail(code, msg);
            }
        } else {
            if (listener != null) {
                listener.onFail(code, msg);
            }
        }
    }

    @Override
    public void onRetry() {
    }

    private void startVerify() {
        if (isParamsInvalid(entity)) {
            if (listener != null) {
                listener.onFail(3, "参数不能为空");
            }
            return;
        }

        verifyAttempts++;
    }

    private void showFailureDialog() {
        // The listener is told about the retry before the activity is checked, so it may receive
        // onRetry followed by onFail type 3.
        if (listener != null) {
            listener.onRetry();
        }

        if (hostActivity == null || hostActivity.isFinishing()) {
            if (listener != null) {
                listener.onFail(3, "");
            }
            return;
        }

        failureCount++;
        // Example: the first failure sets failureCount to 1, so the retry dialog appears; the
        // second sets it to 2 and, in the CERTIFY scene, shows the leave dialog.
        boolean certify = failureCount >= MAX_FAIL_COUNT
                && entity != null
                && "CERTIFY".equals(entity.scene);
        if (certify) {
            String title = hostActivity.getString(R.string.fx_auth_not_zm_dialog_title);
            String content = hostActivity.getString(R.string.fx_auth_not_zm_dialog_message);
            DialogUtils.showDialog(hostActivity, title, content, "", "", true, true, new DialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    // Each request decides through its entity flag whether the host activity is
                    // finished.
                    if (entity.isFinishActivity) {
                        hostActivity.finish();
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            String content = hostActivity.getString(R.string.fa_auth_zm_write_repeat_dialog_message);
            DialogUtils.showDialog(hostActivity, "无法核实身份信息", content, "", "", true, true, new DialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    // A retry goes back through startAuth with the same entity, request id and
                    // listener, so validation runs again.
                    restartVerify();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                    if (entity.isFinishActivity) {
                        hostActivity.finish();
                    }
                }
            });
        }
    }

    private void restartVerify() {
        if (listener != null) {
            if (entity != null) {
                startAuth(entity, requestId, listener);
            } else {
                listener.onFail(3, "参数不能为空");
            }
        }
    }

    private static class AuthFlowHandler extends Handler {

        WeakReference<ZhimaAuthFlow> flowRef;

        public AuthFlowHandler(ZhimaAuthFlow flow) {

            flowRef = new WeakReference<>(flow);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZhimaAuthFlow flow = flowRef.get();
            // Messages that arrive after the flow has been collected or its activity has closed
            // are ignored.
            if (flow == null || flow.hostActivity == null || flow.hostActivity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_VERIFY) {
                flow.startVerify();
            }
        }
    }
}
