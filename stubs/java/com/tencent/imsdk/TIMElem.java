/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }

    /** Sends the elem's local file, if it has one, to the stand-in server before the message. */
    void upload(IMClient client) throws Exception {
    }

    /** The elem as it travels to the stand-in server. */
    abstract JSONObject toJson() throws JSONException;

    static TIMElem fromJson(JSONObject o) throws JSONException {
        String t = o.optString("type");
        if ("Text".equals(t)) return TIMTextElem.read(o);
        if ("Custom".equals(t)) return TIMCustomElem.read(o);
        if ("Image".equals(t)) return TIMImageElem.read(o);
        if ("Sound".equals(t)) return TIMSoundElem.read(o);
        if ("GroupTips".equals(t)) return TIMGroupTipsElem.read(o);
        if ("GroupSystem".equals(t)) return TIMGroupSystemElem.read(o);
        return new TIMElem() {
            @Override
            JSONObject toJson() throws JSONException {
                return new JSONObject().put("type", "Invalid");
            }
        };
    }
}
