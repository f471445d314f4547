package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.SmsApi;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.login2.LoginListener;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.StubServer;
import com.dorvatia.love.stubserver.UserHandler;
import com.dorvatia.love.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zaltatro.common.FromAppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** From the app's start to its login screen, WeChat's answers, and waiting for the stand-in's answers. */
public final class LoginScreens {

    private LoginScreens() {
    }

    /** The app started, not logged in: the main frame's age filter asks for the login screen. */
    /** The main frame the last {@link #fromAppStart} reached. */
    static Activity main;

    static ActivityController<LoginActivity> fromAppStart() throws Exception {
        main = FromAppStart.mainScreen();
        return loginFrom(main, R.id.age_selector);
    }

    /** Taps a view of the screen and opens the login screen it asks for. */
    static ActivityController<LoginActivity> loginFrom(Activity screen, int viewId) {
        MobileCodeLoginTest.tap(screen.findViewById(viewId));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(25);
        }
        MainThread.idle();
    }

    /** The next screen the app asks for that is of this class (waiting for it); others are passed over. */
    static Intent asked(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Logs the mobile in as the app's code login does: a code from the stand-in, then the login. */
    public static State.User loggedInByCode(StubServer server, String mobile) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        new SmsApi(app).sendSmsCode(mobile, 5, null, null, new SmsApi.SendCallback() {
            public void onSuccess(int count, int businessId) {
            }

            public void onFailure(int errorCode, String errorMsg) {
            }

            public void onNotLoggedIn() {
            }
        });
        UserHandler sms = server.area(UserHandler.class);
        await(() -> sms.codeSentTo(mobile) != null);
        AtomicBoolean loggedIn = new AtomicBoolean();
        com.dorvatia.love.modul.user.session.UserSession.loginByToken(app, mobile,
                sms.codeSentTo(mobile), false, 0, new LoginListener() {
                    public void onFinish() {
                    }

                    public void onError(int code, String message, String detail) {
                    }

                    public void onSuccess(LoginState state) {
                        loggedIn.set(true);
                    }
                });
        await(loggedIn::get);
        return server.state.users.get(UserSession.getAccountId());
    }

    /** What the WeChat app hands back to the app after its user's choice (errCode, code). */
    static void wechatAnswers(int errCode, String code) {
        wechatAnswers(errCode, code, null);
    }

    /** As {@link #wechatAnswers(int, String)}, with WeChat's own error text. */
    static void wechatAnswers(int errCode, String code, String errStr) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent reply = shadowOf(app).getNextStartedActivity();
        reply.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    /** A new user, logged in from the app's start by WeChat (as nickname), on the main frame. */
    static void newWeChatUser(StubServer server, String nickname) throws Exception {
        ActivityController<LoginActivity> start = fromAppStart();
        wechatAnswers(BaseResp.ErrCode.ERR_OK, server.area(UserHandler.class).wechatAuthorize(nickname));
        await(() -> UserSession.isLoggedIn() && start.get().isFinishing());
        start.pause().stop().destroy();
    }
}
