/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level = 1;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The local file, set on the sender side only. */
    public String getPath() {
        return path;
    }

    /** 0: compressed, 1: high (default), 2: original. */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    @Override
    void upload(IMClient client) throws Exception {
        if (imageList.isEmpty() && path != null && !path.isEmpty()) {
            JSONObject r = client.upload(path, "image", level);
            JSONArray a = r.getJSONArray("images");
            for (int i = 0; i < a.length(); i++) {
                imageList.add(TIMImage.read(a.getJSONObject(i)));
            }
        }
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray a = new JSONArray();
        for (TIMImage i : imageList) a.put(i.toJson());
        return new JSONObject().put("type", "Image").put("level", level).put("images", a);
    }

    static TIMImageElem read(JSONObject o) {
        TIMImageElem e = new TIMImageElem();
        e.level = o.optInt("level", 1);
        JSONArray a = o.optJSONArray("images");
        for (int i = 0; a != null && i < a.length(); i++) {
            e.imageList.add(TIMImage.read(a.optJSONObject(i)));
        }
        return e;
    }
}
