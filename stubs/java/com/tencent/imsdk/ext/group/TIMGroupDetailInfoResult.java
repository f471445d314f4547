/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk.ext.group;

import org.json.JSONObject;

public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public void readJson(JSONObject o) {
        super.readJson(o);
        resultCode = o.optInt("code");
    }
}
