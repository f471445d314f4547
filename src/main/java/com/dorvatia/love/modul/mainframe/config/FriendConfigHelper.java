/*
 * Keeps the dating-profile configuration in two tiers. fetchFriendConfig requests config id 511
 * over the network and, on success, stores the returned entity as JSON in shared preferences under
 * FRIEND_CONFIG_KEY. getFriendConfig reads that JSON back and, if it is missing or does not parse,
 * falls back to the bundled raw resource all_config. The two methods share only that preference
 * key, so network data is visible to a read only after a fetch has finished.
 */
package com.dorvatia.love.modul.mainframe.config;

import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.ObjectCallback;
import com.dorvatia.love.modul.mainframe.entity.FriendConfigInfo;
import com.google.gson.Gson;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;

/**
 * 工具类，用于加载交友资料配置文件
 * 分为两种
 * 1.从网络请求，存入SharedPrefs
 * 2.从资源文件下加载
 */

public class FriendConfigHelper {
    public static void fetchFriendConfig(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("configId",511);
        FxHttpClient.getClientWithInterceptors().newRequest().params(params).url(ApiEndpoints
                .FRIEND_CDN_CONFIG.getUrl())
                .execute(new ObjectCallback<FriendConfigInfo>() {

                    // Failures are ignored, so whatever was stored earlier, or the raw resource,
                    // stays in use.
                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                        // do nothing
                    }

                    @Override
                    public void onNetworkError() {
                        // do nothing
                    }

                    @Override
                    public void onEntity(FriendConfigInfo friendConfig) {
                        if (friendConfig!=null){
                            // An empty serialization is not written, so an earlier stored value is
                            // never replaced by one that getFriendConfig could not parse.
                            String friendConfigStr = JsonUtils.toJson(friendConfig);
                            if (!TextUtils.isEmpty(friendConfigStr)){
                                // Must equal the key read in getFriendConfig; the two methods hold
                                // separate copies of this literal.
                                final String KEY_FRIEND_CONFIG="FRIEND_CONFIG_KEY";
                                SharedPrefs.writeSharedData(AppHelper.getApplication(),
                                        KEY_FRIEND_CONFIG,friendConfigStr);
                            }
                        }

                    }
                });
    }

    public static FriendConfigInfo getFriendConfig(){
        final String KEY_FRIEND_CONFIG="FRIEND_CONFIG_KEY";
        FriendConfigInfo friendConfigInfo=null;
        try {
            // Reads an empty string when nothing is stored. Any exception from the read or parse
            // is swallowed and leaves friendConfigInfo null, which sends control to the fallback
            // below.
            String config= (String) SharedPrefs.readSharedData(AppHelper.getApplication(),
                    KEY_FRIEND_CONFIG,"");
            friendConfigInfo= JsonUtils.fromJson(config,FriendConfigInfo.class);
        } catch (Exception e) {
        }
        if (friendConfigInfo==null){
            // Fallback path: the raw resource is parsed with a fresh Gson. If that parse also
            // yields null, null is returned to the caller.
            String allConfig = SystemUtils.readRawResourceAsString(AppHelper.getApplication(),
                    R.raw.all_config,"UTF-8");
            friendConfigInfo=new Gson().fromJson(allConfig,FriendConfigInfo.class);

        }
        return friendConfigInfo;
    }
}
