/*
 * Connects to Huawei Mobile Services and reports the device's push token to a backend through
 * HWReportDeviceProtocol. The token is tied to the logged-in kugouId, or to 0 when no user is
 * signed in. register must run first: login and logout return early while registered is false. The
 * token arrives through onReceiveToken, which stores it in sRegId and reports it with the current
 * kugouId. release reports the token with uid 0, then clears the token and the flag.
 */
package com.zaltatro.dorvatia.push.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.IFactoryPush;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.dorvatia.push.helper.HttpCallback;

public class HWPushWrapper implements IFactoryPush {

    public static final String TAG = "PushWrapper";

    /**
     * An empty string means no token has been received yet, and login uses that to choose between
     * registering again and reporting.
     */
    private volatile String sRegId = "";

    /**
     * The initializer reads the API key pair from FAPushAgent's config, so FAPushAgent must be set
     * up before this wrapper is constructed.
     */
    private final HWReportDeviceProtocol protocol = new HWReportDeviceProtocol(FAPushAgent.get().config().KUGOU_API_KEY_HW, FAPushAgent.get().config().KUGOU_SECRET_KEY_HW);

    private long kugouId = 0;
    private boolean registered;

    @Override
    public void register(Context context) {
        //连接华为移动服务
        HMSAgent.connect(null, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                InternalLogUtil.d(TAG, "hwmessage HMS connect end:" + rst);
            }
        });
        //手动获取请求token
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
                // On a non-zero result the stored token, if any, is reported with uid 0; when none
                // is stored, reportToken sends nothing.
                if (rtnCode != 0) {
                    reportToken(sRegId, 0);
                }
            }
        });
        // The flag is set without waiting for the connect or token callbacks.
        registered = true;
    }

    @Override
    public void login(Context context, long userId, String loginInfo) {
        // The user id is stored even when not registered, so a token arriving later through
        // onReceiveToken is reported under this user.
        kugouId = userId;
        // 未注册SDK，不做处理
        if(!registered){
            return;
        }
        // token为空，重新注册
        if (TextUtils.isEmpty(sRegId)) {
            register(context);
        } else {
            reportToken(sRegId, userId);
        }
    }

    @Override
    public void logout(Context context) {
        kugouId = 0;
        // 未注册SDK，不做处理
        if(!registered){
            return;
        }
        reportToken(sRegId, 0);
    }

    @Override
    public void release(Context context) {
        kugouId = 0;
        // The report goes out before sRegId is emptied, because reportToken skips an empty token.
        reportToken(sRegId, 0);
        sRegId = "";
        registered = false;
    }

    @Override
    public void onReceiveToken(String regId) {
        sRegId = regId;
        reportToken(regId, kugouId);
    }

    /**
     * 向酷狗服务端报送华为regId
     *
     */
    private void reportToken(final String sRegId, final long kugouId) {
        // With no token nothing is sent and neither callback runs; the captured sRegId and kugouId
        // are the arguments, not the fields.
        if (TextUtils.isEmpty(sRegId)) {
            return;
        }
        protocol.request(sRegId, kugouId, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                InternalLogUtil.d(TAG, "reportToken success! kugouId: " + kugouId);
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                InternalLogUtil.d(TAG, "reportToken error:" + errorCode);
            }
        });
    }

    /**
     * Static, so it can be asked before any wrapper instance exists.
     */
    public static boolean isSupport() {
        return BuildPropertiesUtil.isHWDevice();
    }
}
