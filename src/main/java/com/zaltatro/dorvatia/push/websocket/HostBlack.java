/*
 * Keeps hosts together with the time each was added, and drops an entry once keepalive has passed
 * since that time.
 */
package com.zaltatro.dorvatia.push.websocket;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostBlack {

    private static final String TAG = "HostBlack";
    /**
     * Age at which an entry expires, in the same units as the times passed to add and checkExpire.
     */
    private long keepalive;

    private Map<String, Long> blacks = new HashMap<>();

    public HostBlack(long keepalive) {
        this.keepalive = keepalive;
    }

    public void add(String textHost, long time) {
        // Adding a host that is already present replaces its time, which restarts its expiry.
        blacks.put(textHost, time);
    }

    public boolean contains(String host) {
        return blacks.containsKey(host);
    }

    public boolean checkExpire(long nowMills, String host) {
        List<String> removeKeys = new ArrayList<>();
        Set<String> hosts = blacks.keySet();
        boolean i = false;
        for (String key : hosts) {
            long time = blacks.get(key);
            // An entry expires when its age equals or exceeds keepalive; for example, with
            // keepalive 60000, a host added at 1000 expires at nowMills 61000.
            if (nowMills - time >= keepalive) {
                removeKeys.add(key);
            }
        }
        // Removal happens after the scan, so the key set is never modified while it is being
        // iterated.
        for (int j = 0; j < removeKeys.size(); j++) {
            if (!i && !TextUtils.isEmpty(host) && host.equals(removeKeys.get(j))) {
                i = true;
            }
            blacks.remove(removeKeys.get(j));
        }
        InternalLogUtil.d(TAG, " expire host=" + removeKeys + ", black=" + blacks.keySet().toString());
        // True only if the given host was among the entries just removed.
        return i;
    }

    public void clear() {
        blacks.clear();
    }
}
