/*
 * A static session store for the logged-in user. It keeps the current LoginInfo in memory and as
 * Base64-encoded JSON in default shared preferences, under a Base64-encoded key. saveUser writes
 * both copies, loadUser fills the cache from preferences on first use, and logout clears account
 * state, side preferences and either the record or its auto-login flag. It also has entry points
 * that build and run login methods, most gated by checkNetworkAndRun, plus wrappers for
 * password-change requests.
 */
package com.dorvatia.love.modul.user.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.me.picker.ChangePasswordRequest;
import com.dorvatia.love.modul.me.picker.ChangePayPasswordRequest;
import com.dorvatia.love.modul.user.UserAccount;
import com.dorvatia.love.modul.user.UserCallbacks;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.LoginInfo;
import com.dorvatia.love.modul.user.login2.KugouLoginMethod;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.modul.user.login2.OpenPlatformLoginMethod;
import com.dorvatia.love.modul.user.login2.TokenLoginMethod;
import com.dorvatia.love.modul.user.login2.UserIdLoginMethod;
import com.dorvatia.love.modul.utils.Base64Codec;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.core.common.logger.FxLogConfig;

import de.greenrobot.event.EventBus;

public class UserSession {
    /**
     * In-memory copy of the stored record. loadUser reads preferences only while this is null, and
     * removeStoredUser deletes the key and clears this together so the two stay in step.
     */
    private static LoginInfo currentUser;
    private static final String fastLoginKey;
    private static final String localLoginDataKey;
    protected static final Handler mainHandler;

