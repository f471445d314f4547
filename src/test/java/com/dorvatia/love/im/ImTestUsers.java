package com.dorvatia.love.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;
import com.dorvatia.love.stubserver.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper: users of the stand-in server, the app logged in as one of them, and a second IM
 * client (plain HTTP to the IM service) that sends and polls as another user.
 */
public final class ImTestUsers {

    private ImTestUsers() {
    }

    public static State.User user(StubServer server, String phone, String nick, int sex) {
        synchronized (server.state) {
            State.User u = server.state.newUser(phone, nick);
            u.sex = sex;
            server.state.login(u);
            return u;
        }
    }

    /**
     * The app's session as its log-in leaves it, outside any live room; an IM log-in or a room
     * left by an earlier test ends first.
     */
    public static void loginApp(State.User u) {
        IMManager.getInstance().logout(null);
        RoomState.reset();
        UserSession.setAccount(u.id, u.nickName, u.token);
        UserSession.setSessionId("sig-" + u.token);
        UserSession.setSexType(u.sex);
        UserInfo info = new UserInfo(null);
        info.setSex(u.sex);
        UserSession.setCurrentUser(info);
    }

    public static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A form post to the app's server; returns its JSON answer. */
    public static JSONObject form(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** a asks b to be friends and b agrees, as their apps do. */
    public static void befriend(StubServer server, State.User a, State.User b) throws Exception {
        long apply = server.area(com.dorvatia.love.stubserver.MainFrameHandler.class).addApply(a.id, b.id);
        form("http://api.example/sns/friends/apply/deal", "token=" + b.token + "&applyId=" + apply + "&operate=1");
    }

    /** Logs the user in on the IM service as another device; returns the session. */
    /** The IM log-in of a user of the app's server, with the userSig its log-in gave him. */
    public static String imLogin(State.User u) throws Exception {
        return imLogin(String.valueOf(u.id), "sig-" + u.token);
    }

    public static String imLogin(String user, String sig) throws Exception {
        return post("http://im.example/im/login", new JSONObject().put("user", user).put("sig", sig)).getString("session");
    }

    public static JSONObject sendText(String from, String session, String type, String peer, String text) throws Exception {
        JSONObject msg = new JSONObject().put("elems", new JSONArray()
                .put(new JSONObject().put("type", "Text").put("text", text)));
        return post("http://im.example/im/send", new JSONObject().put("user", from).put("session", session)
                .put("convType", type).put("peer", peer).put("msg", msg));
    }

    public static JSONArray poll(String user, String session) throws Exception {
        return post("http://im.example/im/poll", new JSONObject().put("user", user).put("session", session))
                .getJSONArray("msgs");
    }

    /**
     * From the app's start as me (a man: the message tab opens chats for men only): the main
     * frame's message tab lists peer's conversation (peer wrote first), and a tap on it opens the
     * chat, which is returned created and resumed; the main screen is left in main[0].
     */
    public static com.dorvatia.love.modul.chat.c2c.C2CChatActivity chatFromMessageTab(
            StubServer server, State.User me, State.User peer, String peerSession, android.app.Activity[] main) throws Exception {
        String greeting = new JSONObject().put("content", "hello from " + peer.nickName)
                .put("senderId", String.valueOf(peer.id)).put("senderName", peer.nickName).put("bizId", 0).toString();
        sendText(String.valueOf(peer.id), peerSession, "C2C", String.valueOf(me.id), greeting);
        loginApp(me);
        android.app.Activity screen = com.zaltatro.common.FromAppStart.mainScreen();
        if (main != null) main[0] = screen;
        screen.findViewById(com.dorvatia.love.R.id.cp_main_bottom_tab_message).performClick();
        MainThread.idle();
        android.support.v4.app.Fragment tab = find(((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager(),
                com.dorvatia.love.modul.mainframe.ui.message.InnerMessageFragment.class);
        android.support.v7.widget.RecyclerView list = tab.getView().findViewById(com.dorvatia.love.R.id.fa_recyclerview);
        com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter adapter =
                (com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter) list.getAdapter();
        waitFor(() -> adapter.indexOfUser(String.valueOf(peer.id)) >= 0);
        layout(list);
        list.findViewHolderForAdapterPosition(adapter.indexOfUser(String.valueOf(peer.id))).itemView.performClick();
        android.content.Intent chat = shadowOf(screen).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(com.dorvatia.love.modul.chat.c2c.C2CChatActivity.class, chat).setup().get();
    }

    /** The fragment of the given type among fm's fragments and theirs. */
    public static android.support.v4.app.Fragment find(android.support.v4.app.FragmentManager fm, Class<?> type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            android.support.v4.app.Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Lays the list out on a phone-sized screen, so that its rows are bound. */
    public static void layout(android.view.View list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until ok holds (the IM answers come from background threads). */
    public static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 2400 && !ok.getAsBoolean(); i++) {
            Thread.sleep(25);
            // the tasks that are due; a task that posts itself again at once (a fling) moves the
            // clock on a frame at a time until it ends, so it cannot hold the wait forever
            MainThread.idle();
        }
        assertTrue(ok.getAsBoolean());
    }
}
