/*
 * Keeps a per-host cache of IP lists fetched over HTTP from configured DNS servers, and returns a
 * still-valid IP for a host on request. Setup and refresh go through a main-looper Handler:
 * message 2 loads server IPs and hosts from a DnsConfig, and message 1 runs a pass that refreshes
 * the first expired host. Each refresh is one asynchronous GET. Its callback stores the answer,
 * clears the updating flag and schedules the next pass, so the cycle continues while the flag
 * stops a new pass starting during a pending refresh. The records map is guarded by lock, and
 * resolve reads it from any thread.
 */
package com.zaltatro.dorvatia.allinone.base.net.request.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.network.networkutils.Logger;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilderImpl;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.allinone.base.util.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于 HTTP DNS 实现的简易域名解析类
 */
public class HttpDnsResolver {

    private static HttpDnsResolver instance;

    /**
     * Host to cached record. Entries are added only from the config.
     */
    private Map<String, DnsRecord> records = new HashMap<>();
    /**
     * Only entries that passed isValidIp are stored; isReady depends on this list alone.
     */
    private List<String> servers = new ArrayList<>();
    /**
     * Volatile because it is read on the main thread and cleared in the request callback, which
     * may run on another thread.
     */
    private volatile boolean updating;
    /**
     * Set before the server list is read, so a config with null backup hosts still uses up the
     * single init.
     */
    private boolean initialized;

    private final Object lock = new Object();

    private Handler handler = new ResolveHandler(Looper.getMainLooper());

    /**
     * 当前 http dns 更新失败的次数，当大于 5 的时候切换到备用 Dns
     */
    private int failCount = 0;
    /**
     * 当前使用的 server 的索引，当使用 http dns 失败超过 5 次的时候加一
     */
    private int serverIndex = 0;

    /**
     * isValidIp applies this pattern with find, which accepts a match anywhere in the string.
     */
    private Pattern ipPattern;

    /*
     * INSTANCE METHODS
     */
    public static HttpDnsResolver getInstance() {
        // The inner check under the class lock keeps two racing callers from both constructing an
        // instance.
        if (instance == null) {
            synchronized (HttpDnsResolver.class) {
                if (instance == null) {
                    instance = new HttpDnsResolver();
                }
            }
        }
        return instance;
    }

    /*
     * CONSTRUCTORS
     */
    private HttpDnsResolver() {
        ipPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    }

    /*
     * PRIVATE METHODS
     */
    private class ResolveHandler extends Handler {

