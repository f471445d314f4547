/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A tip that the server puts into a group when members or the group info change. */
public class TIMGroupTipsElem extends TIMElem {
    private TIMGroupTipsType tipsType = TIMGroupTipsType.Join;
    private String opUser = "";
    private final Map<String, TIMUserProfile> changedUserInfo = new LinkedHashMap<>();
    private final List<TIMGroupTipsElemGroupInfo> groupInfoList = new ArrayList<>();

    public TIMGroupTipsElem() {
        type = TIMElemType.GroupTips;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        return changedUserInfo;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    @Override
    JSONObject toJson() throws JSONException {
        throw new JSONException("group tips are written by the server");
    }

    static TIMGroupTipsElem read(JSONObject o) {
        TIMGroupTipsElem e = new TIMGroupTipsElem();
        e.tipsType = TIMGroupTipsType.valueOf(o.optString("tipsType", "Join"));
        e.opUser = o.optString("opUser");
        JSONArray users = o.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            TIMUserProfile p = TIMUserProfile.read(users.optJSONObject(i));
            e.changedUserInfo.put(p.getIdentifier(), p);
        }
        JSONArray infos = o.optJSONArray("groupInfo");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONObject g = infos.optJSONObject(i);
            e.groupInfoList.add(new TIMGroupTipsElemGroupInfo(
                    TIMGroupTipsGroupInfoType.valueOf(g.optString("type")), g.optString("content")));
        }
        return e;
    }
}
