/*
 * Login session record that is saved and restored as a JSON string through toJson and fromJson.
 * The fluent setters return the same instance so fields can be chained after the constructor. The
 * signature is one static value shared by all instances, so any setUserSig call, including the one
 * inside fromJson, changes what every LoginInfo returns from getUserSig.
 */
package com.dorvatia.love.modul.user.entity;

import android.text.TextUtils;

import com.dorvatia.love.modul.utils.JsonUtils;

import org.json.JSONObject;

/**
 * <p>
 * 登录成功信息
 */
public class LoginInfo {
    // 所有实例共用同一个签名
    private static String userSig = "";
    private long kgId;
    private String kgUserName = "";//账户名
    private String token;//token
    private int sex;//性别
    //用户昵称
    private String nickName;
    //用户名
    private String userName;
    //用户头像
    private String userLogo;
    private String md5Pas;
    /**
     * 登录类型
     */
    private int loginMethod = 0;

    /**
     * 是否自动登录
     */
    private int autoLogin = 1;

    public LoginInfo(long kugouId, String name, String rawToken, int loginMethod) {
        kgId = kugouId;
        kgUserName = name;
        token = rawToken;
        this.loginMethod = loginMethod;
    }

    public long getKugouId() {
        return kgId;
    }

    public String getToken() {
        return token;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getSex() {
        return sex;
    }

    public LoginInfo setSex(int s) {
        sex = s;
        return this;
    }

    public String getKgUserName() {
        return kgUserName;
    }

    /**
     * Writes the static field, so the new signature is visible through every instance, not just
     * this one.
     */
    public LoginInfo setUserSig(String sign) {
        userSig = sign;
        return this;
    }

    public LoginInfo setNickName(String name) {
        nickName = name;
        return this;
    }

    public LoginInfo setUserName(String name) {
        userName = name;
        return this;
    }

    public LoginInfo setUserLogo(String logo) {
        userLogo = logo;
        return this;
    }

    public LoginInfo setMd5Pas(String md5) {
        md5Pas = md5;
        return this;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        autoLogin = isAutoLogin ? 1 : 0;
    }

    public boolean isAutoLogin() {
        return autoLogin == 1;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns an empty string if building the JSON fails. Fields that are null are left out by
     * JSONObject.put, and fromJson then reads them back as empty strings through optString.
     */
    public String toJson() {
        String jsonInfo = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("userSig", userSig);
            jo.put("sex", sex);
            jo.put("kgId", kgId);
            jo.put("kgUserName", kgUserName);
            jo.put("nickName", nickName);
            jo.put("userName", userName);
            jo.put("userLogo", userLogo);
            jo.put("token", token);
            jo.put("md5Pas", md5Pas);
            jo.put("loginMethod", loginMethod);
            jo.put("autoLogin", autoLogin);
            jsonInfo = jo.toString();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * Returns null for an empty input or any parse failure. A missing autoLogin key defaults to 1
     * and so restores as true; any stored value other than 1, such as 0, restores as false. A
     * missing sex or loginMethod restores as 0.
     */
    public static LoginInfo fromJson(String jsonInfo) {
        LoginInfo loginInfo = null;
        if (!TextUtils.isEmpty(jsonInfo)) {
            try {
                JSONObject jo = new JSONObject(jsonInfo);
                long kugouId = JsonUtils.optLong(jo, "kgId");
                String token = jo.optString("token");
                int loginMethod = jo.optInt("loginMethod");
                String kgUserName = jo.optString("kgUserName");
                loginInfo = new LoginInfo(kugouId, kgUserName, token, loginMethod);
                loginInfo.setNickName(jo.optString("nickName"));
                loginInfo.setUserName(jo.optString("userName"));
                loginInfo.setUserLogo(jo.optString("userLogo"));
                loginInfo.setMd5Pas(jo.optString("md5Pas"));
                // Restoring overwrites the shared signature for all instances.
                loginInfo.setUserSig(jo.optString("userSig"));
                loginInfo.setSex(jo.optInt("sex"));
                loginInfo.setAutoLogin(jo.optInt("autoLogin", 1) == 1);
            } catch (Exception err) {
                err.printStackTrace();
                loginInfo = null;
            }
        }
        return loginInfo;
    }
}
