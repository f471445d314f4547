/*
 * Registers with the Xiaomi push service using an app id and key read from manifest meta-data. It
 * reports the registration id to a backend through MIReportDeviceProtocol and keeps a per-user
 * alias in step with the logged-in kugouId. register must run first, since login and logout return
 * early while registered is false. Login sets an alias derived from the user id and reports the
 * token under that user. Logout and release clear aliases and report with uid 0; release also
 * unregisters and forgets the token. Alias work happens only after setPushType has supplied both
 * keys.
 */
package com.zaltatro.dorvatia.push.mi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.IFactoryPush;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.PushProxy;
import com.zaltatro.dorvatia.allinone.base.push.service.util.InternalUtils;
import com.zaltatro.dorvatia.push.helper.HttpCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MIPushWrapper implements IFactoryPush {

    /**
     * pushType selects the alias prefix in getAlias: PUSH_TYE_PASS_THROUGH uses no prefix, while
     * PUSH_TYE_NOTIFICATION_BAR or any other value uses SYS.
     */
    public static final int PUSH_TYE_PASS_THROUGH = 0;
    public static final int PUSH_TYE_NOTIFICATION_BAR = 1;
    private int pushType;

    /**
     * Empty until onReceiveToken stores a registration id; while it stays empty, login calls
     * register again instead of reporting.
     */
    private volatile String sRegId = "";
    private final MIReportDeviceProtocol protocol;
    private long kugouId = 0;
    private boolean registered;
    private static final String SYS = "sys_";

    /**
     * Both keys stay null until setPushType runs, and while either is empty clearAlias and
     * registerAlias do nothing.
     */
    private String PUSH_KEY;
    private String PUSH_KEY_TEST;

    public static final String TAG = "PushWrapper";

    public MIPushWrapper() {
        // Reads the API key pair from FAPushAgent's config, so FAPushAgent must be set up before
        // construction.
        protocol = new MIReportDeviceProtocol(FAPushAgent.get().config().KUGOU_API_KEY_MI, FAPushAgent.get().config().KUGOU_SECRET_KEY_MI);
    }

    @Override
    public void register(Context context) {
        String appId = null;
        String appKey = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Every "fx" substring is removed from both values; missing meta-data or a missing key
            // throws here and leaves appId or appKey null.
            appId = appInfo.metaData.getString("com.zaltatro.dorvatia.push.mi.appid").replace("fx", "");
            appKey = appInfo.metaData.getString("com.zaltatro.dorvatia.push.mi.appkey").replace("fx", "");
        } catch (Exception e) {
            e.printStackTrace();
            InternalLogUtil.i(TAG, "can't find info in AndroidManifest.xml");
        }
        // MiPushClient registration is skipped when either value is empty, but registered is still
        // set below, so login and logout still proceed.
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)){
            InternalLogUtil.e(TAG,"keys error!");
        } else{
            MiPushClient.registerPush(context, appId, appKey);
        }

        registered = true;

    }

    @Deprecated
    public void setPushType(int pushType, String pushKey, String pushKeyTest) {
        this.pushType = pushType;
        PUSH_KEY = pushKey;
        PUSH_KEY_TEST = pushKeyTest;
    }

    @Override
    public void login(Context context, long userId, String loginInfo) {
        InternalLogUtil.d(TAG, "login success");
        kugouId = userId;
        // 未注册SDK，不做处理
        if(!registered){
            return;
        }
        // The alias is set before the token check, so it is applied even while the registration id
        // is still unknown.
        registerAlias(context,userId);
        // token为空，重新注册
        if (TextUtils.isEmpty(sRegId)) {
            register(context);
        } else {
            reportToken(sRegId, userId);
        }
    }

    @Override
    public void logout(Context context) {
        InternalLogUtil.d(TAG, "logout success");
        kugouId = 0;
        // 未注册SDK，不做处理
        if(!registered){
            return;
        }
        // Passing null as the alias to keep removes every existing alias.
        clearAlias(context,null);
        reportToken(sRegId, 0);
    }


    @Override
    public void release(Context context) {
        // Aliases are cleared before unregisterPush. The token is then reported with uid 0 before
        // sRegId is emptied, because reportToken skips an empty token.
        clearAlias(context, null);
        //注销推送通道
        MiPushClient.unregisterPush(context);
        kugouId = 0;
        reportToken(sRegId, 0);
        sRegId = "";
        registered = false;
    }

    @Override
    public void onReceiveToken(String regId) {
        sRegId = regId;
        reportToken(sRegId, kugouId);
        // When a token arrives, the alias follows the stored user: it is set for a logged-in user
        // (kugouId > 0), otherwise every alias is removed.
        if(kugouId > 0){
            registerAlias(FAPushAgent.get().getApplication(), kugouId);
        } else{
            clearAlias(FAPushAgent.get().getApplication(), null);
        }
    }

    /**
     * 向酷狗服务端报送小米regId
     *
     */
    private void reportToken(final String sRegId, final long kugouId) {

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
     * 清除别名
     * @param context
     * @param alias 需保留的别名，其余别名全部清除
     * @return true:已有别名中包含alias，false:不包含
     */
    private boolean clearAlias(Context context, String alias) {
        boolean result = false;
        if (!TextUtils.isEmpty(PUSH_KEY) && !TextUtils.isEmpty(PUSH_KEY_TEST)) {
            // Each alias not equal to the one to keep is unset. For example, with aliases [a, b]
            // and alias b, only a is unset and the method returns true.
            List<String> topicAliases = MiPushClient.getAllAlias(context);
            for (String oldAlias : topicAliases) {
                if (oldAlias != null && oldAlias.equals(alias)) {
                    result = true;
                    continue;
                }
                MiPushClient.unsetAlias(context, oldAlias, null);
            }
        }
        return result;
    }

    /**
     * 注册别名
     * @param context
     * @param id
     * @return 设置了新别名返回true，否则false
     */
    private boolean registerAlias(Context context, long id) {
        if (!TextUtils.isEmpty(PUSH_KEY) && !TextUtils.isEmpty(PUSH_KEY_TEST)) {
            String key = getAlias(id);
            InternalLogUtil.d(TAG, "alias:" + key);
            // clearAlias both drops stale aliases and reports whether this user's alias is already
            // present, so setAlias runs only when it is missing.
            boolean exists = clearAlias(context, key);
            if (!exists) {
                MiPushClient.setAlias(context, key, null);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private String getAlias(long id) {
        // The alias is InternalUtils.getMd5 of prefix + id + key. For pushType 0 and id 42 the
        // input is "42" followed by PUSH_KEY, or by PUSH_KEY_TEST when PushProxy.DEBUG is set. For
        // any other pushType the input starts with "sys_42".
        return InternalUtils.getMd5((pushType == PUSH_TYE_PASS_THROUGH ? "" : SYS) + id + (PushProxy.DEBUG ? PUSH_KEY_TEST : PUSH_KEY));
    }


}
