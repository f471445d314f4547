/*
 * Logs Amy into the app and into IM, then acts as Bob through the test server: he sends her two
 * texts, invites her to a group and logs her in on another device. After each step the test waits
 * for the app's response: a conversation with two unread, the invite dialog started, then the
 * logout dialog with IM logged out. Two shorter tests give MessageManager a group notice before
 * any listener is set, and check that a live-room text sent with no open conversation reports its
 * send status. IM is logged out after every test.
 */
package com.dorvatia.love.im;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.im.bean.IMConversation;
import com.dorvatia.love.im.bean.IMMessage;
import com.dorvatia.love.im.callback.ProgressListener;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.websocket.callback.LiveRoomReceiveListenter;
import com.dorvatia.love.modul.me.InviteAddGroupDialogActivity;
import com.dorvatia.love.modul.user.ui.LogoutDialogActivity;
import com.dorvatia.love.stubserver.State;
import com.tencent.imsdk.TIMGroupSystemElem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM job from the app's start (CPApplication ran IMManager.init and registered its handlers):
 * log-in, the unread count of a conversation, a group invitation command (4001) reaching its
 * handler, and a log-in elsewhere leading to the logout dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class IMManagerTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void logsInCountsUnreadHandsOnCommandsAndIsKicked() throws Exception {
        State.User amy = user(server, "13800000011", "Amy", 2);
        State.User bob = user(server, "13800000012", "Bob", 1);
        loginApp(amy);
        // Starts empty, so waitFor can tell when either callback has fired: it becomes "ok" on
        // success or "error <code>" on failure.
        final AtomicReference<String> result = new AtomicReference<>("");
        TypedListener<Void> listener = new TypedListener<Void>() {
            @Override
            public void onContent(Void v) {
                result.set("ok");
            }

            @Override
            public void onError(int code, String msg) {
                result.set("error " + code);
            }
        };
        IMManager.getInstance().login(listener);
        waitFor(() -> !result.get().isEmpty());
        assertEquals("ok", result.get());
        // a second log-in while logged in is refused
        IMManager.getInstance().login(listener);
        // The refusal is checked without any wait, so onError must be called before login returns.
        assertEquals("error -1", result.get());

        // Bob's session comes from the server directly, since the app itself is logged in as Amy.
        String bobSession = imLogin(bob);
        sendText(String.valueOf(bob.id), bobSession, "C2C", String.valueOf(amy.id), "hi");
        sendText(String.valueOf(bob.id), bobSession, "C2C", String.valueOf(amy.id), "are you there?");
        final AtomicReference<List<IMConversation>> conversations = new AtomicReference<>();
        // Reloads the conversation list on each poll, blocking for its first emission, until the
        // first conversation shows both texts as unread.
        waitFor(() -> {
            conversations.set(IMManager.getInstance().loadAllConversations().toBlocking().first());
            return !conversations.get().isEmpty() && conversations.get().get(0).getUnreadCount() == 2;
        });
        assertEquals(String.valueOf(bob.id), conversations.get().get(0).getId());

        // Bob invites Amy into his group: command 4001 reaches CPApplication's handler
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/sns/group/invite").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("token=" + bob.token + "&masterId=" + bob.id + "&inviteKugouId=" + amy.id).getBytes());
        assertEquals(200, c.getResponseCode());
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity takes each started intent off the queue, so other activities
        // started meanwhile are dropped rather than matched.
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(InviteAddGroupDialogActivity.class.getName())) {
                started.set(i);
            }
            return started.get() != null;
        });
        // The invite message reaches the dialog as a serializable extra under
        // KEY_INVITE_ADD_GROUP_MSG.
        assertNotNull(started.get().getSerializableExtra("KEY_INVITE_ADD_GROUP_MSG"));

        // Amy logs in on another device: this one is kicked and shows the logout dialog
        imLogin(amy);
        // Cleared so that the next wait matches only the logout dialog and not the invite already
        // stored.
        started.set(null);
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(LogoutDialogActivity.class.getName())) {
                started.set(i);
            }
            return started.get() != null;
        });
        // Being kicked also leaves IMManager logged out.
        assertEquals(false, IMManager.getInstance().isLoggedIn());
    }

    /**
     * Passes as long as onGroupSystemMessage does not throw when given an empty notice with no
     * listener set.
     */
    @Test
    public void groupNoticeBeforeAnyListenerIsHandled() {
        // a quit notice arrives before the conversation list has set its listener
        new MessageManager().onGroupSystemMessage(new TIMGroupSystemElem());
    }

    @Test
    public void liveRoomTextWithoutConversationReportsItsStatus() {
        // in a live room with no chat open, the text goes through the room's channel, which answers "sent"
        LiveRoomReceiveListenter appListener = PushManager.getInstance().getReceiveListener();
        IMMessageManager center = new IMMessageManager();
        PushManager.getInstance().setReceiveListener(appListener);
        // sendToLiveRoom is overridden to report status 2 at once, so the test sees only what
        // sendTextMessage passes on to its callback.
        center.setConversationSource(new MessageManager() {
            @Override
            public void sendToLiveRoom(IMMessage message, ProgressListener progressListener) {
                progressListener.onProgress(message, 2, 0);
            }
        });
        // -1 shows that no status arrived; the callback stores the status it is given.
        final int[] status = {-1};
        // Live status 1 sends the text through the live room, and the finally block restores 0 so
        // later tests do not start in a room.
        RoomState.setLiveStatus(1);
        try {
            center.sendTextMessage("Amy", "", 2, "hi", (m, s, e) -> status[0] = s);
        } finally {
            RoomState.setLiveStatus(0);
        }
        // Status 2 from the overridden send must reach the caller's callback unchanged.
        assertEquals(2, status[0]);
    }
}