        public ResolveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1 runs a refresh pass, and 2 initializes from the DnsConfig in msg.obj. Other codes
            // are ignored.
            switch (msg.what) {
                case 1:
                    checkServerIps();
                    break;
                case 2:
                    init((DnsConfig) msg.obj);
                    break;
            }
        }

    }

    private void scheduleCheck(long delayMillis) {
        if (handler != null) {
            // A queued check already covers this request, so at most one is pending.
            if (handler.hasMessages(1)) {
                return;
            }
            // Nothing is scheduled before any server is known or while a refresh is pending; the
            // refresh callback schedules the next pass itself.
            if (isReady() && !updating) {
                if (Logger.isDebug()) {
                    Logger.debug("HttpDNS", "emitCheckServerIpMessage sendEmptyMessageDelayed");
                }
                handler.sendEmptyMessageDelayed(1, delayMillis);
            }
        }
    }

    private void checkServerIps() {
        boolean update = false;

        if (Logger.isDebug()) {
            Logger.debug("HttpDNS", "handlerCheckServerIP mIsUpdating:" + updating);
        }

        // The guard is repeated because state can change between posting the message and handling
        // it.
        if (updating || !isReady()) {
            return;
        }

        synchronized (lock) {
            long current = SystemClock.elapsedRealtime();

            Iterator<Map.Entry<String, DnsRecord>> iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DnsRecord> entry = iterator.next();
                DnsRecord dnsRecord = entry.getValue();
                // Age in seconds. A new record has updateTime 0 and ttl 0, so it counts as expired
                // on the first pass.
                long deltaTime = (current - dnsRecord.updateTime) / 1000;
                if (deltaTime >= dnsRecord.ttl) {
                    fetchServerInfo(entry.getKey());
                    update = true;
                    // One host per pass. The callback's scheduleCheck starts the next pass, which
                    // picks up the next expired host in map order.
                    break;
                }
            }
        }

        if (!update) {
            scheduleCheck(3000);
        }
    }

    private void init(DnsConfig config) {
        if (initialized || (config == null)) {
            return;
        }

        initialized = true;

        if (Logger.isDebug()) {
            Logger.debug("HttpDNS", "HttpDNS init");
        }

        String[] serverIps = config.getBackupHosts();
        // Null backup hosts end init before any host is added, so the resolver never becomes
        // ready.
        if (serverIps == null) {
            return;
        } else if (serverIps.length > 0) {
            for (String str : serverIps) {
                if (isValidIp(str)) {
                    servers.add(str);
                }
            }
        }
        String hosts[] = config.getHosts();
        addConfigHosts(hosts);
    }

    private void fetchServerInfo(String domain) {
        if (servers == null || servers.isEmpty())
            return;

        // After more than 5 failures the next server is used. The index wraps: with 2 servers,
        // serverIndex 3 picks servers.get(3 % 2), the second one.
        if (failCount > 5) {
            ++serverIndex;
            failCount = 0;
        }

        if (Logger.isDebug()) {
            Logger.debug("HttpDNS", "updateServerInfo start");
        }

        updating = true;

        String url = "http://" + servers.get(serverIndex % servers.size())
                + "/d?dn=" + domain + "&ttl=1";


        RequestBuilderImpl.create(AppContext.getContext())
                .setUrl(url).executeAsync(new ResponseCallback<String>() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                try {
                    String result = response.data;
                    // Expected body: IPs joined by semicolons, a comma, then the TTL in seconds,
                    // e.g. "a;b,60" gives ips [a, b] and ttl 60. Any other shape throws and counts
                    // as a failure.
                    String[] re = result.split(",");
                    if (re.length != 2) {
                        throw new Exception("result is wrong, result:" + result);
                    }
                    String ipsResult = re[0];
                    int activeTime = Integer.valueOf(re[1]);
                    String[] ipArr = ipsResult.split(";");
                    if (ipArr.length <= 0) {
                        throw new Exception("ipArr is Empty");
                    }
                    for (int i = 0; i < ipArr.length; i++) {
                        if (!isValidIp(ipArr[i])) {
                            throw new Exception("result " + ipArr[i] + " is not a ip address");
                        }
                    }

                    synchronized (lock) {
                        DnsRecord dnsRecord = records.get(domain);
                        // A host missing from records is not added. The answer is dropped but
                        // still resets failCount.
                        if (dnsRecord != null) {
                            dnsRecord.updateTime = SystemClock.elapsedRealtime();
                            dnsRecord.ttl = activeTime;
                            dnsRecord.ips = ipArr;

                            if (Logger.isDebug()) {
                                Logger.debug("HttpDNS", "updateServerInfo Update " + domain + " DNS activeTime:" + dnsRecord.ttl + " count:" + dnsRecord.ips.length + " index0:" + dnsRecord.ips[0]);
                            }
                        }
                    }

                    failCount = 0;
                } catch (Exception e) {
                    ++failCount;
                    Log.i("HttpDNS", "updateServerInfo error!" + e.getMessage());
                } finally {
                    // Runs after parse errors too. The immediate check re-fetches the
                    // still-expired host, so a bad answer is retried at once and pushes failCount
                    // toward a server switch.
                    updating = false;
                    scheduleCheck(0L);
                }
            }

            @Override
            public void onFailure(HttpResponse<String> response) {
                if (Logger.isDebug()) {
                    Logger.debug("HttpDNS", "updateServerInfo : error! network fail");
                }
                ++failCount;
                updating = false;
                // Network failures wait 3000 ms before the next pass, whereas parse errors retry
                // at once.
                scheduleCheck(3000L);
            }
        });

    }

    private boolean isValidIp(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // 7 and 15 are the lengths of the shortest and longest dotted IPv4 strings: four 1-digit
        // parts or four 3-digit parts, plus three dots.
        if (str.length() < 7 || str.length() > 15) {
            return false;
        }

        Matcher matcher = ipPattern.matcher(str);
        return matcher.find();
    }

    private void addConfigHosts(String[] hosts) {
        if (hosts == null || hosts.length <= 0) {
            return;
        }

        for (String h : hosts) {
            synchronized (lock) {
                DnsRecord dnsRecord = new DnsRecord();
                // A repeated host replaces its earlier record with a fresh, already-expired one.
                records.put(h, dnsRecord);
                if (Logger.isDebug()) {
                    Logger.debug("HttpDNS", "HttpDNS addConfigHost host:" + h);
                }
            }
        }

        scheduleCheck(0L);
    }

    /*
     * PUBLIC METHODS
     */
    public boolean isReady() {
        // Only servers count here; having no hosts still reports ready.
        return !servers.isEmpty();
    }

    /**
     * 返回缓存中仍在有效期内的 IP，没有则返回 null
     */
    public String resolve(String domain) {
        String ip = null;
        if (!isReady()) {
            return null;
        }

        synchronized (lock) {
            // Returns the last IP in the list. The result is null if the host is unknown, has
            // never been fetched (ttl 0) or is older than its ttl.
            DnsRecord dnsRecord = records.get(domain);
            if (dnsRecord != null) {
                long deltaTime = (SystemClock.elapsedRealtime() - dnsRecord.updateTime) / 1000;
                if (deltaTime < dnsRecord.ttl) {
                    ip = dnsRecord.ips[dnsRecord.ips.length - 1];
                }
            }
        }

        return ip;
    }
}
