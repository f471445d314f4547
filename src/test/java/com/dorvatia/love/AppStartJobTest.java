/*
 * Drives the app's start-up through Robolectric, inspecting the queue of started activities
 * instead of switching screens. It uses two helpers. One helper pulls the next started intent that
 * targets this app's own package. The other helper taps a view in a dialog and then idles the main
 * thread. Any session saved in one test is logged out afterwards.
 */
package com.dorvatia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.splash.ui.SplashActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.ui.LoginActivity;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

/**
 * The app starts as its host starts it: CPApplication (in its main process: IM set up, invite and
 * log-out handlers registered), then the launcher screen, whose agreement and permission dialogs
 * lead to the main frame once the user agrees and the system grants; there a new user is sent to
 * the login, while a stored user is logged in and hears a matchmaker's invite. A user who
 * disagrees stays out of the app. The test screen's login button opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest extends WithStandInServer {

    @After
    public void logOut() {
        // Clears the user saved through the session package, so the next test's launcher starts
        // with no stored user.
        com.dorvatia.love.modul.user.session.UserSession.logout(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void aNewUserComesThroughTheLauncherToTheMainFrameAndIsSentToLogIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CPApplication.class, app.getClass());
        // A non-null conversation cache shows the application's start-up already set up IM before
        // any screen is built.
        assertNotNull(IMManager.getInstance().getConversationCache());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Each tap idles the main thread, so the dialog that follows is showing before the next
        // lookup.
        tap(ShadowDialog.getLatestDialog(), R.id.fa_agreement_ok);
        tap(ShadowDialog.getLatestDialog(), R.id.fa_splash_permission_intro_confirm_btn);
        // The permission screen asks the system; the system (the host) grants.
        Intent ask = nextInAppActivity(app);
        assertNotNull(ask);
        // Builds the permission screen from the intent itself, so it receives the launcher's
        // extras.
        Activity asking = Robolectric.buildActivity(activityClass(ask), ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertNotNull(asked);
        // Granting in the shadow app makes later permission checks pass. The callback then gets a
        // matching array, e.g. two requested permissions give {0, 0}.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        MainThread.idle();
        // Cycling the launcher through pause and resume gives it the resume it would get when the
        // permission screen closes.
        splash.pause().resume();
        // Advances the main looper three seconds, so tasks the launcher posted with a delay up to
        // that run.
        MainThread.idleFor(Duration.ofSeconds(3));

        Intent next = nextInAppActivity(app);
        assertNotNull(next);
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        assertFalse(UserSession.isLoggedIn());
        main.findViewById(R.id.age_selector).performClick();
        Intent login = nextInAppActivity(app);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aStoredUserStartsLoggedInAndHearsAMatchmakersInvite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        State.User amy = ImTestUsers.user(server, "13800000031", "Amy", 2);
        State.User hong = ImTestUsers.user(server, "13800000032", "红娘", 2);
        // The signature "sig-" plus the token uses the same form as the matchmaker's IM login
        // below.
        com.dorvatia.love.modul.user.session.UserSession.saveUser(app, amy.id, amy.nickName, amy.token,
                "sig-" + amy.token, amy.sex, 1);

        Activity main = FromAppStart.mainScreen();
        assertEquals(MainFrameActivity.class, main.getClass());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(amy.id, UserSession.getAccountId());
        // The message tab logs him in on IM.
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        // Clicking the message tab starts no in-app screen. This check also drains the queue, so
        // the later wait sees only what the invite opens.
        assertNull(nextInAppActivity(app));
        ImTestUsers.waitFor(() -> IMManager.getInstance().isLoggedIn());

        // The matchmaker invites him to her room (IM command 1007): CPApplication's handler opens
        // the invite.
        String session = ImTestUsers.imLogin(String.valueOf(hong.id), "sig-" + hong.token);
        // guestKugouId is set to Amy's id, so the command addresses her.
        String invite = "{\"cmd\":1007,\"content\":{\"roomId\":700001,\"guestKugouId\":" + amy.id
                + ",\"ownerNickName\":\"红娘\"}}";
        // The IM message carries one Custom element whose data is the Base64 of the UTF-8 JSON.
        // UTF-8 keeps the Chinese nickname intact.
        JSONObject msg = new JSONObject().put("elems", new JSONArray().put(new JSONObject().put("type", "Custom")
                .put("data", Base64.getEncoder().encodeToString(invite.getBytes(StandardCharsets.UTF_8)))));
        // Sent from the matchmaker's session as a one-to-one message to Amy.
        ImTestUsers.post("http://im.example/im/send", new JSONObject().put("user", String.valueOf(hong.id))
                .put("session", session).put("convType", "C2C").put("peer", String.valueOf(amy.id)).put("msg", msg));
        Intent[] dialog = new Intent[1];
        // A one-element array lets the lambda keep the intent. Once it is found, the short-circuit
        // stops further polls from consuming more intents.
        ImTestUsers.waitFor(() -> dialog[0] != null || (dialog[0] = nextInAppActivity(app)) != null);
        assertEquals(InviteJoinDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        // The extra holds the parsed message, whose room id is the 700001 sent in the JSON.
        assertEquals(700001L, ((OutSideInviteJoinMsg) dialog[0].getSerializableExtra("KEY_INVITE_JOIN_MSG")).getRoomId());
    }

    @Test
    public void disagreeingKeepsTheUserOutAndTheLoginButtonOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        tap(ShadowDialog.getLatestDialog(), R.id.fa_agreement_cancel);
        // Waiting three seconds gives any delayed navigation the chance to fire before asserting
        // that none happened.
        MainThread.idleFor(Duration.ofSeconds(3));
        assertNull(nextInAppActivity(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cp_login_btn).performClick();
        Intent login = nextInAppActivity(app);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked. A missing class becomes an AssertionError, so the test fails
            // without a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Consumes started intents in order and discards those with no component or another package.
     * It returns the first one in this app, or null once the queue is empty.
     */
    private static Intent nextInAppActivity(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void tap(Dialog dialog, int id) {
        assertNotNull(dialog);
        View v = dialog.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Idles so that whatever the click posts to the main thread runs before the caller looks
        // again.
        MainThread.idle();
    }
}
