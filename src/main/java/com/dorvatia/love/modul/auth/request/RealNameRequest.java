/*
 * Builds the real-name verification payload and posts it to the user-certification endpoint. The
 * payload holds the name and ID number, the session's account and signature, the app version, and
 * fixed app and platform identifiers.
 */
package com.dorvatia.love.modul.auth.request;

import android.content.Context;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.params.CommonParams;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;

import org.json.JSONObject;

public class RealNameRequest extends AuthHttpRequest {

    public RealNameRequest(Context context) {
        super(context);
    }

    public void verifyRealName(String name, String idNo, AuthHttpCallback callback) {

        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("idCard", idNo);
            params.put("", UserSession.getAccountId());
            params.put("appId", 3130);
            params.put("token", UserSession.getUserSig());
            params.put("version", AppHelper.getVersionCode());
            params.put("platform", 46);
            // Standard parameters are added last. A JSON error here is only logged, and the post
            // still goes out with whatever was added before it.
            CommonParams.addStdParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        post(ApiEndpoints.USER_CERTIFICATION.getUrl(), params, callback);
    }
}
