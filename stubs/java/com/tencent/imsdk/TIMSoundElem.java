/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMSoundElem extends TIMElem {
    private String path = "";
    private String uuid = "";
    private long duration;
    private long dataSize;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The local file, set on the sender side only. */
    public String getPath() {
        return path;
    }

    /** Seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** Downloads the recording to path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        IMClient.get().download(uuid, path, cb);
    }

    @Override
    void upload(IMClient client) throws Exception {
        if (uuid.isEmpty() && path != null && !path.isEmpty()) {
            JSONObject r = client.upload(path, "sound", 0);
            uuid = r.getString("uuid");
            dataSize = r.optLong("size");
        }
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "Sound").put("uuid", uuid)
                .put("duration", duration).put("size", dataSize);
    }

    static TIMSoundElem read(JSONObject o) {
        TIMSoundElem e = new TIMSoundElem();
        e.uuid = o.optString("uuid");
        e.duration = o.optLong("duration");
        e.dataSize = o.optLong("size");
        return e;
    }
}
