/*
 * Static request builders for the real-name verification endpoints, each configuring an
 * FxHttpClient from getClientWithInterceptors and handing the caller's callback to request. Every
 * call sends the current account id from UserSession, and the JSON-based calls also send the user
 * signature. RealNameAuthActivity calls submitRealName first and then queryCertToken with the
 * values the first returns.
 */
package com.dorvatia.love.modul.authen.api;

import com.dorvatia.love.core.network.ResponseCallbacks.ResponseCallback;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.authen.entity.ApplyResultEntity;
import com.dorvatia.love.modul.authen.entity.CertTokenEntity;
import com.dorvatia.love.modul.authen.entity.UserIDEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {

    /**
     * 提交实名认证
     */
    public static void submitRealName(String name, String cardNo, ResponseCallback<ApplyResultEntity> callback){
        // Plain form parameters: the entered name and card number, a fixed appCode shared with
        // fetchUserId, and the account id, sent as POST.
        FxHttpClient.getClientWithInterceptors()
                .setUrl(ApiEndpoints.USER_VERIFY_APPLY.getUrl())
                .addParam("name", name)
                .addParam("cardNo", cardNo)
                .addParam("appCode", "makeFriendCertify")
                .addParam("std_kid", UserSession.getAccountId())
                .setMethod("POST")
                .request(callback);
    }

    /**
     * 通过事务ID获取认证Token
     */
    public static void queryCertToken(String transactionId,String accessToken, ResponseCallback<CertTokenEntity> callback){
        JSONObject jsonParams = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever keys were
        // added before the failure.
        try {
            jsonParams.put("transactionId", transactionId);
            jsonParams.put("accessToken", accessToken);
            jsonParams.putOpt("appId", 3130);
            jsonParams.putOpt("token", UserSession.getUserSig());
            jsonParams.putOpt("kugouId", UserSession.getAccountId());
            jsonParams.putOpt("t", System.currentTimeMillis());
            // r is a random six-digit number: Math.random() in [0,1) gives 9x+1 in [1,10), times
            // 100000 that lies in [100000, 1000000), and the cast truncates it to 100000..999999.
            // t is the current time in milliseconds.
            jsonParams.putOpt("r", (int) (100000D * (9D * Math.random() + 1.0D)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FxHttpClient.getClientWithInterceptors()
                .setUrl(ApiEndpoints.CERTIFICATION_TOKEN.getUrl())
                .setJsonParams(jsonParams)
                .setMethod("GET")
                .request(callback);
    }

    /**
     * 提交认证结果
     */
    public static void submitCertVerify(String transactionId, String accessToken, String scene, ResponseCallback callback){
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("transactionId", transactionId);
            jsonParams.put("accessToken", accessToken);
            jsonParams.put("scene", scene);
            //认证时的产品编号
            jsonParams.putOpt("appId", 3130);
            jsonParams.putOpt("token", UserSession.getUserSig());
            jsonParams.putOpt("kugouId", UserSession.getAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike queryCertToken, t and r go into the URL query string rather than the JSON body,
        // using the same six-digit random formula.
        String apiNotifyCertifStatus = ApiEndpoints.NOTIFY_CERTIFY_STATUS.getUrl() + String.format("?t=%d&r=%d", System.currentTimeMillis(), (int) (100000D * (9D * Math.random() + 1.0D)));
        FxHttpClient.getClientWithInterceptors()
                .setUrl(apiNotifyCertifStatus)
                .setJsonParams(jsonParams)
                .setMethod("POST")
                .request(callback);
    }

    /**
     * 获取用户实名认证信息
     */
    public static void fetchUserId(ResponseCallback<UserIDEntity> callback){
        // Uses the same appCode and account id as submitRealName, plus a types parameter, sent as
        // POST.
        FxHttpClient.getClientWithInterceptors()
                .setUrl(ApiEndpoints.VERIFY_NAME_RESULT.getUrl())
                .addParam("appCode", "makeFriendCertify")
                .addParam("std_kid", UserSession.getAccountId())
                .addParam("types", 2)
                .setMethod("POST")
                .request(callback);
    }

}
