package com.dorvatia.love.modul.mainframe.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.mainframe.holder.NewUserCheckEvent;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.TaskHandler;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import de.greenrobot.event.EventBus;

/**
 * A user the app's sign-up made (a new number's code login) who has not claimed the new-user gift
 * sees its dialog on the main frame; 去领取 claims it on the server and opens 新手礼包; the next
 * check shows it no more. An account the stand-in held before sees none.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserGiftTest extends WithStandInServer {

    private static Dialog giftDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.cp_get_now) != null ? d : null;
    }

    private static <T> T await(Supplier<T> what) throws InterruptedException {
        return await(what, 3000);
    }

    private static <T> T await(Supplier<T> what, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && what.get() == null; i++) {
            MainThread.idle();
            Thread.sleep(20);
        }
        return what.get();
    }

    @Test
    public void aNewUserClaimsTheGiftOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FromAppStart.mainScreen();
        // an account the stand-in held before (seeded, not signed up in the app) is no new user
        ImTestUsers.loginApp(ImTestUsers.user(server, "13800000092", "Bob", 1));
        EventBus.getDefault().post(new NewUserCheckEvent());
        assertNull(await(NewUserGiftTest::giftDialog, 200));
        State.User amy = LoginScreens.loggedInByCode(server, "13800000091");
        // the main frame's dialog chain asks (as after the login, or the activity popup's close)
        EventBus.getDefault().post(new NewUserCheckEvent());
        Dialog gift = await(NewUserGiftTest::giftDialog);
        assertNotNull(gift);
        gift.findViewById(R.id.cp_get_now).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新手礼包", page.getStringExtra("KEY_SET_DEFAULT_TITLE"));
        TaskHandler tasks = server.area(TaskHandler.class);
        assertTrue(await(() -> tasks.giftClaimed.contains(amy.id) ? true : null));

        EventBus.getDefault().post(new NewUserCheckEvent());
        Thread.sleep(500);
        MainThread.idle();
        assertFalse(gift.isShowing());
    }
}
