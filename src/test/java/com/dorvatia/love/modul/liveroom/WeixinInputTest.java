/*
 * Drives the live room as the matchmaker, from room setup to the message the man receives. The
 * helpers create both users, open the room, seat the man, log him into IM and enter the room as
 * her. The test then taps the male seat's WeChat button and sends three accounts through the same
 * dialog with send(). Each refusal is read back as a toast. The valid account must finally appear
 * in the man's polled messages.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.seat;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static com.dorvatia.love.modul.liveroom.SongFriendSearchTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.stubserver.State;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The matchmaker (this phone) sends her WeChat account to the man on the male seat: an empty or
 * malformed account is refused on the phone; a good one reaches him as a message.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinInputTest extends WithStandInServer {

    /** Types the account and taps send (past the button's one-second throttle). */
    private static void send(Dialog input, String account) throws Exception {
        ((EditText) input.findViewById(R.id.cp_weixin_account_edit)).setText(account);
        // Advancing 1100 ms rather than exactly 1000 leaves a margin, so each of the three
        // back-to-back sends is accepted. Without it, a later send could be dropped and the toast
        // would still hold the earlier text.
        MainThread.idleFor(Duration.ofMillis(1100));
        input.findViewById(R.id.cp_send_weixin_btn).performClick();
        // Runs the main-thread work queued by the click, so the toast is posted before the caller
        // reads it.
        MainThread.idle();
    }

    @Test
    public void theMatchmakerSendsHerWeixinToTheGuest() throws Exception {
        State.User matchmaker = user("13100000001", "红娘小薇", 2);
        State.User man = user("13100000002", "阿斌", 1);
        long roomId = openRoom(matchmaker);
        seat(matchmaker, man, roomId);
        // The man logs into IM before anything is sent, so this session can poll his inbox at the
        // end.
        String session = ImTestUsers.imLogin(man);

        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        View weixin = room.get().findViewById(R.id.yd_liveroom_actor_male).findViewById(R.id.yd_liveroom_actor_item_weixin);
        // The button shows only once the room has loaded the seated man, so the click waits for
        // it.
        waitFor(weixin::isShown);
        weixin.performClick();
        MainThread.idle();
        // The click's dialog is the latest one shown, and all three sends reuse it.
        Dialog input = ShadowDialog.getLatestDialog();

        send(input, "");
        assertEquals("请输入你的微信号", toast());
        // The space and the exclamation mark fall outside the allowed digits, letters, underscore
        // and hyphen.
        send(input, "hong niang!");
        assertEquals("只能填写数字、字母、下划线和减号哦", toast());
        send(input, "hongniang_01");
        // Only a valid account goes to the server, so its toast arrives asynchronously and is
        // awaited.
        waitFor(() -> "微信号已发送".equals(toast()));
        assertEquals("微信号已发送", toast());

        // The account comes wrapped in a prefixed message, so the check searches the whole polled
        // JSON text.
        JSONArray got = ImTestUsers.poll(String.valueOf(man.id), session);
        assertTrue(got.toString(), got.toString().contains("我的微信号：hongniang_01"));
        // Ends the activity's lifecycle so it does not outlive the test.
        room.pause().stop().destroy();
    }
}
