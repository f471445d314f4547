package com.dorvatia.love.modul.friend;

import static com.dorvatia.love.im.ImTestUsers.form;
import static com.dorvatia.love.modul.me.ui.BlackListTest.find;
import static com.dorvatia.love.modul.me.ui.BlackListTest.logIn;
import static com.dorvatia.love.modul.me.ui.BlackListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.friend.fragment.ReceivedApplyFragment;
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
 * the server and opens the chat with that user, my apply to that user no longer waits, the other
 * apply still waits. My look at my own applies leaves them unread for the one asked.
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
        area.addApply(me.id, rui.id);  // I asked Rui too, the other way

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

        // Rui's 新的朋友: my apply to her is agreed too, no 同意 waits there
        logIn(server.state, rui);
        ApplyFriendActivity hers = Robolectric.buildActivity(ApplyFriendActivity.class).setup().get();
        View received = null;
        for (Fragment f : hers.getSupportFragmentManager().getFragments()) {
            received = f instanceof ReceivedApplyFragment ? f.getView() : received;
        }
        View list = received;
        waitFor(() -> find(list, "Me") != null);
        View mine = find(list, "Me");
        while (mine.findViewById(R.id.cp_apply_friend_item_status) == null) {
            mine = (View) mine.getParent();
        }
        assertEquals("已添加", ((TextView) mine.findViewById(R.id.cp_apply_friend_item_status)).getText().toString());
    }

    @Test
    public void myLookAtMyAppliesLeavesThemUnreadForTheOneAsked() throws Exception {
        State.User lin;
        synchronized (server.state) {
            State.User me = server.state.newUser("13800000034", "Me");
            lin = server.state.newUser("13800000035", "Lin");
            logIn(server.state, me);
            server.area(MainFrameHandler.class).addApply(me.id, lin.id);
        }
        View root = Robolectric.buildActivity(ApplyFriendActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> find(root, "Lin") != null);  // 我的申请 lists it, and the screen sends it as read
        String count = "http://api.example/sns/friends/apply/count";
        long settled = System.currentTimeMillis() + 4000;  // a while for that read to reach the server
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("1", form(count, "std_kid=" + lin.id).getString("data"));  // Lin's count does not drop
    }
}
