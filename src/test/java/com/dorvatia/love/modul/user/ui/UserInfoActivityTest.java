/*
 * Opens UserInfoActivity in two ways: directly for a server user, and from the main screen for a
 * logged-in viewer. It checks what the page shows and what its buttons and menu send to the
 * server. Each check that depends on a server answer first polls with await and then asserts.
 * Reporting is declined at its confirmation, and blacklisting is confirmed through a second dialog
 * before the menu is read again.
 */
package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.me.ui.BlackListTest;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Another user's profile: the screen shows the user the server knows under the id it was opened
 * with, her name on screen; opened without an id it closes. From the app's start, a stranger is
 * greeted (the server records it) and the chat opens; the menu reports her and blacklists her.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends WithStandInServer {

    /**
     * Polls done up to 2400 times, calling MainThread.idle() and sleeping 25 ms each round, which
     * is about 60 seconds, then idles once more. It returns without failing when time runs out,
     * leaving the next assertion to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(25);
        }
        MainThread.idle();
    }

    @Test
    public void showsTheUserFromTheServer() throws Exception {
        State.User mia = server.state.newUser("13500135000", "Mia");
        mia.sex = 2;
        mia.extra.put("age", 26);

        // Built with no intent extras, the page has no user id and must already be finishing right
        // after setup.
        UserInfoActivity none = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(none.isFinishing());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("KEY_KUGOU_ID", mia.id);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        TextView nickname = screen.findViewById(R.id.user_info_nickname);
        await(() -> "Mia".contentEquals(nickname.getText()));
        assertEquals("Mia", nickname.getText().toString());
        // The age comes from the extra map entry "age" set to 26 and must show as the text 26.
        assertEquals("26", ((TextView) screen.findViewById(R.id.user_info_age)).getText().toString());
        // the profile lies in the window, not below it
        assertTrue(nickname.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void greetsAStrangerThenReportsAndBlacksHer() throws Exception {
        State.User leo = ImTestUsers.user(server, "13800000081", "Leo", 1);
        State.User cici = ImTestUsers.user(server, "13800000082", "Cici", 2);
        // Leo is logged in before the main screen is built, so the page opens as Leo's view of
        // Cici.
        ImTestUsers.loginApp(leo);
        Application app = RuntimeEnvironment.getApplication();
        Activity main = FromAppStart.mainScreen();
        ActivityNavigator.openUserInfo(main, cici.id);
        // openUserInfo only records a start on the application, and FromAppStart.open builds the
        // page from that intent.
        Activity page = FromAppStart.open(shadowOf(app).getNextStartedActivity());

        TextView bottom = page.findViewById(R.id.user_info_group_bottom_tv);
        await(() -> "打个招呼吧".contentEquals(bottom.getText()));
        assertEquals("打个招呼吧", bottom.getText().toString());
        page.findViewById(R.id.user_info_group_bottom_cl).performClick();
        await(() -> "去聊天".contentEquals(bottom.getText()));
        // The bottom button's text changes from "打个招呼吧" to "去聊天" after the tap, and only then are
        // the server's like from Leo to Cici and the chat intent checked.
        assertTrue(server.area(MainFrameHandler.class).likes(leo.id, cici.id));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(C2CChatActivity.class.getName(), chat.getComponent().getClassName());

        page.findViewById(R.id.user_info_more).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        BlackListTest.find(menu, "举报").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("举报 Cici？", shadowOf(confirm).getMessage().toString());
        // The report is checked only as far as its confirmation message, then dismissed.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        page.findViewById(R.id.user_info_more).performClick();
        BlackListTest.find(shadowOf(app).getLatestPopupWindow().getContentView(), page.getString(R.string.im_black)).performClick();
        // Picking the blacklist item alone must not reach the server; only the button in the
        // dialog that follows does.
        assertFalse(server.area(MainFrameHandler.class).isBlacked(leo.id, cici.id));
        View sure = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        BlackListTest.find(sure, page.getString(R.string.im_black)).performClick();
        // the menu offers to undo it once the server has it
        page.findViewById(R.id.user_info_more).performClick();
        View again = shadowOf(app).getLatestPopupWindow().getContentView();
        // The menu is reopened at once, but the undo item may appear only after the server
        // answers, so the test polls for it.
        await(() -> BlackListTest.find(again, page.getString(R.string.im_cancle_black)) != null);
        assertTrue(server.area(MainFrameHandler.class).isBlacked(leo.id, cici.id));
        assertNotNull(BlackListTest.find(again, page.getString(R.string.im_cancle_black)));
    }
}
