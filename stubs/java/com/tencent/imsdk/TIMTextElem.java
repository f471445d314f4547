/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "Text").put("text", text);
    }

    static TIMTextElem read(JSONObject o) {
        TIMTextElem e = new TIMTextElem();
        e.text = o.optString("text");
        return e;
    }
}
