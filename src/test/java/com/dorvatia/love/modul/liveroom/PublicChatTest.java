package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.chat.group.GroupChatActivity;
import com.dorvatia.love.stubserver.State;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's public chat: a message typed by the viewer goes to the room and shows in the list,
 * one that another user sends to the room shows as well, and an empty message is not sent; another
 * user coming into the room shows too.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicChatTest extends WithStandInServer {

    /** The texts the chat list shows. */
    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; adapter != null && i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static boolean shows(RecyclerView list, String text) {
        for (String s : shown(list)) {
            if (s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesOfTheViewerAndOthersShowAndAnEmptyOneIsNotSent() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000031", "红娘小雪", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000032", "小赵", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        // the app starts logged in; its main screen opens the push socket that the chat waits for
        LiveRoomActivityTest.mainScreenWithPushAs(viewer);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);
        RecyclerView list = room.get().findViewById(R.id.liveroom_publicchat_list);
        EditText input = room.get().findViewById(R.id.fa_id_mobile_live_room_input_edit);
        View send = room.get().findViewById(R.id.fa_id_mobile_live_room_input_send);

        input.setText("大家好");
        LiveRoomActivityTest.waitFor(() -> {
            send.performClick();
            return shows(list, "大家好");
        });
        assertTrue(shown(list).toString(), shows(list, "大家好") && shows(list, "小赵"));
        assertEquals("", input.getText().toString());

        // blanks only: nothing goes out
        int before = shown(list).size();
        input.setText("   ");
        send.performClick();
        long end = System.currentTimeMillis() + 2000;
        LiveRoomActivityTest.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown(list).toString(), before, shown(list).size());

        // the matchmaker says something in the room (her phone sends it over HTTP)
        LiveRoomActivityTest.post("/cupid/message/send", "token=" + matchmaker.token + "&std_rid=" + roomId
                + "&msg=" + java.net.URLEncoder.encode("欢迎小赵", "UTF-8"));
        LiveRoomActivityTest.waitFor(() -> shows(list, "欢迎小赵"));
        assertTrue(shown(list).toString(), shows(list, "欢迎小赵") && shows(list, "红娘小雪"));
        // the two lines sit on the bottom bar: the first starts inside the chat's area, the last
        // (with its spacing) ends at the bar's top
        MainThread.idle();
        ImTestUsers.layout(room.get().getWindow().getDecorView());
        int[] area = new int[2];
        int[] rows = new int[2];
        int[] bar = new int[2];
        room.get().findViewById(R.id.cp_liveroom_chat).getLocationInWindow(area);
        list.getLocationInWindow(rows);
        room.get().findViewById(R.id.cp_live_room_bottom_bar).getLocationInWindow(bar);
        assertTrue("the first line starts at " + (rows[1] + list.getChildAt(0).getTop()) + ", the chat's area at " + area[1],
                rows[1] + list.getChildAt(0).getTop() >= area[1]);
        assertEquals(bar[1], rows[1] + list.getLayoutManager().getDecoratedBottom(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void anotherUserEnteringShowsInTheChat() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000033", "红娘小雨", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000034", "小钱", 1);
        State.User comer = LiveRoomActivityTest.user("13800000035", "阿杰", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        RecyclerView list = room.get().findViewById(R.id.liveroom_publicchat_list);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);

        // another user comes into the room (his phone reads the room)
        LiveRoomActivityTest.post("/cupid/room/getRoomInfo", "token=" + comer.token + "&std_rid=" + roomId);
        LiveRoomActivityTest.waitFor(() -> shows(list, "阿杰"));
        assertTrue(shown(list).toString(), shows(list, "阿杰"));
    }

    @Test
    public void anotherUserJoiningHerGroupShowsInTheChatAndHisRowOpensHisCardAndHerGroup() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000036", "红娘小云", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000037", "小孙", 1);
        State.User joiner = LiveRoomActivityTest.user("13800000038", "阿涛", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        LiveRoomActivityTest.post("/cupid/room/getRoomInfo", "token=" + joiner.token + "&std_rid=" + roomId);
        LiveRoomActivityTest.post("/sns/group/join", "token=" + viewer.token + "&masterId=" + matchmaker.id);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        RecyclerView list = room.get().findViewById(R.id.liveroom_publicchat_list);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null && RoomState.isForceVisible());

        // he joins her group (on his phone): everyone in the room sees it
        LiveRoomActivityTest.post("/sns/group/join", "token=" + joiner.token + "&masterId=" + matchmaker.id);
        LiveRoomActivityTest.waitFor(() -> shows(list, "加入了红娘红娘小云 的相亲群"));
        assertTrue(shown(list).toString(), shows(list, "加入了红娘红娘小云 的相亲群") && shows(list, "阿涛"));
        list.findViewById(R.id.cp_enter_ground_item_layout).performClick();
        LiveRoomActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname) != null
                && "阿涛".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname)).getText().toString()));
        assertEquals("阿涛", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cp_user_card_nickname)).getText().toString());
        // the viewer is in her group too: the row's text opens that group's chat
        list.findViewById(R.id.public_chat_user_chat_item_message).performClick();
        Intent opened = shadowOf(room.get()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("chat_" + matchmaker.id, opened.getStringExtra("group_id"));
    }

    @Test
    public void theBottomBarIsBackAtTheBottomAfterAnInput() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000039", "红娘小月", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000040", "小周", 1);
        LiveRoomActivity room = LiveRoomActivityTest.enterAs(viewer, LiveRoomActivityTest.openRoom(matchmaker)).get();
        View bar = room.findViewById(R.id.cp_live_room_bottom_bar);
        int[] entry = new int[2];
        ImTestUsers.layout(room.getWindow().getDecorView());
        bar.getLocationInWindow(entry);

        // 说点什么…, the keyboard shows, a draft of two lines, the keyboard closes (the room's
        // keyboard watcher tells the chat); the hidden input bar keeps the draft
        room.findViewById(R.id.fa_liveroom_input_ftv).performClick();
        room.publicChat.onKeyboardStateChanged(true, 960);
        ((EditText) room.findViewById(R.id.fa_id_mobile_live_room_input_edit))
                .setText("今晚的相亲节目真热闹，红娘介绍得很仔细，我也想上麦认识一下大家，请问怎么申请上麦呢？谢谢红娘小月！");
        room.publicChat.onKeyboardStateChanged(false, 0);
        MainThread.idle();
        int[] after = new int[2];
        ImTestUsers.layout(room.getWindow().getDecorView());
        bar.getLocationInWindow(after);
        assertTrue(bar.isShown());
        assertEquals(entry[1], after[1]);
        // the hidden input bar takes no room: the chat list ends at the bar's top
        View list = room.findViewById(R.id.liveroom_publicchat_list);
        int[] chat = new int[2];
        list.getLocationInWindow(chat);
        assertEquals(after[1], chat[1] + list.getHeight());

        // 说点什么… again, then the emotion panel in the keyboard's place: the input bar lies whole on the screen
        room.findViewById(R.id.fa_liveroom_input_ftv).performClick();
        room.publicChat.onKeyboardStateChanged(true, 960);
        room.findViewById(R.id.fa_id_mobile_live_room_input_emotion2).performClick();
        room.publicChat.onKeyboardStateChanged(false, 0);
        MainThread.idle();
        View input = room.findViewById(R.id.message_input_root);
        int[] at = new int[2];
        ImTestUsers.layout(room.getWindow().getDecorView());
        input.getLocationInWindow(at);
        assertTrue(input.isShown() && room.publicChat.isEmotionPanelVisible());
        assertTrue("the input bar ends at " + (at[1] + input.getHeight()),
                at[1] + input.getHeight() <= room.getWindow().getDecorView().getHeight());
    }
}
