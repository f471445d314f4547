/*
 * Asks the patch server whether a patch exists for this app build and turns the answer into a
 * HotFixInfo. fetchPatchInfo builds a JSON object of device, account and network fields, adds the
 * common parameters, signs the result, flattens it into RequestParams and sends it with
 * HttpClient. The response handler reads the nested data object and fills the HotFixInfo that the
 * method returns.
 */
package com.dorvatia.love.core.hotfix.http;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.hotfix.entity.HotFixInfo;
import com.dorvatia.love.core.params.ApiParams;
import com.dorvatia.love.core.params.CommonParams;
import com.dorvatia.love.modul.liveroom.songfriend.http.HttpClient;
import com.dorvatia.love.modul.liveroom.songfriend.http.RequestParams;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.network.networkutils.NetworkParamUtils;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFixInfoRequester {
    /**
     * Static but assigned in the constructor, so it is null until a HotFixInfoRequester has been
     * created.
     */
    private static String patchUrl;

    public HotFixInfoRequester() {
        patchUrl = "https://api.example/api/labs/gateway" + "/patch/version/upgrade";
    }

    public HotFixInfo fetchPatchInfo(int patchId, int system, int versionCode, String osVersion, String deviceModel){
        Log.d("hotfix", "osVersion=" + osVersion + "device =+" + deviceModel);

        JSONObject obj = new JSONObject();
        try {
            obj.put("PatchId", patchId);
            obj.put("platform", system);
            obj.put("appVersion", versionCode);
            // The osVersion field is filled from Build.VERSION.SDK_INT; the osVersion and
            // deviceModel arguments are only logged above.
            obj.put("osVersion", Build.VERSION.SDK_INT);

            Application context = AppHelper.getApplication();
            obj.put("phoneMode", NetworkParamUtils.encode(SystemUtils.getDeviceModel()));
            obj.put("device", AppHelper.getLastUserId());
            obj.put("kugouId", UserSession.getAccountId());

            obj.put("network", NetworkUtils.getNetworkType(context));
            obj.put("networkOperator", NetworkUtils.getNetworkOperator(context));
            obj.put("channel", AppHelper.getChannelId());
            obj.put("android_id", AppHelper.getAndroidId());

            // Common parameters are merged before signing so the signature covers them; sign is
            // then added as one more key of the same object.
            obj = CommonParams.addCommonParams(patchUrl, true, obj);
            obj.put("sign", ApiParams.sign(false, obj.toString()));
        } catch (JSONException e) {
            // If a put fails, the keys added before it are still sent below, possibly without a
            // sign entry.
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is sent as its string form; for example PatchId 5 becomes "5".
            params.put(key, obj.optString(key));
        }
        Log.d("hotfix", "param = " + params.toString());

        final HotFixInfo hotFixInfo = new HotFixInfo();

        HttpClient.request(null, patchUrl, params, new HttpTextResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("hotfix", "request failed " + statusCode + ":" + responseString + "\n" + throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200) {
                    Log.d("hotfix", "response =" + responseString);
                    try {
                        JSONObject reponseObj = new JSONObject(responseString);
                        // The payload sits under "data" and is parsed a second time from its text;
                        // a missing data key gives an empty string, whose parse throws
                        // JSONException and leaves hotFixInfo unchanged.
                        reponseObj = new JSONObject(reponseObj.optString("data"));

                        String patchIdStr = reponseObj.optString("patchId");
                        String downLoadUrl = reponseObj.optString("downloadUrl");
                        String patchLevelStr = reponseObj.optString("patchLevel");
                        String fileHash = reponseObj.optString("fileHash");
                        String appVersionStr = reponseObj.optString("appversion");

                        // patchId, downloadUrl and patchLevel must all be non-empty, otherwise
                        // every field keeps its default; fileHash may be empty and is copied as
                        // is.
                        if (!TextUtils.isEmpty(patchIdStr)
                                && !TextUtils.isEmpty(downLoadUrl)
                                && !TextUtils.isEmpty(patchLevelStr)) {
                            hotFixInfo.setPatchId(Integer.valueOf(patchIdStr));
                            hotFixInfo.setDownLoadUrl(downLoadUrl);
                            hotFixInfo.setPatchLevel(Integer.valueOf(patchLevelStr));
                            hotFixInfo.setFileHash(fileHash);
                            if (!TextUtils.isEmpty(appVersionStr)) {
                                hotFixInfo.setAppversion(Integer.valueOf(appVersionStr));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returns the instance the success callback fills; after a failed request or an incomplete
        // response its fields keep their defaults.
        return hotFixInfo;
    }
}
