/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMImage {
    private TIMImageType type = TIMImageType.Original;
    private String uuid = "";
    private long width;
    private long height;
    private long size;

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /** Downloads the image to path. */
    public void getImage(String path, TIMCallBack cb) {
        IMClient.get().download(uuid, path, cb);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type.name()).put("uuid", uuid)
                .put("width", width).put("height", height).put("size", size);
    }

    static TIMImage read(JSONObject o) {
        TIMImage i = new TIMImage();
        i.type = TIMImageType.valueOf(o.optString("type", "Original"));
        i.uuid = o.optString("uuid");
        i.width = o.optLong("width");
        i.height = o.optLong("height");
        i.size = o.optLong("size");
        return i;
    }
}
