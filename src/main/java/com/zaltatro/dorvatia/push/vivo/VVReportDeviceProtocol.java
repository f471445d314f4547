/*
 * Builds the JSON body that AbsReportDeviceProtocol sends when VVPushWrapper reports an ID,
 * putting the token under vivo_regid alongside user, device, version, channel and Android ID
 * values from the agent runtime.
 */
package com.zaltatro.dorvatia.push.vivo;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.util.InternalUtils;
import com.zaltatro.dorvatia.push.helper.AbsReportDeviceProtocol;

import org.json.JSONObject;

public class VVReportDeviceProtocol extends AbsReportDeviceProtocol {

    public VVReportDeviceProtocol(String apiKey, String secretKey) {
        super(apiKey, secretKey);
    }

    @Override
    public String buildBody(String token, long userId) {
        try {
            JSONObject jBody = new JSONObject();
            jBody.put("device", FAPushAgent.get().runtime().getDeviceId());
            jBody.put("uid", userId);
            jBody.put("vivo_regid", token);
            jBody.put("version", FAPushAgent.get().runtime().getVersion());
            jBody.put("channel", FAPushAgent.get().runtime().getChannel());
            jBody.put("android_id", FAPushAgent.get().runtime().getAndroidId());
            // Notification permission becomes 1 or 0.
            jBody.put("switch",InternalUtils.isNotificationEnabled(FAPushAgent.get().getApplication())?1:0);
            return jBody.toString();
        }catch (Exception e){
            // Any exception while building gives null rather than a partial body.
            return null;
        }
    }
}
