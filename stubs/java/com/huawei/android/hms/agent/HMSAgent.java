package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.UUID;

/**
 * Stand-in for the Huawei HMS agent (not served by Maven Central). HMS is there once init ran;
 * a token request answers with a token and also delivers it to the app's PushReceiver (broadcast
 * {@link PushReceiver#ACTION_RECEIVE} with "token").
 */
public final class HMSAgent {
    private static Application app;
    private static String token;

    private HMSAgent() {
    }

    public static boolean init(Application application) {
        app = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(app != null ? 0 : 907135000);
        }
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            if (app == null) {
                if (handler != null) {
                    handler.onResult(907135000, null);
                }
                return;
            }
            if (token == null) {
                token = "hw-" + UUID.randomUUID().toString().replace("-", "");
            }
            if (handler != null) {
                handler.onResult(0, new TokenResult(token));
            }
            Intent intent = new Intent(PushReceiver.ACTION_RECEIVE);
            intent.setPackage(app.getPackageName());
            intent.putExtra("token", token);
            intent.putExtra("belongId", "1");
            app.sendBroadcast(intent);
        }
    }
}
