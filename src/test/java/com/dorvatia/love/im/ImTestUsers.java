package com.dorvatia.love.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /** Logs the user in on the IM service as another device; returns the session. */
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

    /** Runs the main looper until ok holds (the IM answers come from background threads). */
    public static void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }
}
