/*
 * Drives real-name authentication through the activity and through the provider against the test
 * server, whose per-user extra map records what reached it. The first test types a name and an ID
 * number too short to pass, expects the refusal toast and no stored name, then sends an
 * 18-character number, waits for the server to record it, and follows the started result screen
 * until it shows the failure status. The second test routes the certification endpoint to a
 * success answer and calls RealNameAuthProvider directly, waiting for its callback.
 */
package com.dorvatia.love.modul.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.auth.provider.RealNameAuthProvider;
import com.dorvatia.love.modul.auth.ui.AuthMiddleStateActivity;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.common.widget.FXInputEditText;
import com.dorvatia.love.stubserver.Json;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Real-name authentication: a bad ID number is refused on the screen; a valid name and number are
 * sent to the server, which opens the certification, and the face check's result screen shows how
 * it ended.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthActivityTest extends WithStandInServer {

    /**
     * Alternates draining the main looper with 25 ms sleeps, at most 2400 rounds (about a minute),
     * so replies from background requests can post back; unlike waitFor it asserts nothing,
     * leaving each test to check afterwards, and it idles once more after the condition holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(25);
        }
        MainThread.idle();
    }

    /**
     * The app's toasts use a custom view, so the message is read from its fa_toast_message text.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message)).getText().toString();
    }

    @Test
    public void badIdIsRefusedAndAValidOneIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FromAppStart.mainScreen(); // its launcher readies the face check's SDK
        State.User user = LoginScreens.loggedInByCode(server, "13600136000");

        RealNameAuthActivity screen = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        ((FXInputEditText) screen.findViewById(R.id.cp_auth_edt_realname)).getEditText().setText("张三丰");
        ((FXInputEditText) screen.findViewById(R.id.cp_auth_edt_id)).getEditText().setText("1101051949");
        screen.findViewById(R.id.cp_btn_confirm).performClick();
        assertEquals(screen.getString(R.string.fx_auth_enter_real_id), lastToast());
        // Two seconds of looper time give any request the first click might have started a chance
        // to finish before the check that no name was stored.
        MainThread.idleFor(Duration.ofSeconds(2));
        assertNull(user.extra.get("realName"));

        ((FXInputEditText) screen.findViewById(R.id.cp_auth_edt_id)).getEditText().setText("11010519491231002X");
        screen.findViewById(R.id.cp_btn_confirm).performClick();
        // Waits for certifyCount in the user's server-side extras; the name and number stored with
        // it are checked after.
        await(() -> user.extra.containsKey("certifyCount"));
        assertEquals("张三丰", user.extra.get("realName"));
        assertEquals("11010519491231002X", user.extra.get("idCard"));
        assertTrue(user.extra.containsKey("certifyCount"));

        // The certification opens the result screen, which runs the face check: the stand-in's
        // check fails, and the screen stays with the failure and its return button.
        Intent[] next = new Intent[1];
        // The result screen is started only after the server answers, so the next started activity
        // is polled rather than read once.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AuthMiddleStateActivity.class.getName(), next[0].getComponent().getClassName());
        // Camera permission is granted before the result screen is set up, since its face check
        // starts there.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AuthMiddleStateActivity result = Robolectric.buildActivity(AuthMiddleStateActivity.class, next[0]).setup().get();
        TextView status = result.findViewById(R.id.fx_auth_result_status_text);
        await(() -> "认证失败".contentEquals(status.getText()));
        assertEquals("认证失败", status.getText().toString());
        assertFalse(result.isFinishing());
        assertEquals(View.VISIBLE, result.findViewById(R.id.fx_return_btn).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void verifiedNameIsReportedAsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FromAppStart.mainScreen();
        LoginScreens.loggedInByCode(server, "13600136001");
        // the certification service confirms the name and number in its usual envelope
        server.on("service.example/platform/certificationService/userCertification", req -> Json.ok(true));
        // Holds the callback's outcome; it stays null until onSuccess or onFailure runs.
        String[] result = {null};
        new RealNameAuthProvider(app).verifyRealName("张三丰", "11010519491231002X", new RealNameAuthProvider.RealNameCallback() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailure(int code, String message) {
                result[0] = "error " + code;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }
}
