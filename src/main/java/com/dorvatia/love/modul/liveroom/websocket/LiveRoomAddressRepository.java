/*
 * Keeps the ordered list of chat server addresses the live room socket tries, a cursor into that
 * list, and per-user connection timings that set the order. The constructor splits the configured
 * server string, then loads the saved timings on an IO thread and reorders the list from them.
 * Callers read getWsUrl and call switchToNextAddress after a failure; past the last entry this
 * marks the list exhausted and starts again from the first. recordConnectTime adds a sample after
 * each successful connect and saves the timings to a file if storage permission is granted,
 * otherwise to shared preferences.
 */
package com.dorvatia.love.modul.liveroom.websocket;

import android.os.Environment;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.FileIoUtils;
import com.dorvatia.love.common.utils.NetworkUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.json.JsonUtils;
import com.dorvatia.love.modul.liveroom.data.entity.CpImRoomTimeEntity;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomAddressRepository {

    /**
     * 登陆地址列表
     */
    private List<String> addressList;
    /**
     * 地址的索引
     */
    private int addressIndex = 0;
    /**
     * 是否已经耗尽所有的地址
     */
    private boolean exhausted = false;
    /**
     * 连接速度，统计map key=user id, value=CpImRoomTimeEntity列表
     */
    Map<String, List<CpImRoomTimeEntity>> addressTimeMap;
    /**
     * 记录连接速度
     */
    File addressTimeFile = new File(Environment.getExternalStorageDirectory()
            + "/cupid/liveroom", "addresstime");

    /**
     * The spare override is used when it is non-empty. For example, "a:80;b:80" becomes two
     * addresses with a:80 first. Loading and sorting run on a background thread, so a getWsUrl
     * call made right after construction may still see the unsorted order.
     */
    public LiveRoomAddressRepository() {
        String chatServerURL = TextUtils.isEmpty(ApiEndpoints.SPARE_TEXT_C) ? ApiEndpoints.CHAT_SERVERS.getUrl() : ApiEndpoints.SPARE_TEXT_C;
        // The list is copied into an ArrayList because sortAddressList removes and inserts
        // entries, and the fixed-size list from Arrays.asList does not allow that.
        addressList = new ArrayList<>(Arrays.asList(chatServerURL.split(";")));
        TaskFacade.executeIo(new Runnable() {
            @Override
            public void run() {
                loadTimeCache();
                sortAddressList();
            }
        });
    }

    /**
     * 从本地获取地址连接速度信息
     */
    private void loadTimeCache() {
        // With storage permission, the file holds a JSON map of every user's timing list. Without
        // it, only the current user's list is read from preferences and put into the map under
        // that user's key.
        if (NecessaryPermissionHelper.hasStoragePermission(AppHelper.getApplication())) {
            FileIoUtils.touchFile(addressTimeFile.getAbsolutePath(), 0);
            byte[] raw = FileIoUtils.readBytes(addressTimeFile.getAbsolutePath());
            // A null or empty read leaves addressTimeMap null. Later methods handle this by
            // creating a map or by reading preferences.
            if (raw != null && raw.length > 0) {
                String timeListStr = new String(raw);
                Type userTimes = new TypeToken<Map<String, ArrayList<CpImRoomTimeEntity>>>() {
                }.getType();
                addressTimeMap = JsonUtils.GSON.fromJson(timeListStr, userTimes);
            }
        } else {
            String userId = NetworkUtils.getUserKey(true);
            String timeListStr = SharedPrefs.getLiveShareData(userId, "").toString();
            if (!TextUtils.isEmpty(timeListStr)) {
                Type userTimes = new TypeToken<List<CpImRoomTimeEntity>>() {
                }.getType();
                List<CpImRoomTimeEntity> imRoomTimeList = JsonUtils.GSON.fromJson(timeListStr, userTimes);
                if (addressTimeMap == null) {
                    addressTimeMap = new HashMap<>();
                }
                if (imRoomTimeList != null && imRoomTimeList.size() > 0) {
                    addressTimeMap.put(userId, imRoomTimeList);
                }
            }
        }
    }

    /**
     * 获取连接地址
     */
    public synchronized String getWsUrl() {
        if (addressIndex < 0 || addressList == null
                || addressList.isEmpty() || addressIndex >= addressList.size()) {
            exhausted = true;
            return null;
        }
        return "ws://" + addressList.get(addressIndex) + "/websocket";
    }


    /**
     * Uses the same bounds check as getWsUrl, but returns the bare address and leaves the
     * exhausted flag unchanged.
     */
    public synchronized String getCurrentAddress() {
        if (addressIndex < 0 || addressList == null
                || addressList.isEmpty() || addressIndex >= addressList.size()) {
            return null;
        }
        return addressList.get(addressIndex);
    }

    /**
     * 是否还有下一个备用地址
     */
    public synchronized boolean hasNextAddress() {
        // Returns false for a null or empty list, and when the cursor is already on the last
        // entry.
        return !(addressList == null || addressList.isEmpty()) && !isLastAddress();
    }

    /**
     * 切换到下一个地址，没有下一个时重置索引
     */
    public synchronized void switchToNextAddress() {
        // Example with three addresses: from index 0 or 1 the cursor moves forward and exhausted
        // is cleared. From index 2, exhausted is set and the cursor goes back to 0, so the next
        // getWsUrl starts the list again.
        if (hasNextAddress()) {
            addressIndex++;
            exhausted = false;
        } else {
            //连接不上
            exhausted = true;
            resetAddressIndex();
        }
    }


    /***
     * 判断是否最后一个备用地址
     */
    protected synchronized boolean isLastAddress() {
        // True when the cursor is on or past the final entry; with three addresses that means
        // index 2 or more. A cursor of -1 never counts as last.
        if (addressIndex != -1 && addressIndex >= addressList.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 连上后记录连接速度
     */
    public void recordConnectTime(long pingTime, String url) {
        // Runs on an IO thread. The sample is filed under the key uid_address. It uses the given
        // url when that is non-empty and the current cursor address otherwise; for example, user
        // 42 on a:80 gives 42_a:80.
        TaskFacade.executeIo(new Runnable() {
            @Override
            public void run() {
                String uid = NetworkUtils.getUserKey(true);
                String serverIp = !TextUtils.isEmpty(url) ? url : getCurrentAddress();
                final String userServerIp = uid + "_" + serverIp;
                if (addressTimeMap == null) {
                    addressTimeMap = new HashMap<>();
                }
                List<CpImRoomTimeEntity> timeList = null;
                // If the map has no entry for this user, the list is read back from preferences
                // only when permission is missing. With permission, a user with no entry starts a
                // new list.
                if (addressTimeMap.containsKey(uid)) {
                    timeList = addressTimeMap.get(uid);
                } else {
                    if (!NecessaryPermissionHelper.hasStoragePermission(AppHelper.getApplication())) {
                        String timeListStr = SharedPrefs.getLiveShareData(uid, "").toString();
                        Type listType = new TypeToken<List<CpImRoomTimeEntity>>() {
                        }.getType();
                        timeList = JsonUtils.GSON.fromJson(timeListStr, listType);
                    }
                }
                if (timeList == null) {
                    timeList = new ArrayList<>();
                }
                // The lookup relies on CpImRoomTimeEntity's equals to match an entry built from
                // the same key. A match gets the new sample appended; otherwise a new entry is
                // added.
                int index = timeList.indexOf(new CpImRoomTimeEntity(userServerIp));
                if (index > -1) {
                    // 已有当前用户和服务器的连接速度信息，存储新的time，后续比较所有ServerIP的时间大小
                    timeList.get(index).setUserServerIP(userServerIp);
                    timeList.get(index).addTimes(pingTime);
                } else {
                    // 没有当前用户和服务器的时间信息
                    CpImRoomTimeEntity timeEntity = new CpImRoomTimeEntity();
                    timeEntity.setUserServerIP(userServerIp);
                    timeEntity.addTimes(pingTime);
                    timeList.add(timeEntity);
                }
                addressTimeMap.put(uid, timeList);
                // write to local
                if (NecessaryPermissionHelper.hasStoragePermission(AppHelper.getApplication())) {
                    try {
                        byte[] bytes = JsonUtils.toJson(addressTimeMap).getBytes();
                        FileIoUtils.writeBytes(addressTimeFile.getAbsolutePath(), bytes);
                    } catch (Exception e) {
                        FxLogger.error("LiveRoomSocketImpl", e.toString());
                    }
                } else {
                    SharedPrefs.writeLiveShareData(uid, JsonUtils.toJson(timeList));
                }
            }
        });
    }


    public synchronized void resetAddressIndex() {
        this.addressIndex = 0;
    }

    /**
     * Clears the flag without moving the cursor. Only getWsUrl and switchToNextAddress set it.
     */
    public synchronized void resetExhausted() {
        this.exhausted = false;
    }

    public synchronized boolean isExhausted() {
        return exhausted;
    }

    /**
     * 重新排序地址列表
     */
    private synchronized void sortAddressList() {
        // Reordering is skipped once the cursor has moved, so entries do not shift while a
        // connection attempt is stepping through the list.
        if (addressIndex != 0) {
            return;
        }
        String uid = NetworkUtils.getUserKey(true);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<CpImRoomTimeEntity> timeList = null;
        if (addressTimeMap != null && addressTimeMap.containsKey(uid)) {
            timeList = addressTimeMap.get(uid);
        } else {
            if (!NecessaryPermissionHelper.hasStoragePermission(AppHelper.getApplication())) {
                String timeListStr = SharedPrefs.getLiveShareData(uid, "").toString();
                Type listType = new TypeToken<List<CpImRoomTimeEntity>>() {
                }.getType();
                timeList = JsonUtils.GSON.fromJson(timeListStr, listType);
            }
        }
        if (timeList != null && timeList.size() > 0) {
            FxLogger.debug("LiveRoomSocketImpl", "排序前timeList:" + timeList);
            // Sorts in place by the entity's own ordering, so the list stored in addressTimeMap is
            // reordered as well.
            Collections.sort(timeList);
            FxLogger.debug("LiveRoomSocketImpl", "排序后timeList:" + timeList);
            FxLogger.debug("LiveRoomSocketImpl", "排序前mAddressList:" + addressList);
            if (addressList != null && !addressList.isEmpty()) {
                // 找到速度最快的，放到最前面，以此类推
                for (int i = timeList.size() - 1; i > -1; i--) {
                    if (timeList.get(i) != null && timeList.get(i) instanceof CpImRoomTimeEntity
                            && !TextUtils.isEmpty(timeList.get(i).getServerIp()) &&
                            addressList.contains(timeList.get(i).getServerIp())) {
                        try {
                            addressList.remove(timeList.get(i).getServerIp());
                            addressList.add(0, timeList.get(i).getServerIp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Continuing the example, two timings against three addresses moves the last
                // address, b, to the front, giving [b, c, a].
                if (timeList.size() < addressList.size()) {
                    // 地址多于记录时，把最后一个地址移到最前面
                    String lastip = addressList.get(addressList.size() - 1);
                    addressList.remove(lastip);
                    addressList.add(0, lastip);

                }
            } else {
                // 地址列表初始化失败
                addressList = new ArrayList<>();
                // An empty address list is rebuilt from the server address of the first sorted
                // timing entry alone.
                addressList.add(timeList.get(0).getServerIp());
            }
            FxLogger.debug("LiveRoomSocketImpl", "排序后mAddressList :" + addressList);
            // Puts the cursor back on the first address of the reordered list.
            resetAddressIndex();
        }
    }

}
