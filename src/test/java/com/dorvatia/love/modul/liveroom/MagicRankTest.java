package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.user.ui.UserInfoActivity;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A seat's rank badge: it shows on the seat of one who was given gifts in this live (not on an
 * empty seat); tapped, the seat's 爱慕榜 lists the givers, and a giver's row opens their page; a
 * gift while the room is open shows on the seat at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicRankTest extends WithStandInServer {

    @Test
    public void theBadgeOpensTheRankOfTheSeat() throws Exception {
        State.User matchmaker = user("13200000041", "红娘小梅", 2);
        State.User leo = user("13200000042", "小乐", 1);
        leo.coin = 500;
        long roomId = openRoom(matchmaker);
        post("/cupid/gift/sendGift", "token=" + leo.token + "&giftId=3&num=3&toKgId=" + matchmaker.id + "&roomId=" + roomId);
        ActivityController<LiveRoomActivity> room = enterAs(leo, roomId);
        View seat = room.get().findViewById(R.id.yd_liveroom_actor_match_maker);
        View empty = room.get().findViewById(R.id.yd_liveroom_actor_male);
        waitFor(() -> ((TextView) seat.findViewById(R.id.yd_liveroom_actor_item_nickname)).getText().toString().contains("红娘小梅"));
        waitFor(() -> seat.findViewById(R.id.cp_actor_item_magic_one).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, seat.findViewById(R.id.cp_actor_item_magic_one).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.cp_actor_item_magic_one).getVisibility());

        seat.findViewById(R.id.cp_actor_item_magic_rank).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_magic_rank_item_nickname) != null);
        Dialog rank = ShadowDialog.getLatestDialog();
        assertEquals("小乐", ((TextView) rank.findViewById(R.id.cp_magic_rank_item_nickname)).getText().toString());
        assertEquals("15爱慕值", ((TextView) rank.findViewById(R.id.cp_magic_rank_item_value)).getText().toString());
        rank.findViewById(R.id.cp_magic_rank_item_layout).performClick();
        Intent page = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(leo.id, page.getLongExtra("KEY_KUGOU_ID", 0));

        // A stored gift while he watches: the room hears her rank changed and her seat shows the second giver.
        post("/cupid/gift/sendStorageGift", "token=" + user("13200000043", "菲菲", 2).token + "&giftId=1&num=1&toKgId=" + matchmaker.id + "&roomId=" + roomId);
        waitFor(() -> seat.findViewById(R.id.cp_actor_item_magic_two).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, seat.findViewById(R.id.cp_actor_item_magic_two).getVisibility());
        room.pause().stop().destroy();
    }
}
