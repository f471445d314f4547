/*
 * Keeps a process-wide ordered list of websocket server addresses and reorders it from connection
 * timing history stored in SharedPreferences. recordTime adds a connection cost under the key of
 * the device's current IPv4 address, stored as a JSON array of CpRoomTimeEntity records.
 * getRecordList and timeListToJson convert between that JSON and the entities. setAckWSAddress
 * installs a list and at once calls sortIpList, which moves recorded servers into the slots from
 * the third onward. setAddressToEnd moves a just-used address one place later.
 */
package com.zaltatro.dorvatia.push.websocket.utils;

import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.InternalLogUtil;
import com.zaltatro.dorvatia.allinone.base.push.service.util.SharedPreferencesUtil;
import com.zaltatro.dorvatia.push.websocket.entity.CpRoomTimeEntity;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonServiceUtil {
    /**
     * Shared by every caller and null until set; the list handed to setAckWSAddress is stored and
     * reordered in place, so the caller's own list changes too.
     */
    private static List<String> mAckWSAddress;

    public static void setAckWSAddress(List<String> ackWSAddress) {
        mAckWSAddress = ackWSAddress;
        sortIpList();
    }

    public static List<String> getAckWSAddress() {
        return mAckWSAddress;
    }

    public static boolean setAckWSAddressAvailable(String addr, boolean isAvailable) {
        return false;
    }

    public static void setAddressToEnd(String suc_ip) {
        try {
            // A null list is replaced by an empty one so the loop and logging below need no null
            // check.
            if (mAckWSAddress == null) {
                mAckWSAddress = new ArrayList<String>();
            }
            InternalLogUtil.i("PushImpl", "befor mAckWSAddress =" + mAckWSAddress);
            if (!TextUtils.isEmpty(suc_ip)) {
                // Scans only up to the second-to-last entry, so the final address is never moved.
                // The first entry whose text appears inside suc_ip swaps one slot later; for
                // example, a suc_ip containing b turns [a, b, c] into [a, c, b]. Matching is by
                // substring.
                for (int i = 0; i < mAckWSAddress.size() - 1; i++) {
                    if (suc_ip.contains(mAckWSAddress.get(i))) {
                        String addr = mAckWSAddress.get(i);
                        mAckWSAddress.remove(i);
                        mAckWSAddress.add(i + 1, addr);
                        break;
                    }
                }
            }
            InternalLogUtil.i("PushImpl", "after mAckWSAddress =" + mAckWSAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录链接时间
     */
    public static void recordTime(final String addr, final long costTime) {
        if (!TextUtils.isEmpty(addr) && addr.contains("ws://") && addr.contains("/mobile")) {
            String[] ips = addr.split("/mobile");
            final String user_server_ip = ips[0].replace("ws://", "");
            // Records are stored per local IPv4 address, so timings collected on one network do
            // not affect the ordering on another.
            final String localIP = CommonServiceUtil.getLocalIpAddress(true);

            List<CpRoomTimeEntity> timeList = null;
            if (FAPushAgent.get().getApplication() != null) {
                String timeString = SharedPreferencesUtil.get(FAPushAgent.get().getApplication(), localIP, "").toString();
                timeList = getRecordList(timeString);
            }

            if (timeList == null) {
                timeList = new ArrayList<CpRoomTimeEntity>();
            }

            CpRoomTimeEntity ctEntity = new CpRoomTimeEntity(localIP + "_" + user_server_ip);
            // Lookup relies on CpRoomTimeEntity's equals with the localIP_server key; an existing
            // record gets the new cost added, and otherwise a new record is created and appended.
            int index = timeList.indexOf(ctEntity);
            if (index > -1) {
                timeList.get(index).setUserServerIP(localIP + "_" + user_server_ip);
                timeList.get(index).addTimes(costTime);
            } else {
                ctEntity.setUserServerIP(localIP + "_" + user_server_ip);
                ctEntity.addTimes(costTime);
                timeList.add(ctEntity);
            }

            // The whole list is rewritten under the same key each time, so the stored JSON holds
            // every server recorded for this local address.
            if (FAPushAgent.get().getApplication() != null) {

                SharedPreferencesUtil.put(FAPushAgent.get().getApplication(), localIP, timeListToJson(timeList));
            }
        }
    }

    /**
     * Empty input gives an empty list, never null. Each field is read in its own try, so one bad
     * field leaves the others set, and opt calls yield 0 or empty text for missing keys. A
     * structural JSONException, such as a non-object element, stops parsing and returns the
     * entries built so far.
     */
    private static List<CpRoomTimeEntity> getRecordList(String timeList) {
        List<CpRoomTimeEntity> timesList = new ArrayList<CpRoomTimeEntity>();
        try {
            if (TextUtils.isEmpty(timeList)) {
                return timesList;
            }
            JSONArray array = new JSONArray(timeList);
            JSONObject jsonObject = null;

            CpRoomTimeEntity itemObj = null;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    itemObj = new CpRoomTimeEntity();
                    try {
                        itemObj.setLinks(jsonObject.optInt("links"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemObj.setLinksFail(jsonObject.optInt("linksFail"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemObj.setUserServerIP(jsonObject.optString("userServerIP"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemObj.setServerIp(jsonObject.optString("serverIp"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemObj.setUserIp(jsonObject.optString("userIp"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemObj.setAverageTimes(jsonObject.optLong("averageTimes"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray arry = jsonObject.optJSONArray("times");
                        if (arry != null) {
                            List<Long> listTimes = new ArrayList<Long>();
                            for (int j = 0; j < arry.length(); j++) {
                                listTimes.add(arry.getLong(j));
                            }
                            itemObj.setTimes(listTimes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    timesList.add(itemObj);
                }
                itemObj = null;
                jsonObject = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timesList;
    }

    public static String timeListToJson(List<CpRoomTimeEntity> timeList) {
        // Returns null for a null or empty list; otherwise it writes one object per entity with
        // the keys getRecordList reads, and leaves out times when that list is empty.
        if (timeList != null && timeList.size() > 0) {
            JSONArray utJsonArray = null;
            utJsonArray = new JSONArray();
            JSONObject utJsonObject = null;
            CpRoomTimeEntity utEntity = null;
            for (int index = 0; index < timeList.size(); index++) {
                utJsonObject = new JSONObject();
                utEntity = timeList.get(index);
                try {
                    utJsonObject.put("userServerIP", utEntity.getUserServerIP());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    utJsonObject.put("serverIp", utEntity.getServerIp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    utJsonObject.put("userIp", utEntity.getUserIp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    utJsonObject.put("links", utEntity.getLinks());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    utJsonObject.put("linksFail", utEntity.getLinksFail());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    utJsonObject.put("averageTimes", utEntity.getAverageTimes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    List<Long> list = utEntity.getTimes();
                    if (list != null && list.size() > 0) {
                        JSONArray arry = new JSONArray();
                        for (int j = 0; j < list.size(); j++) {
                            arry.put(list.get(j));
                        }
                        utJsonObject.put("times", arry);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                utJsonArray.put(utJsonObject);
            }
            return utJsonArray.toString();
        }
        return null;
    }

    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback address of the requested family; it returns an empty string when none
            // is found or enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (useIPv4) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress().toString();
                            }
                        } else {
                            if (inetAddress instanceof Inet6Address) {
                                return inetAddress.getHostAddress().toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static void sortIpList() {
        String localIP = CommonServiceUtil.getLocalIpAddress(true);
        // Both the local IPv4 address and the Application are needed, because records are keyed by
        // that address.
        if (!TextUtils.isEmpty(localIP) && FAPushAgent.get().getApplication() != null) {
            String time = SharedPreferencesUtil.get(FAPushAgent.get().getApplication(), localIP, "").toString();
            List<CpRoomTimeEntity> timeList = getRecordList(time);
            if (timeList != null && timeList.size() > 0) {
                InternalLogUtil.i("PushImpl", "befor timeList =" + timeList);
                // Ordering comes from CpRoomTimeEntity's compareTo.
                Collections.sort(timeList);
                InternalLogUtil.i("PushImpl", "after timeList =" + timeList);
                String ip = null;
                InternalLogUtil.i("PushImpl", "befor mAckWSAddress =" + mAckWSAddress);
                // Walking from the end and inserting each match at index 2 leaves the records in
                // sorted order from index 2 on. Only addresses already at index 2 or later that
                // exactly equal a serverIp move, so the first two addresses stay put.
                for (int index = timeList.size() - 1; index >= 0; index--) {
                    if (timeList.get(index) != null && timeList.get(index) instanceof CpRoomTimeEntity && !TextUtils.isEmpty(timeList.get(index).getServerIp())) {
                        ip = timeList.get(index).getServerIp();
                        if (mAckWSAddress != null) {
                            int sort = mAckWSAddress.indexOf(ip);
                            if (sort >= 2) {
                                InternalLogUtil.i("PushImpl", "changing i = " + index + timeList.get(index).getServerIp());
                                mAckWSAddress.remove(timeList.get(index).getServerIp());
                                mAckWSAddress.add(2, timeList.get(index).getServerIp());
                            }
                        }
                    }
                }
                InternalLogUtil.i("PushImpl", "changing mAckWSAddress =" + mAckWSAddress);
                // Example: with addresses [a0,a1,a2,a3,a4] and sorted records a4, a3, the loop
                // gives [a0,a1,a4,a3,a2]; with 2 records for 5 addresses, a2 then moves to index
                // 2, giving [a0,a1,a2,a4,a3].
                if (mAckWSAddress != null && mAckWSAddress.size() > 2 && timeList.size() < mAckWSAddress.size()) {// 将最后一个地址移到第三位
                    String lastAddress = mAckWSAddress.get(mAckWSAddress.size() - 1);
                    mAckWSAddress.remove(lastAddress);
                    mAckWSAddress.add(2, lastAddress);
                }
                InternalLogUtil.i("PushImpl", "after mAckWSAddress =" + mAckWSAddress);
            }
        }
    }

    /**
     * The same prefix and path literals that recordTime checks for.
     */
    public static final String ipPre = "ws://";
    public static final String ipPath = "/mobile";
}
