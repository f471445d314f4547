/*
 * Sets up four users on the test server. Amy and Bo like Leo and Leo likes Eve, but only Amy and
 * Eve send Leo an IM text, so Bo likes him without a chat. Logged in as Leo, the test opens the
 * main screen's message tab, finds the list inside the inner message fragment and waits for its
 * two top rows, one for received likes and one for sent likes. openRow taps such a row and builds
 * the screen it starts, and names reads nicknames straight from the list's adapter. The After hook
 * logs out of IM so a session does not carry into the next test.
 */
package com.dorvatia.love.modul.great;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter;
import com.dorvatia.love.modul.great.bean.GreatListItemBean;
import com.dorvatia.love.modul.mainframe.ui.message.InnerMessageFragment;
import com.dorvatia.love.modul.mainframe.ui.message.MainMessageFragment;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The likes lists from the message tab: of the users I chat with, the received list holds those
 * who like me (one who likes me without a chat is not listed), and a tap on the chat button
 * likes her back and opens the chat (back from it, her row is read and offers 聊天); the sent
 * list holds those I like, less those of the
 * received list.
 */
@RunWith(RobolectricTestRunner.class)
public class GreatListTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The adapter is cast to BaseGreatAdapter and each item to GreatListItemBean; a list with
        // another adapter type throws ClassCastException.
        for (Object item : ((BaseGreatAdapter) list.getAdapter()).getItems()) {
            out.add(((GreatListItemBean) item).getNickName());
        }
        return out;
    }

    /** Taps the message tab's row and creates the screen it opens. */
    private static Activity openRow(FragmentActivity main, RecyclerView chats, String rowId) throws Exception {
        ConversationPreviewAdapter adapter = (ConversationPreviewAdapter) chats.getAdapter();
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        chats.measure(0, 0);
        chats.layout(0, 0, 1080, 1920);
        // indexOfUser maps the row id to its adapter position; the click records a started intent
        // instead of launching a screen.
        chats.findViewHolderForAdapterPosition(adapter.indexOfUser(rowId)).itemView.performClick();
        // The recorded intent is passed to FromAppStart.open, and what it returns is used as the
        // opened screen.
        return FromAppStart.open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void listsWhoLikesMeAndWhomILike() throws Exception {
        State.User leo = user(server, "13800000091", "Leo", 1);
        State.User amy = user(server, "13800000092", "Amy", 2);
        State.User eve = user(server, "13800000093", "Eve", 2);
        State.User bo = user(server, "13800000094", "Bo", 2);
        MainFrameHandler area = server.area(MainFrameHandler.class);
        // Amy and Bo like Leo, and Leo likes Eve.
        area.addLike(amy.id, leo.id);
        area.addLike(bo.id, leo.id);
        area.addLike(leo.id, eve.id);
        // Amy and Eve each log into IM and send Leo one C2C text, which gives Leo a conversation
        // with both and none with Bo.
        for (State.User u : new State.User[] {amy, eve}) {
            String session = imLogin(u);
            sendText(String.valueOf(u.id), session, "C2C", String.valueOf(leo.id), "{\"content\":\"hi\",\"bizId\":0}");
        }
        loginApp(leo);

        FragmentActivity main = (FragmentActivity) FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        RecyclerView chats = null;
        // Walks from the main screen's fragments to the InnerMessageFragment nested in
        // MainMessageFragment; if neither is found, chats stays null and the next line fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                for (Fragment inner : f.getChildFragmentManager().getFragments()) {
                    if (inner instanceof InnerMessageFragment) {
                        chats = inner.getView().findViewById(R.id.fa_recyclerview);
                    }
                }
            }
        }
        ConversationPreviewAdapter rows = (ConversationPreviewAdapter) chats.getAdapter();
        // Both top rows must be present before either is tapped.
        waitFor(() -> rows.findPositionInTop("RECEIVED_GREAT_ITEM_ID") >= 0 && rows.findPositionInTop("SENT_GREAT_ITEM_KGCP") >= 0);

        Activity received = openRow(main, chats, "RECEIVED_GREAT_ITEM_ID");
        assertEquals(ReceivedGreatListActivity.class, received.getClass());
        RecyclerView likesMe = received.findViewById(R.id.fa_recyclerview);
        // Waiting for one row lets the load from the server finish before the exact contents are
        // checked.
        waitFor(() -> names(likesMe).size() == 1);
        // Only Amy: Bo likes Leo but has no chat with him.
        assertEquals(List.of("Amy"), names(likesMe));
        // Before the tap, Leo does not like Amy back.
        assertFalse(area.likes(leo.id, amy.id));
        likesMe.measure(0, 0);
        likesMe.layout(0, 0, 1080, 1920);
        // The chat button on Amy's row both likes her back and starts the chat, which the next
        // checks observe.
        likesMe.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.great_list_item_chat_btn).performClick();
        Intent chat = shadowOf(received).getNextStartedActivity();
        assertEquals(C2CChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(amy.id), chat.getStringExtra("user_id"));
        // The like back reaches the server asynchronously, so it is polled for.
        waitFor(() -> area.likes(leo.id, amy.id));
        // back from her chat, read there: her row shows no unread count, and 聊天 for 回个招呼
        FromAppStart.open(chat).finish();
        // Waits until Amy's conversation, if present, has no unread messages; allMatch counts
        // every other conversation as a match.
        waitFor(() -> IMManager.getInstance().loadAllConversations().toBlocking().first().stream()
                .allMatch(c -> !c.getId().equals(String.valueOf(amy.id)) || c.getUnreadCount() == 0));
        // Hands the chat's result to the list screen by hand, since Robolectric does not deliver
        // it; the screen then reloads its rows.
        shadowOf(received).receiveResult(chat, Activity.RESULT_CANCELED, null);
        // Keeps the current row object so the wait below can tell when position 0 holds a fresh
        // item, that is, when the reload has landed.
        GreatListItemBean amyRow = (GreatListItemBean) ((BaseGreatAdapter) likesMe.getAdapter()).getItems().get(0);
        waitFor(() -> ((BaseGreatAdapter) likesMe.getAdapter()).getItems().get(0) != amyRow);
        likesMe.measure(0, 0);
        likesMe.layout(0, 0, 1080, 1920);
        View row = likesMe.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.great_list_item_unread).getVisibility());
        assertEquals("聊天", ((TextView) row.findViewById(R.id.great_list_item_chat_btn)).getText().toString());

        Activity sent = openRow(main, chats, "SENT_GREAT_ITEM_KGCP");
        assertEquals(SentGreatListActivity.class, sent.getClass());
        RecyclerView iLike = sent.findViewById(R.id.fa_recyclerview);
        waitFor(() -> names(iLike).size() == 1);
        // Only Eve: Amy is in the received list, so she is left out here even though Leo now likes
        // her.
        assertEquals(List.of("Eve"), names(iLike));
        // Leo's like of Amy is still on the server, so it is the listing, not the data, that
        // leaves her out.
        assertTrue(area.likes(leo.id, amy.id));
    }
}
