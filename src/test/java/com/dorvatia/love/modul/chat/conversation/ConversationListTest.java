/*
 * Runs the message tab's conversation list against the server, starting from the app's start.
 * Before the app logs in, two senders each open an IM session and send plain text to leo. The
 * single test then opens the tab and waits for both rows. It checks each row's unread count, and
 * checks the last message and the count that the row displays. Tapping amy's row starts the
 * one-to-one chat, which the test builds by hand from the started intent. It then reads the chat's
 * message list.
 */
package com.dorvatia.love.modul.chat.conversation;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.chat.conversation.bean.ConversationPreItem;
import com.dorvatia.love.modul.mainframe.ui.message.InnerMessageFragment;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab's conversation list from the app's start: the tab logs in to IM, lists each
 * peer's conversation with its last message and unread count, and a tap opens the chat, which
 * loads the conversation's history.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends WithStandInServer {

    /**
     * IMManager is reached through getInstance, so its login outlives a single test; logging out
     * after each one keeps the next test from starting already logged in.
     */
    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void listsConversationsWithUnreadAndOpensChat() throws Exception {
        State.User leo = user(server, "13800000061", "Leo", 1);
        State.User amy = user(server, "13800000062", "Amy", 2);
        State.User eve = user(server, "13800000063", "Eve", 2);
        // The senders need their own IM sessions to send with, and they send before loginApp(leo),
        // so all three messages are already waiting for leo when the tab first loads.
        String amySession = imLogin(amy);
        String eveSession = imLogin(eve);
        // The fields are sender id, sender session, chat kind, receiver id, and a JSON body
        // holding the text under content plus a bizId of 0.
        sendText(String.valueOf(amy.id), amySession, "C2C", String.valueOf(leo.id), "{\"content\":\"hi\",\"bizId\":0}");
        sendText(String.valueOf(amy.id), amySession, "C2C", String.valueOf(leo.id), "{\"content\":\"are you there\",\"bizId\":0}");
        sendText(String.valueOf(eve.id), eveSession, "C2C", String.valueOf(leo.id), "{\"content\":\"hello\",\"bizId\":0}");
        loginApp(leo);

        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        // Running the queued main-thread work lets the tab switch finish, so InnerMessageFragment
        // is attached and has a view before find is called.
        MainThread.idle();
        Fragment tab = find(((FragmentActivity) main).getSupportFragmentManager(), InnerMessageFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.fa_recyclerview);
        ConversationPreviewAdapter adapter = (ConversationPreviewAdapter) list.getAdapter();
        // The rows arrive only after the IM login and the conversation load, so the test waits
        // until indexOfUser finds both senders, which it takes as a non-negative index.
        waitFor(() -> adapter.indexOfUser(String.valueOf(amy.id)) >= 0 && adapter.indexOfUser(String.valueOf(eve.id)) >= 0);
        ConversationPreItem amyRow = adapter.getItems().get(adapter.indexOfUser(String.valueOf(amy.id)));
        // Amy sent two messages and Eve one, none of them read, so the expected counts are 2 and
        // 1.
        assertEquals(2, amyRow.getUnreadCount());
        assertEquals(1, adapter.getItems().get(adapter.indexOfUser(String.valueOf(eve.id))).getUnreadCount());

        // RecyclerView creates view holders only after a layout pass; without layout(list),
        // findViewHolderForAdapterPosition would have no row to return.
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(adapter.indexOfUser(String.valueOf(amy.id)));
        assertEquals("are you there", ((TextView) row.itemView.findViewById(R.id.conversation_item_last_msg)).getText().toString());
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.conversation_item_unread)).getText().toString());
        row.itemView.performClick();
        // getNextStartedActivity hands back and removes the intent that the tap started.
        // Robolectric does not launch it, so the chat is built from this intent below.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(C2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(amy.id), chat.getStringExtra("user_id"));

        // the chat loads its history: Amy's two messages, oldest first
        C2CChatActivity opened = Robolectric.buildActivity(C2CChatActivity.class, chat).setup().get();
        RecyclerView messages = opened.findViewById(R.id.chat_record_list);
        List<String> shown = new ArrayList<>();
        // The condition runs repeatedly, so shown is cleared each time to avoid counting items
        // twice. The exact-class check skips items whose class is a subclass of BaseChatItem.
        waitFor(() -> {
            shown.clear();
            for (BaseChatItem item : ((ChatMessageAdapter) messages.getAdapter()).getItems()) {
                if (item.getClass() == BaseChatItem.class) shown.add(item.getBaseContent().getContent());
            }
            return shown.size() == 2;
        });
        // List.of compares in order, so this also checks that the older message "hi" comes before
        // "are you there".
        assertEquals(List.of("hi", "are you there"), shown);
    }
}
