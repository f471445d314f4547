/*
 * Keeps a list of recent logins, each a user name, password digest and login time, as one JSON
 * string in app config prefs. Every call reads the whole list, changes it in memory and writes it
 * back, so there is no cached copy to keep in step. getRecentUsers returns the list sorted, or
 * null when nothing is stored or the JSON cannot be read. saveRecentUser and removeRecentUser both
 * build on it.
 */
package com.dorvatia.love.modul.user.session;

import android.text.TextUtils;

import com.dorvatia.love.common.guard.AppConfigPrefs;
import com.dorvatia.love.modul.user.entity.RecentUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 本地化存储上次登录成功的账号密码。
 */

public class RecentUserStore {
    /**
     * RecentUserInfo 列表 Json 的存储键
     */
    public static String recentUserKey = "RECENT_USER_INFO_KEY";
    /**
     * 保存的最大用户数量
     */
    public static int maxCount = Integer.MAX_VALUE;

    public static void saveRecentUser(String name, String md5Pagd) {
        List<RecentUserInfo> recentUser = getRecentUsers();
        if (recentUser != null) {
            // The cap is checked before the match search, so a full list takes neither new users
            // nor new times for known ones; with maxCount at Integer.MAX_VALUE this does not
            // arise.
            if (recentUser.size() >= maxCount) {//超过存储上限，不在存
                return;
            }
            boolean exist = false;
            for (RecentUserInfo user : recentUser) {
                // A match needs both name and digest to be equal, so the same name with a new
                // digest adds a second entry.
                if (user.getUsername().equals(name) && user.getMd5Password().equals(md5Pagd)) {
                    exist = true;
                    user.setLastLoginTime(System.currentTimeMillis());
                    break;
                }
            }
            if (!exist) {
                recentUser.add(new RecentUserInfo(name, md5Pagd, System.currentTimeMillis()));
            }
        } else {
            // Null covers both nothing stored and unreadable JSON, so unreadable data is replaced
            // by a one-entry list.
            recentUser = new ArrayList<>(1);
            recentUser.add(new RecentUserInfo(name, md5Pagd, System.currentTimeMillis()));
        }
        Gson gson = new Gson();
        String userJson = gson.toJson(recentUser);
        AppConfigPrefs.putConfigString(recentUserKey, userJson);
    }

    public static List<RecentUserInfo> getRecentUsers() {
        String userJson = AppConfigPrefs.getConfigString(recentUserKey, "");
        if (!TextUtils.isEmpty(userJson)) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<RecentUserInfo>>() {
                }.getType();
                List<RecentUserInfo> recentUser = gson.fromJson(userJson, listType);
                // Sorted by RecentUserInfo's own ordering each time it is read, so the stored
                // order does not matter.
                Collections.sort(recentUser);
                return recentUser;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 从保存的List中移出指定账号
     * 如果全部移出，清空保存的数据
     * @param name 要移除的用户账号
     */
    public static void removeRecentUser(String name) {
        List<RecentUserInfo> recentUser = getRecentUsers();
        if (recentUser != null) {
            for (Iterator<RecentUserInfo> it = recentUser.iterator(); it.hasNext();) {
                RecentUserInfo info = it.next();
                // Only the first entry with this name is removed; a second entry under the same
                // name stays.
                if (info.getUsername().equals(name)) {
                    it.remove();
                    break;
                }
            }
            if (recentUser.size() == 0) {
                // An empty string rather than "[]", so getRecentUsers returns null for it.
                AppConfigPrefs.putConfigString(recentUserKey, "");
            } else {
                Gson gson = new Gson();
                String userJson = gson.toJson(recentUser);
                AppConfigPrefs.putConfigString(recentUserKey, userJson);
            }
        }
    }
}
