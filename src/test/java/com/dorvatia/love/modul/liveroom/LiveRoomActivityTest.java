package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.event.DialogDismissEvent;
import com.dorvatia.love.modul.mainframe.banner.BannerGallery;
import com.dorvatia.love.stubserver.ChatHandler;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Entering a live room as audience: the seats show who sits on them, 加好友 on a stranger's seat
 * but not on a friend's. 添加好友 on the matchmaker's card sends her a friend apply, which her 好友
 * list's apply row counts once however often it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest extends WithStandInServer {

    /** A call of another user's phone to the stand-in server. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user enters the room and the matchmaker seats him (on their phones). */
    static void seat(State.User matchmaker, State.User u, long roomId) throws Exception {
        post("/cupid/room/getRoomInfo", "token=" + u.token + "&std_rid=" + roomId);
        post("/cupid/room/applyIn", "token=" + u.token + "&std_rid=" + roomId);
        JsonObject list = JsonParser.parseString(post("/cupid/room/queryRoomApplyList", "token=" + matchmaker.token
                + "&std_rid=" + roomId + "&userGender=" + u.sex)).getAsJsonObject().getAsJsonObject("data");
        long applyId = list.getAsJsonArray("applyList").get(0).getAsJsonObject().get("applyId").getAsLong();
        post("/cupid/room/verifyApply", "token=" + matchmaker.token + "&applyId=" + applyId + "&verifyType=1");
    }

    /** The code of a stand-in server's answer. */
    static int code(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt();
    }

    static long openRoom(State.User matchmaker) throws Exception {
        String room = post("/cupid/room/applyIn", "token=" + matchmaker.token + "&roomName=room");
        return JsonParser.parseString(room).getAsJsonObject().getAsJsonObject("data").get("roomId").getAsLong();
    }

    /** Runs the main thread, and lets the stand-in answer, until done or a minute have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            MainThread.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static State.User user(String phone, String name, int sex) {
        return ImTestUsers.user(server, phone, name, sex);
    }

    /**
     * The home's banners scroll on their own; under Robolectric the clock stands still while a
     * Gallery scrolls, so they stop here (as they do when the home's window goes).
     */
    static void stopBanners(View v) {
        if (v instanceof BannerGallery) {
            ((BannerGallery) v).stopAutoScroll();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stopBanners(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The texts of the shown text views under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The app starts logged in as the viewer; its main screen opens the push socket. */
    static void mainScreenWithPushAs(State.User viewer) throws Exception {
        ImTestUsers.loginApp(viewer);
        FromAppStart.mainScreen();
        ChatHandler.Push push = server.area(ChatHandler.class).push;
        waitFor(() -> push.clients.containsValue(viewer.id));
    }

    /** The app starts logged in as the viewer; from its home screen it opens the room. */
    static ActivityController<LiveRoomActivity> enterAs(State.User viewer, long roomId) throws Exception {
        onMainFrame(viewer);
        Application app = RuntimeEnvironment.getApplication();
        ActivityNavigator.openLiveRoom(app, roomId, 3, 0L);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
    }

    /** The viewer logged in, on the main frame, his push socket open. */
    static void onMainFrame(State.User viewer) throws Exception {
        ImTestUsers.loginApp(viewer);
        stopBanners(FromAppStart.mainScreen().getWindow().getDecorView());
        // As the app's log-in does: the push socket (already open for an earlier test's user) now serves him.
        FAPushAgent.get().login(viewer.id, viewer.token);
        // The home screen opens the push socket (a live room takes its commands from it) and loads
        // the app's config (it names the room socket's address).
        ChatHandler.Push push = server.area(ChatHandler.class).push;
        waitFor(() -> push.clients.containsValue(viewer.id) && !ApiEndpoints.SPARE_TEXT_C.isEmpty());
    }

    static int menViewers(long roomId) throws Exception {
        String counts = post("/cupid/room/getApplyAndViewerCount", "std_rid=" + roomId);
        return JsonParser.parseString(counts).getAsJsonObject().getAsJsonObject("data").get("menViewerCount").getAsInt();
    }

    @Test
    public void anAudienceSeesTheMatchmakerOnHerSeatAndLeavesAfterConfirming() throws Exception {
        State.User matchmaker = user("13800000001", "红娘小美", 2);
        State.User viewer = user("13800000002", "小明", 1);
        long roomId = openRoom(matchmaker);

        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_match_maker);
        TextView name = seat.findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> name.getText().toString().contains("红娘小美"));

        assertTrue(name.getText().toString(), name.getText().toString().contains("红娘小美"));
        // Her seat spans the room, so her name takes room on screen.
        assertTrue(name.isShown() && name.getWidth() > 0);
        assertEquals(matchmaker.id, RoomState.getAnchorUid());
        assertEquals(0, RoomState.resolveRole());
        assertEquals(1, menViewers(roomId));

        // Back asks first; leaving tells the server, which no longer counts the viewer.
        room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainThread.idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(room.get().isFinishing());
        exit.findViewById(android.R.id.button1).performClick();
        assertTrue(room.get().isFinishing());
        waitFor(() -> {
            try {
                return menViewers(roomId) == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, menViewers(roomId));
        room.pause().stop().destroy();
    }

    @Test
    public void anAudienceAsksTheMatchmakerToBeFriendsFromHerCard() throws Exception {
        State.User matchmaker = user("13800000004", "红娘小雅", 2);
        State.User viewer = user("13800000005", "阿杰", 1);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, openRoom(matchmaker));
        for (int tap = 0; tap < 2; tap++) {  // a second ask adds no second apply
            room.get().handleMessage(android.os.Message.obtain(null, 1000036, matchmaker.id));
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_add_friend) != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_add_friend).isShown());
            Dialog card = ShadowDialog.getLatestDialog();
            card.findViewById(R.id.cp_user_card_add_friend).performClick();
            waitFor(() -> !card.isShowing());
        }
        String count = post("/sns/friends/apply/count", "token=" + matchmaker.token);
        assertEquals("1", JsonParser.parseString(count).getAsJsonObject().get("data").getAsString());
        room.pause().stop().destroy();
    }

    /** The dismiss events of the room's dialogs, as a subscriber on the app's event bus gets them. */
    public static class Dismissals {
        final List<Dialog> got = new ArrayList<>();

        public void onEvent(DialogDismissEvent e) {
            got.add(e.dialog);
        }
    }

    @Test
    public void aCardTellsItsDismissOnlyWhenDismissed() throws Exception {
        State.User matchmaker = user("13800000010", "红娘小雅", 2);
        ActivityController<LiveRoomActivity> room = enterAs(user("13800000011", "阿杰", 1), openRoom(matchmaker));
        Dismissals dismissals = new Dismissals();
        EventBus.getDefault().register(dismissals);
        room.get().handleMessage(android.os.Message.obtain(null, 1000036, matchmaker.id));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_add_friend) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        MainThread.idle();
        assertTrue(dismissals.got.isEmpty());
        card.dismiss();
        MainThread.idle();
        EventBus.getDefault().unregister(dismissals);
        assertEquals(java.util.Collections.singletonList(card), dismissals.got);
        room.pause().stop().destroy();
    }

    @Test
    public void aFriendsSeatOffersNoAddFriendAStrangersDoes() throws Exception {
        State.User matchmaker = user("13800000006", "红娘小红", 2);
        State.User man = user("13800000007", "阿伟", 1);
        State.User woman = user("13800000008", "小静", 2);
        State.User viewer = user("13800000009", "小刚", 1);
        long roomId = openRoom(matchmaker);
        seat(matchmaker, man, roomId);
        seat(matchmaker, woman, roomId);
        server.area(MainFrameHandler.class).addFriends(viewer.id, woman.id);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        View her = room.get().findViewById(R.id.yd_liveroom_actor_female);
        View hers = her.findViewById(R.id.yd_liveroom_actor_item_follow);
        View his = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_follow);
        TextView name = her.findViewById(R.id.yd_liveroom_actor_item_nickname);
        waitFor(() -> name.getText().toString().contains("小静") && his.isShown() && !hers.isShown());
        assertTrue(his.isShown() && !hers.isShown());
        room.pause().stop().destroy();
    }

    @Test
    public void aRoomOfIdZeroClosesAtOnce() throws Exception {
        State.User viewer = user("13800000003", "小刚", 1);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, 0L);
        assertTrue(room.get().isFinishing());
    }
}
