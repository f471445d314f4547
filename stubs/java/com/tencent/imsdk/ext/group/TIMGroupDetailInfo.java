/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk.ext.group;

import org.json.JSONObject;

public class TIMGroupDetailInfo {
    private String groupId = "";
    private String groupName = "";
    private String faceUrl = "";
    private String groupOwner = "";

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    /** Stand-in only: fills the info from the stand-in server's answer. */
    public void readJson(JSONObject o) {
        groupId = o.optString("groupId");
        groupName = o.optString("name");
        faceUrl = o.optString("faceUrl");
        groupOwner = o.optString("owner");
    }
}
