/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import org.json.JSONObject;

public class TIMUserProfile {
    private String identifier = "";
    private String nickName = "";
    private String faceUrl = "";
    private int gender;
    private long birthday;
    private String location = "";

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }

    static TIMUserProfile read(JSONObject o) {
        TIMUserProfile p = new TIMUserProfile();
        p.identifier = o.optString("id");
        p.nickName = o.optString("Tag_Profile_IM_Nick");
        p.faceUrl = o.optString("Tag_Profile_IM_Image");
        p.gender = o.optInt("Tag_Profile_IM_Gender");
        p.birthday = o.optLong("Tag_Profile_IM_BirthDay");
        p.location = o.optString("Tag_Profile_IM_Location");
        return p;
    }
}
