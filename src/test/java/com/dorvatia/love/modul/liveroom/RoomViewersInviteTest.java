/*
 * Robolectric tests enter a live room as its matchmaker, against the test server, and check the
 * three pages of the invite dialog. The first test registers a male and a female viewer on the
 * server only. It then checks that the first page lists viewers of the checked sex, that inviting
 * one toasts an empty text, and that after checking 女 and returning from the second page only the
 * female viewer is listed. The second test fills exactly one page of ten viewers and checks that
 * scrolling past the end keeps ten rows. The third test registers its own handler for the
 * recommend endpoint, then checks that the second page is appended and that the one-tap invite
 * leaves no dialog showing. Users, rooms, posts and polling come from the static helpers of
 * LiveRoomActivityTest, and toasts from UserCardTest.lastToast.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.post;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.texts;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static com.dorvatia.love.modul.liveroom.UserCardTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.liveroom.delegate.cutin.GroupMembersFragment;
import com.dorvatia.love.modul.liveroom.delegate.cutin.RecommendInviteFragment;
import com.dorvatia.love.stubserver.Json;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The matchmaker's 邀请 (GroundMembersDialog): 房间观众 lists the room's viewers of the sex
 * checked (男, then 女), and inviting one from the list succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomViewersInviteTest extends WithStandInServer {

    @Test
    public void theMatchmakerInvitesAViewerOfTheSexChecked() throws Exception {
        // The third argument is the sex that the dialog filters on: a user made with 1 is listed
        // while 男 is checked, and one made with 2 is listed once 女 is checked.
        State.User matchmaker = user("13200000051", "红娘小云", 2);
        State.User leo = user("13200000052", "小乐", 1);
        State.User nia = user("13200000053", "小妮", 2);
        long roomId = openRoom(matchmaker);
        // Posting getRoomInfo with a viewer's token makes that viewer present in the room on the
        // server without starting an activity for them; the viewers page lists people only from
        // this.
        post("/cupid/room/getRoomInfo", "token=" + leo.token + "&std_rid=" + roomId);
        post("/cupid/room/getRoomInfo", "token=" + nia.token + "&std_rid=" + roomId);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        openInvite(room);
        // The list loads from the server after the dialog appears, so the test polls until the
        // dialog exists and its texts include the male viewer, not just until it exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("小乐"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View page = dialog.getWindow().getDecorView();
        // 男 is checked when the dialog opens, so the female viewer must not be among the texts
        // yet.
        assertFalse(texts(page).contains("小妮"));
        // Clearing earlier toasts means lastToast is null until this click toasts, so the wait
        // below cannot be satisfied by a toast from entering the room.
        ShadowToast.reset();
        // findViewById returns the first match in the dialog's view tree, and with one male viewer
        // listed that is his row's control.
        page.findViewById(R.id.cp_liveroom_group_members_viewer).performClick();
        waitFor(() -> lastToast() != null);
        // the success toast of the list is empty; a refusal names the viewer
        assertEquals("", lastToast());

        // The switch is not awaited directly: the test turns to the second page, waits for its
        // sort hint to prove it is built, and turns back, then expects the first page to list only
        // the female viewer.
        page.findViewById(R.id.cp_female_radio_btn).performClick();
        ViewPager pager = page.findViewById(R.id.cp_liveroom_ground_members_vp);
        pager.setCurrentItem(1);
        waitFor(() -> texts(page).contains("根据群最近的活跃度，从高到低进行排序"));
        pager.setCurrentItem(0);
        waitFor(() -> texts(page).contains("小妮"));
        assertFalse(texts(page).contains("小乐"));
        // Each test drives its activity through pause, stop and destroy at the end, so no room
        // screen stays alive into the next test.
        room.pause().stop().destroy();
    }

    /** The matchmaker opens 邀请 in her room. */
    private static void openInvite(ActivityController<LiveRoomActivity> room) throws Exception {
        // The click is only made once the room has shown the setting button, which happens after
        // the room has loaded for the matchmaker.
        waitFor(() -> room.get().findViewById(R.id.cp_liveroom_bottom_setting).isShown());
        room.get().findViewById(R.id.cp_liveroom_bottom_setting).performClick();
    }

    /** The list of the open 邀请's page of the given type. */
    private static RecyclerView inviteList(ActivityController<LiveRoomActivity> room, Class<?> page) throws Exception {
        // Pages of the dialog are added to the activity's fragment manager after it opens, so the
        // test waits until ImTestUsers.find returns the fragment of the given class, then looks it
        // up again to take its list.
        waitFor(() -> ImTestUsers.find(room.get().getSupportFragmentManager(), page) != null);
        return ImTestUsers.find(room.get().getSupportFragmentManager(), page).getView().findViewById(R.id.fa_recyclerview);
    }

    @Test
    public void anEmptyNextPageOfViewersKeepsThoseShown() throws Exception {
        State.User matchmaker = user("13200000100", "红娘小霞", 2);
        long roomId = openRoom(matchmaker);
        // Phone numbers end in 10 through 19, so each of the ten men is a distinct user, and ten
        // is exactly one page.
        for (int i = 0; i < 10; i++) { // a full page of men, and no second
            post("/cupid/room/getRoomInfo", "token=" + user("132000001" + (10 + i), "小伟" + i, 1).token + "&std_rid=" + roomId);
        }
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, roomId);
        openInvite(room);
        RecyclerView list = inviteList(room, GroupMembersFragment.class);
        // The list is only scrolled once all ten rows are in the adapter; scrolling earlier could
        // ask for the second page before the first page has finished.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The list is laid out before scrolling so that it has rows on screen that the scroll can
        // move past.
        ImTestUsers.layout(list);
        list.smoothScrollBy(0, 10000); // at the end the next page is asked for; it is empty
        // The wait ends as soon as the count leaves 10, or 3000 ms after this line. The assert
        // then fails both if the empty page cleared the rows and if it added rows.
        long settled = System.currentTimeMillis() + 3000;
        waitFor(() -> list.getAdapter().getItemCount() != 10 || System.currentTimeMillis() > settled);
        assertEquals(10, list.getAdapter().getItemCount());
        room.pause().stop().destroy();
    }

    @Test
    public void theOnlineUsersNextPageIsAddedToTheList() throws Exception {
        // 在线用户 has no stand-in endpoint of its own: 30 users invited already, then 5 more
        // with no reason or one, whose rows are those of the first page again
        server.on("/cupid/room/star/recommendUsers", req -> {
            // A missing page parameter counts as page 1.
            int page = req.intParam("page", 1);
            List<Object> users = new ArrayList<>();
            // The first page has 30 users and any later page has 5, so the list should grow from
            // 30 to 35.
            for (int i = 0; i < (page == 1 ? 30 : 5); i++) {
                // kugouId is 1000 × page + i: page 1 uses 1000 to 1029 and page 2 uses 2000 to
                // 2004, so no id repeats. On page 2, even rows have an empty reason and odd rows
                // have 新人.
                users.add(Json.map("nickName", "用户" + page + "-" + i, "sex", 1, "kugouId", 1000 * page + i, "inviteStatus", 1, "localInviteStatus", 1,
                        "recommendReason", page == 1 ? "同城,同龄" : i % 2 == 0 ? "" : "新人"));
            }
            // hasNextPage is 1 only on page 1, so the list should ask for exactly one more page.
            return Json.ok(Json.map("inviteCount", 3, "hasNextPage", page == 1 ? 1 : 0, "list", users));
        });
        State.User matchmaker = user("13200000120", "红娘小琴", 2);
        ActivityController<LiveRoomActivity> room = enterAs(matchmaker, openRoom(matchmaker));
        openInvite(room);
        // Index 2 of the dialog's pager is the recommend page, whose fragment the next line waits
        // for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.cp_liveroom_ground_members_vp)).setCurrentItem(2);
        RecyclerView list = inviteList(room, RecommendInviteFragment.class);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        // The anonymous observer cannot assign to a local variable, so the count is kept in a
        // one-element array it can add to.
        int[] inserted = {0};
        // Registered after the first 30 rows are in, the observer counts only the second page. A
        // total of 5 shows the rows were inserted as a range, which a whole-set change
        // notification would not report.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        ImTestUsers.layout(list);
        list.smoothScrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 35);
        assertEquals(5, inserted[0]);
        // A plain scroll to the end brings the appended rows into the list's children, so the loop
        // below can inspect them.
        list.scrollBy(0, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = texts(list.getChildAt(i));
            // Rows of the second page are bound into views that showed first-page rows, so none of
            // them may still carry the first page's 同龄 reason. The row's texts are the failure
            // message.
            if (row.stream().anyMatch(t -> t.startsWith("用户2-"))) assertFalse(row.toString(), row.contains("同龄"));
        }

        // 一键邀请 with all invited already only toasts; tapped twice, as the first tap's loading is only built
        View invite = ImTestUsers.find(room.get().getSupportFragmentManager(), RecommendInviteFragment.class).getView().findViewById(R.id.invite_btn);
        // Two taps are made back to back, with no waiting between them.
        invite.performClick();
        invite.performClick();
        // Only the toast may result, so the latest dialog, which is the loading dialog if one was
        // built, must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        room.pause().stop().destroy();
    }
}
