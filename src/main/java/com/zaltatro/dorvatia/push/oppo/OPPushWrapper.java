/*
 * Adapts the heytap push SDK to the IFactoryPush lifecycle. register reads an app key and secret
 * from manifest meta-data and hands them to PushManager, whose callback passes a successful
 * registration ID to PushProxy.onReceiveToken. onReceiveToken stores the ID in the static sRegId
 * and reports it with the current kugouId through OPReportDeviceProtocol. login, logout and
 * release report that ID again, with a real user ID or with 0. The registered flag gates login and
 * logout, so register must run first; release resets the flag, the ID and the user.
 */
package com.zaltatro.dorvatia.push.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.IFactoryPush;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.zaltatro.dorvatia.allinone.base.push.service.util.BuildPropertiesUtil;
import com.zaltatro.dorvatia.push.helper.HttpCallback;

public class OPPushWrapper implements IFactoryPush {
    private static final String TAG = "PushWrapper";

    /**
     * Set by register even when the keys are missing or the SDK has not answered yet, and cleared
     * only by release; login and logout do nothing while it is false.
     */
    private boolean registered;
    /**
     * User ID sent with each token report, where 0 means no logged-in user; login records it even
     * before registration, so a later onReceiveToken reports the right user.
     */
    private long kugouId = 0;
    /**
     * Static, so a non-empty value from an earlier instance makes register skip the SDK call
     * entirely.
     */
    private static volatile String sRegId = "";
    private final OPReportDeviceProtocol protocol;


    public OPPushWrapper(){
        // Config keys are read once here, so the report protocol keeps the key pair it was built
        // with for the whole life of this instance.
        protocol = new OPReportDeviceProtocol(FAPushAgent.get().config().KUGOU_API_KEY_OPPO,FAPushAgent.get().config().KUGOU_SECRET_KEY_OPPO);
    }

    @Override
    public void register(Context context) {
        try {
            // An ID that is already held skips SDK registration, but the wrapper is still marked
            // registered below.
            if (TextUtils.isEmpty(sRegId)) {
                String appKey = null;
                String appSecret = null;

                //读取AndroidManifest.xml 中meta-data里的KEY
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().
                            getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    Bundle metaData = applicationInfo.metaData;
                    // If the manifest has no meta-data, metaData is null, and the resulting
                    // exception goes to the outer handler, which leaves registered false.
                    appKey = metaData.getString("com.zaltatro.dorvatia.push.oppo.appkey");
                    appSecret = metaData.getString("com.zaltatro.dorvatia.push.oppo.appsecret");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    InternalLogUtil.i(TAG, "can't find info in AndroidManifest.xml");
                }
                // A missing key or secret stops registration here, yet registered is still set to
                // true below.
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                    InternalLogUtil.e(TAG, "keys error!");
                } else {

                    PushManager.getInstance().register(context, appKey, appSecret, new PushAdapter() {

                        @Override
                        public void onRegister(int responseCode, final String registerID) {
                            //注册结果的处理
                            InternalLogUtil.d(TAG, "onRegister code: " + responseCode + "\tregId: " + registerID);
                            // Only code 0 with a non-empty ID counts as success; any other result
                            // is only logged, which leaves sRegId empty so that a later login
                            // calls register again.
                            if (responseCode == 0 && !TextUtils.isEmpty(registerID)) {
                                //成功
                                PushProxy.onReceiveToken(registerID);
                            }
                        }
                    });
                }
            }
            registered = true;
        } catch (Exception e) {
            InternalLogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public void login(Context context, long kugouId, String t) {
        InternalLogUtil.d(TAG, "login");

        this.kugouId = kugouId;
        // Before register has run, login only remembers the user; that user goes out with the
        // report that onReceiveToken makes later.
        if (!registered) {
            return;
        }
        // An empty ID after registration means no successful token has arrived yet, so register is
        // tried again instead of reporting.
        if (TextUtils.isEmpty(sRegId)) {
            //如果为空，可能是之前注册失败，给lib一个机会
            register(context);
        } else {
            //存用户的映射关系
            reportToken(sRegId, kugouId);
        }

    }

    @Override
    public void logout(Context context) {
        InternalLogUtil.d(TAG, "logout");
        kugouId = 0;
        if (!registered) {
            return;
        }

        // Reporting user 0 for the same token detaches the device from the logged-out user;
        // reportToken drops an empty ID.
        reportToken(sRegId, 0);
    }

    @Override
    public void release(Context context) {
        InternalLogUtil.d(TAG, "release");
        try{
            // Any SDK exception from unregistering is discarded, so the local state below is reset
            // either way.
            PushManager.getInstance().unRegister();
        }catch (Exception e){

        }
        kugouId = 0;
        // The zero-user report must come before sRegId is cleared, because reportToken returns
        // early on an empty token.
        reportToken(sRegId, 0);
        sRegId = "";
        registered = false;
    }

    /**
     * 拿到SRegID第一时间通知后台
     * @param regId
     */
    @Override
    public void onReceiveToken(String regId) {
        // Stored before reporting, so later login, logout and release calls reuse this ID.
        sRegId = regId;
        reportToken(regId, kugouId);
    }

    private void reportToken(String token, long userId) {
        // Null or empty tokens are never sent.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The result is only logged; a failed report is not retried here.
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
     * True only when one of the three brand checks passes and PushManager.isSupportPush also
     * agrees; any exception makes the result false.
     */
    public static boolean isSupport(){
        //需要是oppo系机型，且支持oppo push
        boolean is = false;
        try{
            is = (BuildPropertiesUtil.isOppoDevice()
                    || BuildPropertiesUtil.isOnePlus()
                    || BuildPropertiesUtil.isRealme())
                    && PushManager.isSupportPush(FAPushAgent.get().getApplication());
        }catch (Exception e){
            //
        }

        return is;
    }

}
