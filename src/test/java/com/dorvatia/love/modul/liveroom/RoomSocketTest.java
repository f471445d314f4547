package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.texts;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.websocket.LiveRoomSocketImpl;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

/**
 * The room's channels: the room socket, which the room connects on entering and which the same
 * account entering the same room on another phone closes here with the login-conflict notice,
 * whose dialog closes the room; and the room's commands, such as being put out of the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketTest extends WithStandInServer {

    /** Another phone of the user opens the room socket of a room. */
    private static WebSocketClient otherPhone(State.User u, long roomId) throws Exception {
        String address = ApiEndpoints.SPARE_TEXT_C.split(";")[0];
        WebSocketClient c = new WebSocketClient(new URI("ws://" + address + "/websocket?std_rid=" + roomId + "&std_kid=" + u.id)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        assertTrue(c.connectBlocking());
        return c;
    }

    @Test
    public void aLoginOfTheSameAccountInTheRoomElsewhereClosesTheRoom() throws Exception {
        State.User matchmaker = user("13500000001", "红娘小芳", 2);
        State.User viewer = user("13500000002", "小林", 1);
        long roomId = openRoom(matchmaker);
        long otherRoom = openRoom(user("13500000003", "红娘小云", 2));

        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        waitFor(() -> LiveRoomSocketImpl.getInstance().isWebSocketOpen());
        assertTrue(LiveRoomSocketImpl.getInstance().isWebSocketOpen());

        // The same account in another room: no conflict here.
        Dialog before = ShadowDialog.getLatestDialog();
        WebSocketClient elsewhere = otherPhone(viewer, otherRoom);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(LiveRoomSocketImpl.getInstance().isWebSocketOpen());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // The same account in this room: the socket here is closed and the room asks.
        WebSocketClient here = otherPhone(viewer, roomId);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertTrue(conflict != before && conflict.isShowing());
        assertFalse(LiveRoomSocketImpl.getInstance().isWebSocketOpen());
        TextView message = conflict.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("其他地方登陆"));
        assertFalse(room.get().isFinishing());

        // Not switching back closes the room.
        conflict.findViewById(android.R.id.button3).performClick();
        assertTrue(room.get().isFinishing());
        elsewhere.closeBlocking();
        here.closeBlocking();
        room.pause().stop().destroy();
    }

    @Test
    public void aViewerPutOutOfTheRoomIsToldAndLeaves() throws Exception {
        State.User matchmaker = user("13500000011", "红娘小兰", 2);
        State.User viewer = user("13500000012", "小宇", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        waitFor(() -> RoomState.getAnchorActor() != null);
        Dialog before = ShadowDialog.getLatestDialog();

        // Only the matchmaker may put him out: his own try is refused and nothing reaches the room.
        assertEquals(100003, JsonParser.parseString(LiveRoomActivityTest.post("/cupid/room/kickOut",
                "token=" + viewer.token + "&std_rid=" + roomId + "&kugouId=" + viewer.id)).getAsJsonObject().get("code").getAsInt());
        LiveRoomActivityTest.post("/cupid/room/kickOut", "token=" + matchmaker.token + "&std_rid=" + roomId + "&kugouId=" + viewer.id);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told != before && told.isShowing());
        assertTrue(texts(told.getWindow().getDecorView()).toString(), texts(told.getWindow().getDecorView()).contains("你已被踢出房间"));
        told.findViewById(android.R.id.button1).performClick();
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
    }
}
