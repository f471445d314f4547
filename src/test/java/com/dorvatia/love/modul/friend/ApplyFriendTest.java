package com.dorvatia.love.modul.friend;

import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Friend applies: the applies I received come from the server; agreeing to one makes us friends on
 * the server and opens the chat with that user, the other apply still waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyFriendTest extends WithStandInServer {

    @Test
    public void agreeingToAnApplyMakesFriendsAndOpensTheChat() throws Exception {
        MainFrameHandler area = server.area(MainFrameHandler.class);
        State.User me;
        State.User rui;
        State.User yan;
        synchronized (server.state) {
            me = server.state.newUser("13800000031", "Me");
            rui = server.state.newUser("13800000032", "Rui");
            yan = server.state.newUser("13800000033", "Yan");
            String token = server.state.login(me);
            UserSession.setAccount(me.id, me.nickName, token);
            UserSession.setSessionId(token);
        }
        area.addApply(rui.id, me.id);
        area.addApply(yan.id, me.id);

        ApplyFriendActivity screen = Robolectric.buildActivity(ApplyFriendActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        waitFor(() -> find(root, "Rui") != null && find(root, "Yan") != null);
        assertNotNull(find(root, "Rui"));

        View row = find(root, "Rui");
        while (row.findViewById(R.id.cp_apply_friend_item_status) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cp_apply_friend_item_status).performClick();
        waitFor(() -> area.areFriends(me.id, rui.id));

        assertTrue(area.areFriends(me.id, rui.id));
        assertTrue(area.areFriends(rui.id, me.id));
        assertFalse(area.areFriends(me.id, yan.id));
        final Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("the chat opens", chat[0]);
        assertEquals(String.valueOf(rui.id), chat[0].getStringExtra("user_id"));
    }
}
