package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * A gift that another user sends in the room reaches this viewer (command 1001, through the push
 * socket that a live room takes its commands from) and his gift render shows it: who sent it and
 * how many.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftMessageTest extends WithStandInServer {

    @Test
    public void aGiftOfAnotherUserShowsInTheRoom() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000041", "红娘小梅", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000042", "小周", 1);
        State.User other = LiveRoomActivityTest.user("13800000043", "小吴", 1);
        other.coin = 100;
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        LiveRoomActivityTest.mainScreenWithPushAs(viewer);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);
        View root = room.get().getWindow().getDecorView();
        assertTrue(texts(root).toString(), !texts(root).contains("小吴"));

        // the other user's phone sends 爱心 (52) to the matchmaker
        String answer = LiveRoomActivityTest.post("/cupid/gift/sendGift", "std_kid=" + other.id
                + "&giftId=3&num=1&toKgId=" + matchmaker.id + "&roomId=" + roomId);
        assertEquals(answer, 48, other.coin);

        LiveRoomActivityTest.waitFor(() -> texts(root).contains("小吴"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("小吴") && shown.contains("×1"));
    }
}
