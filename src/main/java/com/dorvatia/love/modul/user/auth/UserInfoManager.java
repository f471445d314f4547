/*
 * Keeps the logged-in user's profile in UserSession up to date by fetching it from two endpoints
 * through one shared instance. refreshLoginInfo posts the stored nickname and mode to USER_LOGIN,
 * stores the returned LoginUserInfo and session values, and then chains refreshExtInfo, which
 * fetches extended info from USER_COMBINE_INFO_LIST for the account id. Each method has its own
 * pending flag, so a second call while its request is in flight returns at once. Outcomes are
 * announced as a LoginUserInfoEvent on the default EventBus: 2 after login info, 3 after extended
 * info, and 0 when the login request fails.
 */
package com.dorvatia.love.modul.user.auth;

import android.text.TextUtils;

import com.dorvatia.love.common.guard.CloudImageUrl;
import com.dorvatia.love.core.network.ListCallback;
import com.dorvatia.love.core.network.ObjectCallback;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.user.ExtUserInfo;
import com.dorvatia.love.modul.user.LoginUserInfo;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class UserInfoManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UserInfoManager instance;

    /**
     * Set before the login request and cleared in every callback branch; while it is true,
     * refreshLoginInfo ignores calls.
     */
    private boolean loginRequestPending;
    private boolean extInfoRequestPending;

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    public void refreshLoginInfo() {
        // Nothing is sent without a stored nickname, since the nickname is the userName parameter.
        if (TextUtils.isEmpty(UserSession.getUserNick()) || loginRequestPending) {
            return;
        }

        loginRequestPending = true;

        HashMap<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("clientType", "1");
        queryParams.put("userName", UserSession.getUserNick());
        queryParams.put("partnerId", UserSession.getMode());

        FxHttpClient.getClientWithInterceptors().post()
                .url(ApiEndpoints.USER_LOGIN.getUrl())
                .params(queryParams)
                .execute(new ObjectCallback<LoginUserInfo>() {
                    @Override
                    public void onEntity(LoginUserInfo userInfo) {
                        loginRequestPending = false;
                        // A null entity clears the pending flag but posts no event and leaves the
                        // guest flag unchanged.
                        if (userInfo != null) {
                            UserInfo currentUser = UserSession.getCurrentUser();
                            // With no current user, one is built from the response; otherwise the
                            // existing object is updated in place. Both branches store the same
                            // signature and sex.
                            if (currentUser == null) {
                                currentUser = new UserInfo(userInfo);
                                UserSession.setCurrentUser(currentUser);
                                UserSession.setSessionId(userInfo.getUserSig());
                                UserSession.setUserType(userInfo.getSex());
                            } else {
                                currentUser.setLoginUserInfo(userInfo);
                                UserSession.setCurrentUser(currentUser);
                                UserSession.setSessionId(userInfo.getUserSig());
                                UserSession.setUserType(userInfo.getSex());
                            }
                            UserSession.setGuest(true);
                            // Chained here so extended info is requested after the session values
                            // above are stored; refreshExtInfo still returns early if
                            // UserSession.isLoggedIn is false or its own request is pending.
                            UserInfoManager.getInstance().refreshExtInfo();
                            // This UserSession is the one in the session package, a different
                            // class from the imported UserSession; it receives the logo URL sized
                            // 85x85 through CloudImageUrl.
                            com.dorvatia.love.modul.user.session.UserSession.updateUserInfo(userInfo.getUserSig(), userInfo.getSex(), userInfo.getNickName(),
                                    CloudImageUrl.getLogoSizeUrl(userInfo.getUserLogo(), "85x85"));
                            postStatusEvent(2);
                        }
                    }

                    @Override
                    public void onFail(Integer statusCode, String message) {
                        // Both failure paths clear the flag, post status 0 and set the guest flag
                        // to false.
                        loginRequestPending = false;
                        postStatusEvent(0);
                        UserSession.setGuest(false);
                    }

                    @Override
                    public void onNetworkError() {
                        loginRequestPending = false;
                        postStatusEvent(0);
                        UserSession.setGuest(false);
                    }
                });
    }

    private void postStatusEvent(int status) {
        EventBus.getDefault().post(new LoginUserInfoEvent(status));
    }

    public void refreshExtInfo() {
        if (!UserSession.isLoggedIn() || extInfoRequestPending) {
            return;
        }

        extInfoRequestPending = true;

        HashMap<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("kugouIds", UserSession.getAccountId());
        queryParams.put("clientType", 1);
        queryParams.put("partnerId", UserSession.getMode());

        FxHttpClient.getClientWithInterceptors().post()
                .url(ApiEndpoints.USER_COMBINE_INFO_LIST.getUrl())
                .params(queryParams)
                .execute(new ListCallback<ExtUserInfo>() {
                    @Override
                    public void onDataList(List<ExtUserInfo> dataList) {
                        extInfoRequestPending = false;
                        // Only the first entry is used, and an empty or null list clears the flag
                        // with no event. With no current user, a UserInfo is created from null and
                        // holds only the extended info.
                        if (dataList != null && dataList.size() > 0) {
                            ExtUserInfo extInfo = dataList.get(0);
                            UserInfo currentUser = UserSession.getCurrentUser();
                            if (currentUser == null) {
                                currentUser = new UserInfo(null);
                            }
                            currentUser.setExtInfo(extInfo);
                            UserSession.setUserType(extInfo.getSex());
                            UserSession.setCurrentUser(currentUser);
                            postStatusEvent(3);
                        }
                    }

                    @Override
                    public void onFail(Integer statusCode, String message) {
                        // Failures here only clear the pending flag; no event is posted and the
                        // session is unchanged.
                        extInfoRequestPending = false;
                    }

                    @Override
                    public void onNetworkError() {
                        extInfoRequestPending = false;
                    }
                });
    }
}
