/*
 * Builds server state through ImTestUsers.form calls, then opens UserInfoActivity with a male
 * viewer logged in, looking at a woman's page. For groups, Bea joins Max's group and then goes
 * through a room, a gift and leaving the room before Leo views her page. For the flower, Tom opens
 * Ann's page, taps the kettle and waits for the guardian dialog. Each wait only polls, and the
 * assertions after it do the failing.
 */
package com.dorvatia.love.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * A woman's page as a man sees it: the groups she is in (one he is not in offers 加入), and her
 * flower with the kettle; watering it makes him its guardian, as the server counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageGroupsAndFlowerTest extends WithStandInServer {

    /**
     * Polls up to 3000 times with 20 ms sleeps, about 60 seconds. Unlike the await in
     * UserInfoActivityTest, it calls MainThread.idle() only inside the loop and not once more
     * after it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            MainThread.idle();
            Thread.sleep(20);
        }
    }

    private static UserInfoActivity pageOf(State.User viewer, State.User user) {
        // The viewer is logged in before the page is built, so the page is seen as that viewer's.
        ImTestUsers.loginApp(viewer);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("KEY_KUGOU_ID", user.id);
        return Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
    }

    @Test
    public void herPageShowsTheGroupsSheIsIn() throws Exception {
        State.User max = ImTestUsers.user(server, "13800000071", "Max", 1);
        State.User bea = ImTestUsers.user(server, "13800000072", "Bea", 2);
        State.User leo = ImTestUsers.user(server, "13800000073", "Leo", 1);
        // Bea joins the group whose master is Max. Leo never joins it, which is why the group row
        // must offer 加入.
        ImTestUsers.form("http://api.example/sns/group/join", "token=" + bea.token + "&masterId=" + max.id);
        long roomId = ImTestUsers.form("http://api.example/cupid/room/applyIn", "token=" + max.token + "&roomName=room")
                .getJSONObject("data").getLong("roomId");
        ImTestUsers.form("http://api.example/cupid/room/getRoomInfo", "token=" + bea.token + "&std_rid=" + roomId);
        // Bea's coin is set to 500 just before gift 3 is sent from her token to Max in that room.
        bea.coin = 500;
        ImTestUsers.form("http://api.example/cupid/gift/sendGift",
                "token=" + bea.token + "&giftId=3&num=1&toKgId=" + max.id + "&roomId=" + roomId);
        ImTestUsers.form("http://api.example/cupid/room/leaveRoom", "token=" + bea.token + "&std_rid=" + roomId);

        UserInfoActivity page = pageOf(leo, bea);
        // The wait checks that the group name view exists, not its text, so it ends as soon as the
        // row is present.
        await(() -> page.findViewById(R.id.cp_other_user_group_name) != null);
        // The count must be 1, matching the single group join above.
        assertEquals("1", ((TextView) page.findViewById(R.id.user_info_group_num)).getText().toString());
        assertEquals("Max的群", ((TextView) page.findViewById(R.id.cp_other_user_group_name)).getText().toString());
        assertEquals("加入", ((TextView) page.findViewById(R.id.cp_other_user_group_join_status)).getText().toString());
    }

    @Test
    public void wateringHerFlowerMakesHimItsGuardian() throws Exception {
        State.User ann = ImTestUsers.user(server, "13800000074", "Ann", 2);
        State.User tom = ImTestUsers.user(server, "13800000075", "Tom", 1);

        UserInfoActivity page = pageOf(tom, ann);
        View kettle = page.findViewById(R.id.cp_kettle_view);
        // The kettle's visibility is polled before anything is tapped.
        await(() -> kettle.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cp_flower_layout).getVisibility());
        assertEquals(View.VISIBLE, kettle.getVisibility());

        kettle.performClick();
        // The wait also requires cp_flower_name_tv, so a dialog without that view does not end it.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_flower_name_tv) != null);
        Dialog guardian = ShadowDialog.getLatestDialog();
        assertTrue(guardian.isShowing());
        assertEquals("Ann的守护花", ((TextView) guardian.findViewById(R.id.cp_flower_name_tv)).getText().toString());
    }
}
