/*
 * Drives the vivo PushClient through the IFactoryPush lifecycle and reports its registration ID
 * together with the current user through VVReportDeviceProtocol. It stores no ID of its own: each
 * step reads PushClient.getRegId again, and new IDs arrive through onReceiveToken. register turns
 * push on and sets the registered flag that login and logout need. release reports user 0, asks
 * the client to turn push off and clears the flag.
 */
package com.zaltatro.dorvatia.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.IFactoryPush;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.dorvatia.push.helper.HttpCallback;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VVPushWrapper implements IFactoryPush {
    public static final String TAG = "PushWrapper";
    private final VVReportDeviceProtocol protocol;

    /**
     * True from register until release; login and logout return early while it is false.
     */
    private boolean registered;
    /**
     * Remembered even before registration, so later reports carry the logged-in user; 0 means no
     * user.
     */
    private long kugouId = 0;

    public VVPushWrapper(){
        protocol = new VVReportDeviceProtocol(FAPushAgent.get().config().KUGOU_API_KEY_VIVO,FAPushAgent.get().config().KUGOU_SECRET_KEY_VIVO);
    }

    @Override
    public void register(Context context) {
        // 打开push开关
        PushClient.getInstance(FAPushAgent.get().getApplication()).initialize();
        // The turnOnPush result is only logged, and registered is set without waiting for it.
        PushClient.getInstance(FAPushAgent.get().getApplication()).turnOnPush(new IPushActionListener() {

            @Override
            public void onStateChanged(int state) {
                InternalLogUtil.d(TAG, "turnOnPush stateChanged:" + state);
            }
        });

        registered = true;

        // An ID the client already holds is reported at once; otherwise the report happens when
        // onReceiveToken is called.
        String regId = PushClient.getInstance(context).getRegId();
        if(!TextUtils.isEmpty(regId)){
            reportToken(regId,kugouId);
        }

    }

    @Override
    public void login(Context context, long kugouId, String t) {
        InternalLogUtil.d(TAG, "login");
        this.kugouId = kugouId;
        if (!registered) {
            return;
        }

        String regId = PushClient.getInstance(context).getRegId();
        // No ID yet means registration has not completed, so register runs again instead of
        // reporting.
        if(TextUtils.isEmpty(regId)) {
            register(context);
        } else {
            reportToken(regId,kugouId);
        }

    }

    @Override
    public void logout(Context context) {
        InternalLogUtil.d(TAG, "logout");
        kugouId = 0;
        if (!registered) {
            return;
        }

        String regId = PushClient.getInstance(context).getRegId();
        // A null or empty ID is dropped inside reportToken.
        reportToken(regId,0);
    }

    @Override
    public void release(Context context) {
        InternalLogUtil.d(TAG, "release");
        kugouId = 0;

        String regId = PushClient.getInstance(context).getRegId();
        // The zero-user report is sent before the client is asked to turn push off.
        reportToken(regId,0);

        // 关闭push开关
        PushClient.getInstance(FAPushAgent.get().getApplication()).turnOffPush(new IPushActionListener() {

            @Override
            public void onStateChanged(int state) {
                InternalLogUtil.d(TAG, "turnOffPush stateChanged:" + state);
            }
        });

        registered = false;
    }

    @Override
    public void onReceiveToken(String token) {
        // Sends whatever user is current, which is 0 if nobody has logged in.
        reportToken(token, kugouId);
    }

    private void reportToken(String token, long userId) {
        // Null or empty IDs are never reported.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        protocol.request(token,userId, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                InternalLogUtil.d(TAG, "reportToken success! kugouId: " + userId);
            }

            @Override
            public void onFail(Integer integer, String s) {
                InternalLogUtil.d(TAG, "reportToken error:" + integer);
            }
        });
    }

    /**
     * vivo的手机，也有可能vivo的push不支持
     */
    public static boolean isSupport(){
        // False unless both the device brand check and PushClient.isSupport pass; any exception
        // also gives false.
        boolean is = false;
        try{
            is = BuildPropertiesUtil.isVivoDevice()
                    && PushClient.getInstance(FAPushAgent.get().getApplication()).isSupport();
        }catch (Exception e){
            //
        }
        return is;
    }
}
