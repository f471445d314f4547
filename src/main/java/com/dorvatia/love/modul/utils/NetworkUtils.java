/*
 * Sorts the current connection into one of "unknown", "nonetwork", "wifi", "2G", "3G" or "4G"
 * through resolveNetworkType, and builds the other checks on that string. getNetworkTypeCode maps
 * the string to a numeric code, and isNetworkAvailable and isWifi test it. isNetworkConnected
 * instead asks ConnectivityManager directly for a connected active network.
 */
package com.dorvatia.love.modul.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * @param context
     * @return 2:wifi      3:3G或4G        4:2G        0:无网络,未知网络
     */
    public static int getNetworkTypeCode(Context context) {
        String networkType = getNetworkType2(context);
        // Example: an LTE connection resolves to "4G" and maps to 3, the same code as 3G.
        // "unknown" and "nonetwork" both map to 0.
        if (networkType == "wifi") {
            return 2;
        } else if (networkType == "2G") {
            return 4;
        } else if (networkType == "3G" || networkType == "4G") {
            return 3;
        } else {
            return 0;
        }
    }

    public static String getNetworkType2(Context context) {
        return resolveNetworkType(context);
    }

    private static String resolveNetworkType(Context context) {
        ConnectivityManager manager = null;
        String networkType = "unknown";

        if (context != null) {
            try {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. Any failure here
                // leaves manager null and the result "unknown".
                manager = ((ConnectivityManager) context.getSystemService("connectivity"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (manager == null) {
            return networkType;
        }
        NetworkInfo networkInfo = null;
        // Errors while reading the active network, including OutOfMemoryError, are reported as
        // "unknown", not as "nonetwork".
        try {
            networkInfo = manager.getActiveNetworkInfo();
        } catch (OutOfMemoryError m) {
            return "unknown";
        } catch (Exception e) {
            return "unknown";
        }
        if (networkInfo == null) {
            networkType = "nonetwork";
        } else {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                networkType = "wifi";
            } else {
                // Any other transport type reaches this lookup. The generation comes from
                // TelephonyManager.getNetworkType, not from networkInfo.
                TelephonyManager telManager = (TelephonyManager) context.getSystemService("phone");
                int subType = telManager.getNetworkType();

                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "2G";//2G-EDGE网络
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "2G";//2G-GPRS网络
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "2G";//2G-1xRTT
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "3G";//3G-HSPA
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "3G";//3G-HSDPA
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "3G";//3G-HSUPA
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "3G";//3G-EVDO_0
                        break;
                    // An unknown radio type, and any subtype not listed here through the default
                    // branch, is reported as "3G".
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";//4G-LTE
                        break;
                    default:
                        networkType = "3G";
                        break;
                }
            }
        }
        return networkType;
    }

    /**
     * 判断是否有网络，返回true表示有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Besides these two, resolveNetworkType can only return "wifi", "2G", "3G" or "4G". None
        // of those is a suffix of "unknown" or "nonetwork", so this is true exactly for those
        // four. The type is resolved twice per call.
        if (!("unknown".endsWith(getNetworkType2(context))) && !"nonetwork".endsWith(getNetworkType2(context))) {
            return true;
        }
        return false;
    }

    /**
     * 是否已连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        boolean boo = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService("connectivity");
            // A null manager makes getActiveNetworkInfo throw NullPointerException, which is
            // caught and leaves the result false.
            try {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    boo = true;
                }
            } catch (NullPointerException e) {
            }
        }
        return boo;
    }

    public static boolean isWifi(Context context) {
        return "wifi".equals(getNetworkType2(context));
    }

}
