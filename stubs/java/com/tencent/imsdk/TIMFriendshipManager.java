/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v4 API), which no registry serves.
 * Only the members that the app calls; messages, profiles and groups pass through the
 * stand-in server (stubs/server, ChatHandler.Im) over HTTP, see IMClient.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Profiles kept on the server; those fetched once are answered from memory by the query methods. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final IMClient client = IMClient.get();
    private final Map<String, TIMUserProfile> cache = new ConcurrentHashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** The profile fetched before, or null. */
    public TIMUserProfile queryUserProfile(String identifier) {
        return identifier == null ? null : cache.get(identifier);
    }

    public TIMUserProfile querySelfProfile() {
        return queryUserProfile(client.user);
    }

    public void getUsersProfile(final List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<String> ids = new ArrayList<>(identifiers);
        if (!forceUpdate) {
            final List<TIMUserProfile> known = new ArrayList<>();
            for (String id : ids) {
                if (cache.containsKey(id)) known.add(cache.get(id));
            }
            if (known.size() == ids.size()) {
                if (cb != null) client.onMain(() -> cb.onSuccess(known));
                return;
            }
        }
        client.call(new IMClient.Call<List<TIMUserProfile>>() {
            @Override
            public List<TIMUserProfile> run() throws Exception {
                return fetch(ids);
            }
        }, cb);
    }

    /** Fetches the profiles from the server into memory, on the calling thread. */
    List<TIMUserProfile> fetch(List<String> ids) throws Exception {
        JSONObject r = client.post("/im/profile/get", client.session().put("ids", new JSONArray(ids)));
        JSONArray a = r.getJSONArray("profiles");
        List<TIMUserProfile> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            TIMUserProfile p = TIMUserProfile.read(a.getJSONObject(i));
            cache.put(p.getIdentifier(), p);
            list.add(p);
        }
        return list;
    }

    /** Sets the named fields (Tag_Profile_IM_Nick, _Gender, _Image, _BirthDay, _Location) of one's own profile. */
    public void modifySelfProfile(HashMap<String, Object> fields, TIMCallBack cb) {
        final JSONObject f = new JSONObject(fields);
        client.call(new IMClient.Call<Object>() {
            @Override
            public Object run() throws Exception {
                JSONObject r = client.post("/im/profile/set", client.session().put("fields", f));
                TIMUserProfile p = TIMUserProfile.read(r.getJSONObject("profile"));
                cache.put(p.getIdentifier(), p);
                return p;
            }
        }, IMClient.wrap(cb));
    }
}
