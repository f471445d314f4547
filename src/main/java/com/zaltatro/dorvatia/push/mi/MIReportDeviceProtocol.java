/*
 * Builds the JSON body used to report a Xiaomi registration id, with the same fields as the Huawei
 * report except that the id goes under xm_regid. Device id, app version, channel and Android id
 * come from FAPushAgent's runtime. uid is the kugouId passed in, and switch is 1 or 0 from the
 * notification permission state.
 */
package com.zaltatro.dorvatia.push.mi;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.util.InternalUtils;
import com.zaltatro.dorvatia.push.helper.AbsReportDeviceProtocol;

import org.json.JSONObject;

public class MIReportDeviceProtocol extends AbsReportDeviceProtocol {

    public MIReportDeviceProtocol(String apiKey, String apiSecret) {
        super(apiKey, apiSecret);
    }

    @Override
    public String buildBody(String regId, long kugouId) {
        String body = null;
        // Any exception while gathering values or building the JSON returns null instead of a
        // partial body.
        try {
            JSONObject data = new JSONObject();
            //deviceId
            data.put("device", FAPushAgent.get().runtime().getDeviceId());
            // 酷狗id,未登录时为0
            data.put("uid", kugouId);
            //小米分配的regId
            data.put("xm_regid", regId);
            //版本号
            data.put("version", FAPushAgent.get().runtime().getVersion());
            //APP渠道号
            data.put("channel", FAPushAgent.get().runtime().getChannel());
            //设备id
            data.put("android_id", FAPushAgent.get().runtime().getAndroidId());
            // 通知权限开关状态
            data.put("switch", InternalUtils.isNotificationEnabled(FAPushAgent.get().getApplication()) ? 1 : 0);
            body = data.toString();
        } catch (Exception e) {
            return null;
        }
        return body;
    }
}
