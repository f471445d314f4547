/*
 * Runs a face-scan verification. start stores the activity and listener, asks for camera
 * permission and, once it is granted, hands the certification token to RPSDK. The RPSDK completion
 * listener turns the audit outcome into listener calls: a pass goes to onPass, a fail to onFail
 * type 2 with a localized message, and not-audited to onFail type 1. reset clears the stored
 * references and unregisters the RPSDK completion listener.
 */
package com.dorvatia.love.modul.auth.flow;

import android.app.Activity;

import com.alibaba.security.rp.RPSDK;
import com.dorvatia.love.R;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.auth.entity.CertificationEntity;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

public class FaceAuthFlow extends AbstractAuthFlow {

    public FaceAuthFlow() {
    }

    @Override
    public void start(Activity activity, CertificationEntity entity, AuthFlowListener listener) {
        // super.start runs before the null check, so even a rejected call stores the activity and
        // listener; the rejection is reported as type 3.
        super.start(activity, entity, listener);
        if (activity == null || entity == null) {
            if (listener != null) {
                listener.onFail(3, "参数不能为空");
            }
            return;
        }
        startFaceScan(entity.certToken);
    }

    @Override
    public void reset() {
        super.reset();
        RPSDK.setRPCompletedListener(null);
    }

    private void startFaceScan(final String token) {

        NecessaryPermissionHelper.requestCameraPermission(activity, activity.getString(R.string.permission_denied_camera_scan_face), new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {

                // Permission may be granted after the activity has closed, so the launch is
                // skipped when the stored activity is null or finishing.
                if (activity != null && !activity.isFinishing()) {
                    if (!AppHelper.enabled) {
                        ToastUtils.showShort(activity, "");
                        return;
                    }
                    RPSDK.start(token, activity, new RPSDK.RPCompletedListener() {
                        @Override
                        public void onAuditResult(RPSDK.AUDIT audit, String result) {

                            FxLogger.info("RPAuth", "onAuditResult, s = %s", new Object[]{result});
                            // The audit result arrives asynchronously; if the activity has gone in
                            // the meantime, the listener gets type 3 instead of the audit outcome.
                            if (isActivityGone()) {
                                if (listener != null) {
                                    listener.onFail(3, "Activity finish");
                                }
                                return;
                            }
                            if (listener == null) {
                                return;
                            }
                            // Audit values other than these three produce no callback.
                            if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                                listener.onPass();
                            } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                                listener.onFail(2, activity.getResources().getString(R.string.fx_authorization_fail_msg));
                            } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                                listener.onFail(1, "");
                            }
                        }
                    });
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }
}
