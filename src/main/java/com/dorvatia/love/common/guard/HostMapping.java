package com.dorvatia.love.common.guard;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorvatia.love.core.stats.EventReporter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guards the app's web pages against injected content: after each page loads, the page hands
 * its html to the bridge, and every script or frame it pulls from a host outside the trusted
 * ones counts as a hijack (reported once per page and host).
 */
public final class HostMapping {

    private static final HostMapping INSTANCE = new HostMapping();
    private static final Pattern SRC = Pattern.compile(
            "<(?:script|iframe)[^>]*\\ssrc\\s*=\\s*[\"']((?:https?:)?//[^\"'/]+)", Pattern.CASE_INSENSITIVE);

    private final List<String> trustedSuffixes = new ArrayList<>();
    private final Set<String> reported = new LinkedHashSet<>();

    private HostMapping() {
        trustedSuffixes.add(".example");
        trustedSuffixes.add("alipay.com");
        trustedSuffixes.add("zmxy.com");
    }

    public static HostMapping getInstance() {
        return INSTANCE;
    }

    /** The foreign hosts that the page's html pulls scripts or frames from. */
    public List<String> findForeignHosts(String pageUrl, String html) {
        List<String> foreign = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return foreign;
        }
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        Matcher m = SRC.matcher(html);
        while (m.find()) {
            String src = m.group(1);
            String host = Uri.parse(src.startsWith("//") ? "http:" + src : src).getHost();
            if (host != null && !host.equalsIgnoreCase(pageHost) && !isTrusted(host) && !foreign.contains(host)) {
                foreign.add(host);
            }
        }
        return foreign;
    }

    public boolean isTrusted(String host) {
        String h = host.toLowerCase();
        for (String suffix : trustedSuffixes) {
            if (h.endsWith(suffix) || h.equals(suffix.startsWith(".") ? suffix.substring(1) : suffix)) {
                return true;
            }
        }
        return false;
    }

    synchronized void report(int pageId, String pageUrl, List<String> hosts) {
        for (String host : hosts) {
            if (reported.add(pageId + "|" + pageUrl + "|" + host)) {
                EventReporter.reportEvent("qs_h5_page_hijacked", pageUrl, host);
            }
        }
    }

    /** The page's side ("hijeck_caller"): the browser passes each loaded page's html to check. */
    public static class HostRedirectBridge {

        private final HostMapping mapping;
        private final int pageId;

        public HostRedirectBridge(HostMapping mapping, int pageId) {
            this.mapping = mapping;
            this.pageId = pageId;
        }

        @JavascriptInterface
        public void check(String url, String html) {
            List<String> hosts = mapping.findForeignHosts(url, html);
            if (!hosts.isEmpty()) {
                mapping.report(pageId, url, hosts);
            }
        }
    }
}
