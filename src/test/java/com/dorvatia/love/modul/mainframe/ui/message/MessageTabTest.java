/*
 * Exercises the message tab's three inner pages (chats, friends, groups) against the test server,
 * after seeding messages, friendships and groups through the server and its API. `listOf` reaches
 * an inner page's RecyclerView through `MainMessageFragment`'s child fragments, and `names`
 * reduces a page's adapter items to the friend and group names it lists. `waitFor`, `layout`,
 * `user`, `post` and the IM helpers come statically from `ImTestUsers`. Lists are measured and
 * laid out before `findViewHolderForAdapterPosition`, because that method finds no holders on a
 * list that has never been laid out. After each test the app is logged out of IM.
 */
package com.dorvatia.love.modul.mainframe.ui.message;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.adapter.GroupListAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.bean.FriendInfoEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab from the app's start: a long press on a chat row offers delete, which drops
 * the conversation (a press on the date-record row offers nothing); the friend tab lists my
 * friends and the group tab the group I am in and, below, the group I am not in. A friend in a
 * live room shows so on the friend tab, and her row opens that room. The friend list's footer
 * counts the friends of each page loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        // Logs the app out of IM after each test, so the next test's login starts a fresh IM
        // session.
        IMManager.getInstance().logout(null);
    }

    /**
     * Searches the activity's fragments for the message fragment, then its child fragments for the
     * requested page. A page whose view does not exist yet fails with an AssertionError naming it,
     * for example when its pager tab was never shown.
     */
    private static RecyclerView listOf(FragmentActivity main, Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                for (Fragment inner : f.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(inner) && inner.getView() != null) {
                        return inner.getView().findViewById(R.id.fa_recyclerview);
                    }
                }
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Keeps adapter order. The exact-class checks skip the apply row, the footer and the section
     * titles, so only the names of friends and groups are compared.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (Object item : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems()) {
            if (item.getClass() == FriendInfoEntity.class) { // not the apply row or the footer
                out.add(((FriendInfoEntity) item).getNickName());
            } else if (item.getClass() == GroupInfoItemEntity.class) { // not a section title
                out.add(((GroupInfoItemEntity) item).getGroupName());
            }
        }
        return out;
    }

    /**
     * Returns -1 when no group item has that name.
     */
    private static int positionOf(GroupListAdapter adapter, String group) {
        List<?> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof GroupInfoItemEntity && group.equals(((GroupInfoItemEntity) items.get(i)).getGroupName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void deletesChatsAndListsFriendsAndGroups() throws Exception {
        State.User leo = user(server, "13800000081", "Leo", 1);
        State.User amy = user(server, "13800000082", "Amy", 2);
        State.User eve = user(server, "13800000083", "Eve", 2);
        State.User ann = user(server, "13800000084", "Ann", 2);
        State.User cy = user(server, "13800000085", "Cy", 2);
        String amySession = imLogin(amy);
        String eveSession = imLogin(eve);
        // Amy and Eve each send Leo one direct message, so his chat list gets two conversations
        // besides the date-record row.
        sendText(String.valueOf(amy.id), amySession, "C2C", String.valueOf(leo.id), "{\"content\":\"hi\",\"bizId\":0}");
        sendText(String.valueOf(eve.id), eveSession, "C2C", String.valueOf(leo.id), "{\"content\":\"hello\",\"bizId\":0}");
        MainFrameHandler area = server.area(MainFrameHandler.class);
        // Ann and Eve are Leo's friends; Amy and Cy are not.
        area.addFriends(leo.id, ann.id);
        area.addFriends(leo.id, eve.id);
        // Leo joins Ann's group, while Cy's group is only fetched by Cy, so it is a group Leo is
        // not in.
        post("http://api.example/sns/group/join", new JSONObject().put("token", leo.token).put("masterId", ann.id));
        post("http://api.example/sns/group/info", new JSONObject().put("token", cy.token).put("masterId", cy.id));
        loginApp(leo);

        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        RecyclerView chats = listOf(main, InnerMessageFragment.class);
        ConversationPreviewAdapter adapter = (ConversationPreviewAdapter) chats.getAdapter();
        String amyId = String.valueOf(amy.id);
        // Waits for three rows: Amy's chat, Eve's chat and the date-record row, whose key is
        // "RECORD_ITEM_ID" in the adapter's lookup.
        waitFor(() -> adapter.indexOfUser(amyId) >= 0 && adapter.indexOfUser(String.valueOf(eve.id)) >= 0
                && adapter.indexOfUser("RECORD_ITEM_ID") >= 0);
        // Measures and lays out the list at 1080 by 1920, so the rows below have view holders to
        // long-press.
        chats.measure(0, 0);
        chats.layout(0, 0, 1080, 1920);

        chats.findViewHolderForAdapterPosition(adapter.indexOfUser("RECORD_ITEM_ID")).itemView.performLongClick();
        PopupWindow none = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The record row offers nothing: either no popup was ever shown, or the latest one is not
        // showing.
        assertTrue(none == null || !none.isShowing());

        chats.findViewHolderForAdapterPosition(adapter.indexOfUser(amyId)).itemView.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView actions = menu.getContentView().findViewById(R.id.cp_pop_list);
        // The first action in the popup list is delete; clicking it must drop Amy's conversation
        // and close the popup.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitFor(() -> adapter.indexOfUser(amyId) < 0);
        assertFalse(menu.isShowing());
        // Only Amy's chat goes; Eve's stays.
        assertTrue(adapter.indexOfUser(String.valueOf(eve.id)) >= 0);

        ViewPager tabs = main.findViewById(R.id.main_msg_fragment_viewpager);
        tabs.setCurrentItem(1);
        RecyclerView friends = listOf(main, InnerFriendFragment.class);
        waitFor(() -> names(friends).size() == 2);
        // Friends only, in list order: Amy and Cy are not Leo's friends, so they are absent.
        assertEquals(List.of("Ann", "Eve"), names(friends));

        tabs.setCurrentItem(2);
        RecyclerView groups = listOf(main, InnerGroupFragment.class);
        waitFor(() -> names(groups).size() == 2);
        assertEquals(List.of("Ann的群", "Cy的群"), names(groups));
        GroupListAdapter sections = (GroupListAdapter) groups.getAdapter();
        // Ann's group (joined) is a regular row, while Cy's (not joined) sits in the part the
        // adapter counts as footer, below.
        assertFalse(sections.isFooterPosition(positionOf(sections, "Ann的群")));
        assertTrue(sections.isFooterPosition(positionOf(sections, "Cy的群")));
    }

    @Test
    public void aFriendsRowOpensTheLiveRoomSheIsIn() throws Exception {
        State.User leo = user(server, "13800000086", "Leo", 1);
        State.User mia = user(server, "13800000087", "Mia", 2);
        // The same room application as in `MainFrameTest`, sent here as a form body; the returned
        // room id is what Mia's row must open.
        long roomId = form("http://api.example/cupid/room/applyIn", "token=" + mia.token + "&roomName=room")
                .getJSONObject("data").getLong("roomId");
        server.area(MainFrameHandler.class).addFriends(leo.id, mia.id);
        loginApp(leo);
        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        ((ViewPager) main.findViewById(R.id.main_msg_fragment_viewpager)).setCurrentItem(1);
        RecyclerView friends = listOf(main, InnerFriendFragment.class);
        waitFor(() -> names(friends).contains("Mia"));
        layout(friends);
        // Position 0 is the apply row, so Mia, the only friend, is at position 1.
        android.view.View row = friends.findViewHolderForAdapterPosition(1).itemView; // below the apply row
        // The dating layout in her row is the mark that she is in a live room.
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.cp_dating_layout).getVisibility());
        row.findViewById(R.id.inner_friend_item_root_view).performClick();
        android.content.Intent room = shadowOf(main).getNextStartedActivity();
        // The default 0 makes a missing room extra fail.
        assertEquals(roomId, room.getLongExtra("KEY_ROOM_ID", 0));
    }

    @Test
    public void theFriendsFooterCountsTheNextPageToo() throws Exception {
        State.User leo = user(server, "13800000088", "Leo", 1);
        MainFrameHandler area = server.area(MainFrameHandler.class);
        // 31 friends, one more than the first page holds; the phones 13900003000 to 13900003030
        // are distinct.
        for (int i = 0; i < 31; i++) {
            area.addFriends(leo.id, user(server, "1390000" + (3000 + i), "F" + i, 2).id);
        }
        loginApp(leo);
        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        ((ViewPager) main.findViewById(R.id.main_msg_fragment_viewpager)).setCurrentItem(1);
        RecyclerView friends = listOf(main, InnerFriendFragment.class);
        // The first page loads 30 friends.
        waitFor(() -> names(friends).size() == 30);
        layout(friends);
        // Rows are the apply row at 0, friends at 1 to 30 and the footer at 31; scrolling to the
        // footer asks for the next page.
        friends.smoothScrollToPosition(31); // the footer, below the 30 friends
        // The second page adds the 31st friend, which moves the footer to position 32.
        waitFor(() -> names(friends).size() == 31);
        friends.scrollToPosition(32);
        layout(friends);
        TextView total = friends.findViewHolderForAdapterPosition(32).itemView.findViewById(R.id.total_count_tv);
        // The footer counts all 31 friends loaded, not only the first page's 30.
        assertEquals("共31位好友", total.getText().toString());
    }
}
