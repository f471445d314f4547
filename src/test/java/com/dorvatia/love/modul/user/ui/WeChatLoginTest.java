/*
 * Drives LoginActivity's WeChat path end to end against the test server. The login screen is
 * opened from the app start, the policy box is ticked, and each WeChat answer is fed in through
 * LoginScreens.wechatAnswers. Outcomes are read from the last toast and from UserSession, whose
 * login state and account id are process-wide. They are cleared with AppHelper.logoutUser before
 * each fresh screen. The server's UserHandler area issues the authorization codes, and the test
 * expects it to refuse a code it has already exchanged.
 */
package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.UserHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zaltatro.common.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * WeChat login from the login screen: WeChat's auth response reaches WXEntryActivity, whose code
 * is turned into an access token and a user at WeChat's API, then into the app's account.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends WithStandInServer {

    @Test
    public void wechatAuthorizationLogsIn() throws Exception {
        // The UserHandler area hands out a new authorization code on each call to wechatAuthorize.
        UserHandler wechat = server.area(UserHandler.class);
        ActivityController<LoginActivity> screen = LoginScreens.fromAppStart();
        LoginActivity login = screen.get();
        MobileCodeLoginTest.tap(login.findViewById(R.id.cp_login_policy_checkbox));
        // No WeChat app on this device: the user is told.
        MobileCodeLoginTest.tap(login.findViewById(R.id.cp_weixin_login_layout));
        assertEquals("WeChat is not installed", MobileCodeLoginTest.lastToast());

        // A cancel answer carries no code, so nothing is exchanged and only the cancel string is
        // shown.
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(login.getString(R.string.fx_thirdlogin_auth_cancel), MobileCodeLoginTest.lastToast());

        String code = wechat.wechatAuthorize("Mei");
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_OK, code);
        // Login completes asynchronously, so the test polls until the session is logged in and the
        // screen is closing.
        LoginScreens.await(() -> UserSession.isLoggedIn() && login.isFinishing());
        assertTrue(login.isFinishing());
        long mei = UserSession.getAccountId();
        assertTrue(mei > 0);

        // A code is good once: replayed, WeChat refuses it and nobody logs in.
        screen.pause().stop().destroy();
        AppHelper.logoutUser(login);
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_OK, code);
        // The replayed code is refused; this toast and the absence of a session are how that
        // shows.
        LoginScreens.await(() -> "获取access_token数据解析异常".equals(MobileCodeLoginTest.lastToast()));
        assertEquals("获取access_token数据解析异常", MobileCodeLoginTest.lastToast());
        assertFalse(UserSession.isLoggedIn());

        // Another WeChat user gets another account; Mei again gets hers.
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_OK, wechat.wechatAuthorize("Lan"));
        LoginScreens.await(UserSession::isLoggedIn);
        // A different WeChat user must get a different account id than the first one.
        assertNotEquals(mei, UserSession.getAccountId());
        screen.pause().stop().destroy();
        AppHelper.logoutUser(login);
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_OK, wechat.wechatAuthorize("Mei"));
        LoginScreens.await(UserSession::isLoggedIn);
        // The first WeChat user, with a new code, gets back the id recorded earlier, so the
        // account follows the WeChat user, not the code.
        assertEquals(mei, UserSession.getAccountId());
    }

    @Test
    public void wechatRefusalTellsWeChatsReason() throws Exception {
        LoginActivity login = LoginScreens.fromAppStart().get();
        MobileCodeLoginTest.tap(login.findViewById(R.id.cp_login_policy_checkbox));
        LoginScreens.wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "auth denied");
        // The toast is WeChat's error code (-4 for ERR_AUTH_DENIED) followed directly by its
        // message, with no separator.
        assertEquals("-4auth denied", MobileCodeLoginTest.lastToast());
        assertFalse(UserSession.isLoggedIn());
    }
}
