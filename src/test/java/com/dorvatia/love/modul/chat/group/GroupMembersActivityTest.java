/*
 * Runs the owner's side of group management against the server. ownGroupDetails walks from the
 * app's start through the message tab and group page into the owner's group chat, then opens the
 * details. It returns the details once their member preview holds more than two items. tapToOpen
 * lays out a list, taps one row or a view inside it, and builds the activity that the tap started.
 * The tests begin from that screen. One deletes checked members, one invites friends, and one
 * picks the group's place on a two-wheel picker. Of the other two, one opens the invite list
 * directly, and one sorts parsed members without any screen.
 */
package com.dorvatia.love.modul.chat.group;

import static com.dorvatia.love.im.ImTestUsers.*;
import static com.dorvatia.love.modul.blindDateRecord.DateRecordTest.insertedOnScrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.chat.adapter.GroupMemberListAdapter;
import com.dorvatia.love.modul.chat.adapter.InviteFriendGroupAdapter;
import com.dorvatia.love.modul.chat.bean.GroupMemberBean;
import com.dorvatia.love.modul.chat.bean.InviteFriendGroupItem;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.mainframe.config.FriendConfigHelper;
import com.dorvatia.love.modul.mainframe.ui.message.InnerGroupFragment;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;
import com.dorvatia.love.stubserver.State;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The owner's group details, reached from the app's start (message tab, group page, group chat):
 * its member preview leads to
 * the delete mode of the member list (nothing selected deletes nothing; two checked members are
 * deleted from the group) and to the invitation of friends who are not in the group; its 群地址
 * is picked (province, then city) and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersActivityTest extends WithStandInServer {

    /**
     * IMManager is a shared instance, so logging out after each test keeps the next test from
     * starting logged in to IM.
     */
    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    /**
     * From the app's start: the main frame's message tab, its group page, the owner's group there
     * opens the group chat, whose title button opens the group details.
     */
    private static GroupDetailsActivity ownGroupDetails(State.User owner) throws Exception {
        loginApp(owner);
        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        MainThread.idle();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_msg_fragment_viewpager)).setCurrentItem(2);
        MainThread.idle();
        Fragment groups = find(((FragmentActivity) main).getSupportFragmentManager(), InnerGroupFragment.class);
        RecyclerView list = groups.getView().findViewById(R.id.fa_recyclerview);
        // The group rows load after the page shows, so the test waits for a non-empty adapter and
        // for the IM login before it searches the rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && IMManager.getInstance().isLoggedIn());
        // The owner's group is the row whose chat tag is "chat_" plus the owner's id. If no row
        // matches, row stays -1, no view holder exists there, and tapToOpen fails.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems().get(i);
            if (item instanceof GroupInfoItemEntity && ("chat_" + owner.id).equals(((GroupInfoItemEntity) item).getChatTag())) row = i;
        }
        GroupChatActivity chat = tapToOpen(main, list, row, 0, GroupChatActivity.class);
        android.widget.TextView title = chat.findViewById(R.id.base_activity_title_tv);
        // The title shows the owner's nickname followed by 的群( once the chat has loaded, and only
        // then is the title button tapped.
        waitFor(() -> title.getText().toString().startsWith(owner.nickName + "的群("));
        chat.findViewById(R.id.base_activity_right_btn).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), next.getComponent().getClassName());
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, next).setup().get();
        RecyclerView preview = details.findViewById(R.id.group_details_group_member_preview);
        // The details are returned only after the member preview holds more than two items,
        // because callers tap preview positions 0 and 1.
        waitFor(() -> preview.getAdapter() != null && preview.getAdapter().getItemCount() > 2);
        return details;
    }

    /** Taps the row of the list at position and returns the screen that it opened. */
    private static <T extends Activity> T tapToOpen(Activity from, RecyclerView list, int position, int viewId, Class<T> screen) {
        // RecyclerView makes view holders only during layout, so without this call
        // findViewHolderForAdapterPosition would return null.
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // getNextStartedActivity removes the intent that it returns, so each call sees only the
        // screen started since the last call.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * The join must return code 0. Each test joins members this way before ownGroupDetails, which
     * needs the owner's group to be listed.
     */
    private static void join(State.User u, State.User owner) throws Exception {
        assertEquals(0, form("http://api.example/sns/group/join", "token=" + u.token + "&masterId=" + owner.id).getInt("code"));
    }

    @Test
    public void ownerDeletesCheckedMembers() throws Exception {
        State.User mia = user(server, "13800000071", "Max", 1);
        State.User leo = user(server, "13800000072", "Leo", 1);
        State.User tom = user(server, "13800000073", "Tom", 1);
        State.User ken = user(server, "13800000074", "Ken", 1);
        // Three members join besides the owner mia, so the member list below is expected to hold
        // three entries.
        for (State.User u : new State.User[] {leo, tom, ken}) join(u, mia);
        GroupDetailsActivity details = ownGroupDetails(mia);
        // Preview position 1 opens the member list in its delete mode; position 0 opens the invite
        // screen in the invite test.
        GroupMembersActivity members = tapToOpen(details, details.findViewById(R.id.group_details_group_member_preview),
                1, 0, GroupMembersActivity.class);

        RecyclerView list = members.findViewById(R.id.fa_recyclerview);
        GroupMemberListAdapter adapter = (GroupMemberListAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 3);
        // nothing checked: the delete button asks nothing
        Dialog before = ShadowDialog.getLatestDialog();
        members.findViewById(R.id.tv_delete_memeber).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // Rows are found by nickname because the adapter's order is not fixed here; the index in
        // names matches the adapter position.
        List<String> names = new ArrayList<>();
        for (GroupMemberBean b : adapter.getItems()) names.add(b.getNickName());
        layout(list);
        list.findViewHolderForAdapterPosition(names.indexOf("Leo")).itemView.performClick();
        list.findViewHolderForAdapterPosition(names.indexOf("Ken")).itemView.performClick();
        assertEquals(2, adapter.getSelectedMembers().size());
        members.findViewById(R.id.tv_delete_memeber).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which confirms the deletion.
        confirm.findViewById(android.R.id.button1).performClick();
        // Three rows minus the two checked ones leave one, Tom, once the deletion has gone
        // through.
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Tom", adapter.getItems().get(0).getNickName());
        // The server is asked as well: two members remain in its list, and the second is Tom.
        JSONArray left = form("http://api.example/sns/group/members", "chatTag=chat_" + mia.id).getJSONArray("data");
        assertEquals(2, left.length());
        assertEquals(String.valueOf(tom.id), left.getJSONObject(1).getString("kugouId"));
    }

    @Test
    public void ownerInvitesFriendsOutsideTheGroup() throws Exception {
        State.User mia = user(server, "13800000081", "Max", 1);
        State.User leo = user(server, "13800000082", "Leo", 1);
        State.User bob = user(server, "13800000083", "Bob", 1);
        State.User tom = user(server, "13800000084", "Tom", 1);
        user(server, "13800000085", "Stranger", 1);
        // Leo, Bob and Tom are the owner's friends and Stranger is not. Leo also joins, so only
        // Bob and Tom are friends outside the group.
        for (State.User u : new State.User[] {leo, bob, tom}) befriend(server, u, mia);
        join(leo, mia);
        // Bob and Tom log in to IM before the owner's screens open, so polling their sessions
        // later shows what the invites sent.
        String bobSession = imLogin(bob);
        String tomSession = imLogin(tom);
        GroupDetailsActivity details = ownGroupDetails(mia);
        InviteFriendJoinGroupActivity invite = tapToOpen(details, details.findViewById(R.id.group_details_group_member_preview),
                0, 0, InviteFriendJoinGroupActivity.class);

        RecyclerView list = invite.findViewById(R.id.fa_recyclerview);
        InviteFriendGroupAdapter adapter = (InviteFriendGroupAdapter) list.getAdapter();
        // Two rows are expected: Leo is excluded as a member, and Stranger is excluded as not a
        // friend.
        waitFor(() -> adapter.getItemCount() == 2);
        List<String> names = new ArrayList<>();
        for (InviteFriendGroupItem f : adapter.getItems()) names.add(f.getNickName());
        assertEquals(List.of("Bob", "Tom"), names);

        // offline: the tap invites nobody
        ConnectivityManager cm = (ConnectivityManager) invite.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting no active network makes the app see itself as offline; the saved info is put
        // back afterwards so the later tap goes through.
        shadowOf(cm).setActiveNetworkInfo(null);
        layout(list);
        // Row 1 is Tom. Because this offline tap sends nothing, Tom's poll at the end must come
        // back empty.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invite_friend_group_invite_btn).performClick();
        assertFalse(adapter.getItems().get(1).isInvited());
        shadowOf(cm).setActiveNetworkInfo(online);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_friend_group_invite_btn).performClick();
        assertTrue(adapter.getItems().get(0).isInvited());
        final JSONArray[] got = {new JSONArray()};
        // Messages for Bob may arrive over several polls, so each poll's messages are added to got
        // until at least one is there. Checked exceptions are rethrown unchecked because the
        // lambda cannot throw them.
        waitFor(() -> {
            try {
                JSONArray a = poll(String.valueOf(bob.id), bobSession);
                for (int i = 0; i < a.length(); i++) got[0].put(a.get(i));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return got[0].length() > 0;
        });
        // The data field of the message's first element is Base64 text; decoding it gives JSON
        // that must contain "4001" and the group's chat tag.
        JSONObject cmd = new JSONObject(new String(java.util.Base64.getDecoder().decode(
                got[0].getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("data"))));
        assertTrue(cmd.toString(), cmd.toString().contains("4001") && cmd.toString().contains("chat_" + mia.id));
        assertEquals(0, poll(String.valueOf(tom.id), tomSession).length());
    }

    @Test
    public void theInviteListLoadsTheFriendsAfterTheFirstThirty() throws Exception {
        State.User mia = user(server, "13800000101", "Max", 1);
        // The loop makes 31 friends, one more than 30, with phone numbers built from the loop
        // index so each one is distinct. insertedOnScrollToEnd is then given 30 and 31 for the
        // invite list.
        for (int i = 0; i < 31; i++) befriend(server, user(server, "1380000" + (2000 + i), "F" + i, 1), mia);
        loginApp(mia);
        // The invite screen is opened straight from an intent carrying the group's chat tag and
        // the owner's id, without going through the group details.
        Intent open = new Intent().putExtra("group_id", "chat_" + mia.id).putExtra("master_id", String.valueOf(mia.id));
        InviteFriendJoinGroupActivity invite = Robolectric.buildActivity(InviteFriendJoinGroupActivity.class, open).setup().get();
        insertedOnScrollToEnd(invite.findViewById(R.id.fa_recyclerview), 30, 31);
    }

    @Test
    public void ownerPicksTheGroupsPlace() throws Exception {
        State.User mia = user(server, "13800000091", "Max", 1);
        // The two joins give the owner a group, which ownGroupDetails has to find on the group
        // page.
        join(user(server, "13800000092", "Leo", 1), mia);
        join(user(server, "13800000093", "Tom", 1), mia);
        GroupDetailsActivity details = ownGroupDetails(mia);
        android.widget.TextView place = details.findViewById(R.id.group_details_location);
        place.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.cp_picker_first_wheel)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.cp_picker_second_wheel)).setCurrentItem(1);
        // With the first wheel at 2 and the second at 1, confirming picks the city at index 1 of
        // province index 2 in the friend config's location list. The expected name is read from
        // that same config.
        picker.findViewById(android.R.id.button1).performClick();
        String city = FriendConfigHelper.getFriendConfig().location.get(2).city.get(1).getName();
        waitFor(() -> place.getText().toString().startsWith("群地址：" + city));
        // After the place is saved, the label shows 群地址： with the city and the suffix （点击修改）.
        assertEquals("群地址：" + city + "（点击修改）", place.getText().toString());
    }

    @Test
    public void fortyMembersSortWithTheOwnerFirst() {
        // The loop builds JSON for 40 members with kugouId 100 to 139. Only i == 20, kugouId
        // "120", has identity 1, and every other member has identity 0.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 40; i++) {
            json.append(i == 0 ? "" : ",").append("{\"kugouId\":\"").append(100 + i).append("\",\"identity\":").append(i == 20 ? 1 : 0).append("}");
        }
        List<GroupMemberBean> members = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<GroupMemberBean>>() {}.getType());
        Collections.sort(members);
        // Sorting puts the identity-1 member "120" first, followed by "100", the member built
        // first with identity 0.
        assertEquals("120", members.get(0).getKugouId());
        assertEquals("100", members.get(1).getKugouId());
    }
}
