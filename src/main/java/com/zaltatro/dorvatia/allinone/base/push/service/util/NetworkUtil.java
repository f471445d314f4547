/*
 * Turns the push socket's urls into a host, or host:port, with java.net.URI. Reads the active
 * network from ConnectivityManager, to tell whether a connection is up and what kind it is.
 */
package com.zaltatro.dorvatia.allinone.base.push.service.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URI;

/**
 * Network state and url parts for the push socket.
 */
public class NetworkUtil {

    /** host:port (host alone without a port) of a url; null when it has none. */
    public static String getServerOfUrl(String url) {
        try {
            URI uri = new URI(url);
            // A url without a host, such as a relative path, gives null.
            if (uri.getHost() == null) {
                return null;
            }
            return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getHostOfUrl(String url) {
        try {
            // A malformed url gives null instead of throwing.
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", another type's name, or "nonetwork". */
    public static String getCurrentNetworkName(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return "nonetwork";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other types use their lower-cased system name, e.g. "ETHERNET" becomes
                // "ethernet", or "unknown" when the name is null.
                return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
        }
    }

    /**
     * A null context or a missing service is treated as no active network.
     */
    private static NetworkInfo active(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
