/*
 * Consumes a launch intent whose URI starts with the Alipay return prefix. It URL-decodes the
 * whole URI, removes the prefix and parses the rest as JSON. When the command is 310 with a
 * jsonStr payload, it finishes the activity and reports the intent as handled.
 */
package com.dorvatia.love.modul.splash.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class AlipayStartHandler {
    private Activity activity;

    public AlipayStartHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean handleAlipayIntent(Intent intent) {
        if (intent.getData() != null && intent.getData().toString().startsWith("qianban://start.alipay")) {
            try {
                String tempCode = URLDecoder.decode(intent.getData().toString(), "UTF-8");
                // The prefix is 22 characters, so substring(23) also drops the one character that
                // follows it. A 23-character URI leaves an empty string, which JSONObject rejects,
                // and the catch then yields false.
                if (!TextUtils.isEmpty(tempCode) && tempCode.length() > 22) {
                    tempCode = tempCode.substring(23);
                    JSONObject json = new JSONObject(tempCode);
                    // getInt throws if cmd is not numeric, which also ends in the catch; jsonStr
                    // must be present and non-empty.
                    if (!TextUtils.isEmpty(json.optString("cmd")) && json.getInt("cmd") == 310 && !TextUtils.isEmpty(json.optString("jsonStr"))) {
                        JSONObject dataJson = new JSONObject(json.getString("jsonStr"));
                        // Both status branches are empty, so success and failure end the same way:
                        // the activity finishes and true is returned.
                        if (dataJson.optInt("status") == 1) {
                            // 支付成功
                        } else {
                            // 支付失败
                        }
                        activity.finish();
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;

    }


}
