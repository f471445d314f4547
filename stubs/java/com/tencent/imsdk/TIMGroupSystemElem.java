/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

/** A notice to one user about a group: accepted, refused, kicked, dissolved, quit. */
public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype = TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE;
    private String groupId = "";
    private String opReason = "";

    public TIMGroupSystemElem() {
        type = TIMElemType.GroupSystem;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpReason() {
        return opReason;
    }

    @Override
    JSONObject toJson() throws JSONException {
        throw new JSONException("group system notices are written by the server");
    }

    static TIMGroupSystemElem read(JSONObject o) {
        TIMGroupSystemElem e = new TIMGroupSystemElem();
        e.subtype = TIMGroupSystemElemType.valueOf(o.optString("subtype"));
        e.groupId = o.optString("groupId");
        e.opReason = o.optString("opReason");
        return e;
    }
}
