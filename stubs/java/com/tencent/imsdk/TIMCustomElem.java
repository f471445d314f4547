/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private String desc = "";

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "Custom").put("desc", desc)
                .put("data", Base64.getEncoder().encodeToString(data));
    }

    static TIMCustomElem read(JSONObject o) {
        TIMCustomElem e = new TIMCustomElem();
        e.desc = o.optString("desc");
        e.data = Base64.getDecoder().decode(o.optString("data"));
        return e;
    }
}