    static {
        fastLoginKey = Base64Codec.encode("user_account_info_fast_login");
        localLoginDataKey = Base64Codec.encode("key.local.login.user.data");
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the user id before clearing, so the log config receives the old id. With removeFast
     * true the stored record is deleted; with false it is kept but with auto-login turned off.
     */
    public static void logout(Context context, boolean removeFast) {
        long userId = UserAccount.getUserId();
        FAPushAgent.get().logout();
        UserAccount.clearLoginInfo();
        SharedPrefs.writeSharedData(context, "KEY_QQ_NICKNAME", null);
        SharedPrefs.writeSharedData(context, "KEY_QQ_HEAD_IMG_URL", null);
        SharedPrefs.writeSharedData(context, "KEY_WEIXIN_NICKNAME", null);
        SharedPrefs.writeSharedData(context, "KEY_WEIXIN_HEAD_IMG_URL", null);
        SharedPrefs.writeSharedData(context, "key_parenter_id", 0);
        UserSession.clearUserData(context, removeFast);
        IntObjectPair logoutEvent = new IntObjectPair(260, null);
        EventBus.getDefault().post(logoutEvent);
        FxLogConfig.INSTANCE.logout(userId);
        IMManager.getInstance().logout((TypedListener) null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void clearUserData(Context context, boolean removeFast) {
        // Works only on the cached record: when currentUser is null, preferences are left as they
        // are.
        if (currentUser == null) {
            return;
        }
        if (removeFast) {
            UserSession.removeStoredUser(context);
        } else {
            currentUser.setAutoLogin(false);
            UserSession.persistUser(context, currentUser);
        }
    }

    public static void saveLastLoginWay(int loginType) {
        // Uses the application context, so login methods can call this without passing one.
        Context context = AppHelper.getApplication();
        UserSession.getPreferences(context).edit().putInt("key.login.way.last", loginType).apply();
    }

    /**
     * The record is saved with auto-login on, and the token goes in as the third LoginInfo
     * argument. The cache is replaced even when the JSON comes out empty and nothing is written.
     */
    public static void saveUser(Context context, long userId, String nickName, String limitKey, String rawData, int sex, int source) {
        LoginInfo loginInfo = new LoginInfo(userId, nickName, limitKey, source);
        loginInfo.setUserSig(rawData).setSex(sex).setAutoLogin(true);
        UserSession.persistUser(context, loginInfo);
        currentUser = loginInfo;
    }

    public static void persistUser(Context context, LoginInfo user) {
        String jsonString = user.toJson();
        // An empty JSON string leaves the stored record unchanged.
        if (!TextUtils.isEmpty(jsonString)) {
            UserSession.getPreferences(context).edit().putString(localLoginDataKey, Base64Codec.encode(jsonString)).apply();
        }
    }

    private static void removeStoredUser(Context context) {
        UserSession.getPreferences(context).edit().remove(localLoginDataKey).apply();
        currentUser = null;
    }

    public static void updateUserInfo(String sessionKey, int sex, String nickname, String avatarUrl) {
        // Needs both a nickname and an avatar URL; if either is empty, or no user is stored,
        // nothing changes.
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        Context context = AppHelper.getApplication();
        LoginInfo loginInfo = UserSession.loadUser(context);
        if (loginInfo == null) {
            return;
        }
        loginInfo.setNickName(nickname).setUserLogo(avatarUrl).setUserSig(sessionKey).setSex(sex);
        UserSession.persistUser(context, loginInfo);
    }

    public static LoginInfo loadUser(Context context) {
        // Any decode or parse exception is printed and swallowed; the method then returns whatever
        // currentUser holds, possibly null.
        try {
            if (currentUser == null) {
                String encodedRecord = UserSession.getPreferences(context).getString(localLoginDataKey, null);
                if (!TextUtils.isEmpty(encodedRecord)) {
                    byte[] decoded = Base64Codec.decode(encodedRecord);
                    currentUser = LoginInfo.fromJson(new String(decoded));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return currentUser;
    }

    public static void loginOpenPlatform(Context context, int platformCode, String openId, String token, String extra, boolean autoAuth, LoginListener listener) {
        // Login runs only when checkNetworkAndRun returns true; otherwise the listener gets
        // onFinish and no request is sent.
        if (!UserSession.checkNetworkAndRun(listener, true)) {
            return;
        }
        OpenPlatformLoginMethod params = new OpenPlatformLoginMethod(context, platformCode, openId, token);
        params.setListener(listener).execute();
    }

    public static void loginByUserId(Context context, long userId, String token, LoginListener listener) {
        if (!UserSession.checkNetworkAndRun(listener, true)) {
            return;
        }
        UserIdLoginMethod loginAction = new UserIdLoginMethod(context, userId, token);
        loginAction.setListener(listener).execute();
    }

    public static void loginByToken(Context context, String username, String password, boolean autoLogin, long sessionId, LoginListener listener) {
        if (!UserSession.checkNetworkAndRun(listener, true)) {
            return;
        }
        TokenLoginMethod loginAction = new TokenLoginMethod(context, username, password, autoLogin, sessionId);
        loginAction.setListener(listener).execute();
    }

    public static void loginKugou(Context context, String accessToken, String secretToken, LoginListener listener) {
        // Unlike the other login entry points, this one is not gated by checkNetworkAndRun.
        KugouLoginMethod loginAction = new KugouLoginMethod(context, accessToken, secretToken);
        loginAction.setListener(listener).execute();
    }

    public static void ensureLoggedIn(UserCallbacks.UserLoadCallback callback) {
        // A positive user id triggers a refresh and the callback is not called. Otherwise the
        // callback gets a fixed message, code 600099 and the tag E6.
        if (UserAccount.getUserId() > 0L) {
            UserInfoManager.getInstance().refreshLoginInfo();
        } else if (callback != null) {
            callback.onUserLoaded("\u672a\u767b\u5f55", 600099, "E6");
        }
    }

    public static void fetchUserInfo(Context context, long userId, String sessionKey, String token, ChangePasswordRequest.ResultCallback callback) {
        // Passes the id, key, token and callback straight to ChangePasswordRequest.
        new ChangePasswordRequest(context).requestChangePassword(userId, sessionKey, token, callback);
    }

    public static void changePayPassword(Context context, long userId, String sessionKey, String token, ChangePayPasswordRequest.ResultCallback callback) {
        new ChangePayPasswordRequest(context).requestChangePayPassword(userId, sessionKey, token, callback);
    }

    /**
     * Returns true when AppHelper.isCustomFlagEnabled() is true. When it is false, the method
     * calls onFinish on the listener and returns false; onFinish runs on this thread if callMain
     * is true, or is posted to the main handler otherwise. Every caller here passes true.
     */
    private static boolean checkNetworkAndRun(LoginListener listener, boolean callMain) {
        if (!AppHelper.isCustomFlagEnabled()) {
            if (listener != null) {
                Runnable finishCallback = new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                };
                if (callMain) {
                    finishCallback.run();
                } else {
                    UserSession.postToMain(finishCallback);
                }
            }
            return false;
        }
        return true;
    }

    private static void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public static void resetSession(Context context, int loginType, long userId) {
    }
}
