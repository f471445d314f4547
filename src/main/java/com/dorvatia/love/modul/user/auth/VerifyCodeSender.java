/*
 * Requests an image verification code from the server and hands the result to a
 * VerifyCodeCallback. sendVerifyCode first checks an app flag and reports onNotLoggedIn without
 * any request when the flag is off; otherwise it builds the request parameters and enqueues an
 * asynchronous call. The response body is parsed as JSON, the base64 image is decoded into a
 * Bitmap, and either onCodeReceived or onCodeFailed is called with the caller's codeType.
 */
package com.dorvatia.love.modul.user.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.entity.ImgVerifyCode;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeSender {

    /**
     * The callback may be null; every callback call is guarded, so a null callback still sends the
     * request but receives no result.
     */
    public void sendVerifyCode(String type, final int codeType, final VerifyCodeCallback callback) {
        if (!AppHelper.isCustomFlagEnabled()) {
            if (callback != null)
                callback.onNotLoggedIn();

            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("appid", 3130);
        params.put("clienttime", System.currentTimeMillis());
        params.put("clientver", AppHelper.getVersionCode());
        params.put("codetype", codeType);
        // Only codeType 3 adds the client_type parameter; other code types send the five base
        // fields alone.
        if (codeType == 3) {
            params.put("client_type", 4);
        }

        FxHttpClient.getClientWithVerify().setUrl(ApiEndpoints.GET_IMG_CODE.getUrl())
                .setParams(params)
                .enqueue(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        if (callback != null && response != null && response.code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);
                                // Success needs status 1 and a non-null data object; any other
                                // shape falls through to onCodeFailed below.
                                if (jsonObject.optInt("status") == 1) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    if (data != null) {
                                        String verifyKey = data.optString("verifykey");
                                        String verifyCode = data.optString("verifycode");
                                        String verifyCodeUrl = data.optString("url");

                                        Bitmap verifyCodeBitmap = null;
                                        // verifycode holds the image as base64; BitmapFactory
                                        // returns null when the bytes are not a decodable image,
                                        // leaving verifyCodeBitmap null.
                                        if (!TextUtils.isEmpty(verifyCode)) {
                                            byte[] byteArr = Base64.decode(verifyCode, Base64.DEFAULT);
                                            if (byteArr != null && byteArr.length > 0) {
                                                ByteArrayInputStream byteInput = new ByteArrayInputStream(byteArr);
                                                verifyCodeBitmap = BitmapFactory.decodeStream(byteInput);
                                            }
                                        }

                                        // A usable code needs either a decoded bitmap or a
                                        // non-empty url, so a response carrying only a link still
                                        // succeeds; the return keeps onCodeFailed from firing
                                        // after onCodeReceived.
                                        if (verifyCodeBitmap != null || !TextUtils.isEmpty(verifyCodeUrl)) {
                                            ImgVerifyCode verifyCodeData = new ImgVerifyCode(verifyKey, verifyCodeBitmap, verifyCodeUrl);
                                            callback.onCodeReceived(verifyCodeData);
                                            return;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached when status is not 1, data is missing, there is neither
                            // image nor url, or the body fails to parse as JSON.
                            callback.onCodeFailed(codeType);
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<String> response) {
                        if (callback != null)
                            callback.onCodeFailed(codeType);
                    }
                });
    }

    /**
     * Results of sendVerifyCode; onCodeFailed echoes back the codeType that was passed in.
     */
    public interface VerifyCodeCallback {
        void onCodeReceived(ImgVerifyCode verifyCode);
        void onCodeFailed(int codeType);
        void onNotLoggedIn();
    }

}
