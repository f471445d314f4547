/*
 * Supplies the JSON body that AbsReportDeviceProtocol sends when OPPushWrapper reports a
 * registration ID, joining the token and user ID with device, version, channel and Android ID
 * values from the agent runtime.
 */
package com.zaltatro.dorvatia.push.oppo;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.util.InternalUtils;
import com.zaltatro.dorvatia.push.helper.AbsReportDeviceProtocol;

import org.json.JSONObject;

public class OPReportDeviceProtocol extends AbsReportDeviceProtocol {

    public OPReportDeviceProtocol(String apiKey, String secretKey) {
        super(apiKey, secretKey);
    }

    @Override
    public String buildBody(String token, long userId) {
        try {
            JSONObject jBody = new JSONObject();
            jBody.put("device", FAPushAgent.get().runtime().getDeviceId());
            // uid is 0 after a logout or release, because that is the value the wrapper passes.
            jBody.put("uid", userId);
            jBody.put("registration_id", token);
            jBody.put("version", FAPushAgent.get().runtime().getVersion());
            jBody.put("channel", FAPushAgent.get().runtime().getChannel());
            jBody.put("android_id", FAPushAgent.get().runtime().getAndroidId());
            // Notification permission is sent as 1 or 0, not as a boolean.
            jBody.put("switch", InternalUtils.isNotificationEnabled(FAPushAgent.get().getApplication())?1:0);
            return jBody.toString();
        }catch (Exception e){
            // Any failure while building returns null instead of a partial body.
            return null;
        }
    }
}
