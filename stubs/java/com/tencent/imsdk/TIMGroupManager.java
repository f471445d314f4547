/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Groups live on the server (the app's server creates them); fetched infos are kept in memory. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final IMClient client = IMClient.get();
    private final Map<String, TIMGroupDetailInfo> cache = new ConcurrentHashMap<>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** The info fetched before, or null. */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        return groupId == null ? null : cache.get(groupId);
    }

    public void getGroupInfo(final List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        final List<String> ids = new ArrayList<>(groupIds);
        client.call(new IMClient.Call<List<TIMGroupDetailInfoResult>>() {
            @Override
            public List<TIMGroupDetailInfoResult> run() throws Exception {
                JSONObject r = client.post("/im/group/info", client.session().put("ids", new JSONArray(ids)));
                JSONArray a = r.getJSONArray("groups");
                List<TIMGroupDetailInfoResult> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    TIMGroupDetailInfoResult info = new TIMGroupDetailInfoResult();
                    info.readJson(a.getJSONObject(i));
                    if (info.getResultCode() == 0) cache.put(info.getGroupId(), info);
                    list.add(info);
                }
                return list;
            }
        }, cb);
    }

    public void applyJoinGroup(final String groupId, final String reason, TIMCallBack cb) {
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/group/join", client.session().put("groupId", groupId).put("reason", reason));
            }
        }, IMClient.wrap(cb));
    }

    public void quitGroup(final String groupId, TIMCallBack cb) {
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                return client.post("/im/group/quit", client.session().put("groupId", groupId));
            }
        }, IMClient.wrap(cb));
    }
}
