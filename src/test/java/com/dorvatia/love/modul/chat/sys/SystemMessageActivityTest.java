/*
 * Runs system notices against the server, starting from the app's start. The IM dev key acts as
 * the system account's id. That account logs in and sends Leo two notices whose JSON carries its
 * own id as senderId. The test waits for the system conversation on the message tab, and checks
 * its type, its unread count and the tab's red dot. Tapping the row opens SystemMessageActivity,
 * which has no input area and also shows a notice sent while it is open. Leaving it and returning
 * its result to the main screen must clear the row's count and the dot.
 */
package com.dorvatia.love.modul.chat.sys;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.conversation.ConversationPreviewAdapter;
import com.dorvatia.love.modul.mainframe.ui.message.InnerMessageFragment;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages from the app's start: the system account's notices put its conversation into
 * the message tab, whose row opens the system message screen with the notices; a later notice
 * shows there too, and back on the tab the notices count as read.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest extends WithStandInServer {

    /**
     * IMManager is a shared instance, so logging out after each test keeps the next test from
     * starting logged in to IM.
     */
    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    /**
     * Each notice is sent as C2C text from the system id, and its JSON body repeats that id as
     * senderId.
     */
    private static void notice(String system, String session, State.User to, String text) throws Exception {
        JSONObject notice = new JSONObject().put("content", text).put("senderId", system).put("bizId", 0);
        sendText(system, session, "C2C", String.valueOf(to.id), notice.toString());
    }

    @Test
    public void showsNoticesOfSystemAccount() throws Exception {
        State.User leo = user(server, "13800000041", "Leo", 1);
        // getDevKey is used as the system account's IM id, and the same string is then used to
        // find its conversation row.
        String system = IMManager.getInstance().getDevKey();
        String session = imLogin(system, "system");
        notice(system, session, leo, "您的头像已通过审核");
        notice(system, session, leo, "您的资料已通过审核");
        loginApp(leo);

        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        MainThread.idle();
        RecyclerView tab = find(((FragmentActivity) main).getSupportFragmentManager(), InnerMessageFragment.class)
                .getView().findViewById(R.id.fa_recyclerview);
        ConversationPreviewAdapter conversations = (ConversationPreviewAdapter) tab.getAdapter();
        // The row exists only after the app's IM login loads the conversations, so the test waits
        // until indexOfUser finds the system id.
        waitFor(() -> conversations.indexOfUser(system) >= 0);
        assertEquals(196608, conversations.getItems().get(conversations.indexOfUser(system)).getType());
        assertEquals(2, conversations.getItems().get(conversations.indexOfUser(system)).getUnreadCount());
        TextView dot = main.findViewById(R.id.cp_main_bottom_tab_message).findViewById(R.id.cp_tab_red_dot);
        // Both notices are unread, and the message tab's red dot shows the same count, 2.
        assertEquals("2", dot.getText().toString());
        layout(tab);
        tab.findViewHolderForAdapterPosition(conversations.indexOfUser(system)).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), opened.getComponent().getClassName());
        // The screen's controller is kept so the test can take it through pause, stop and destroy
        // afterwards.
        ActivityController<SystemMessageActivity> screen = Robolectric.buildActivity(SystemMessageActivity.class, opened).setup();
        SystemMessageActivity activity = screen.get();
        // The chat input wrapper is GONE, so the system screen offers no way to reply.
        assertEquals(View.GONE, activity.findViewById(R.id.chat_edit_wrapper).getVisibility());

        // This notice is sent while the screen is open, so the list has to show it without the
        // screen being reopened.
        notice(system, session, leo, "您的相册已通过审核");
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        List<String> shown = new ArrayList<>();
        // The list is read again on each check, so shown is cleared first. The exact-class test
        // skips items whose class is a subclass of BaseChatItem.
        waitFor(() -> {
            shown.clear();
            for (BaseChatItem item : ((ChatMessageAdapter) list.getAdapter()).getItems()) {
                if (item.getClass() == BaseChatItem.class) shown.add(item.getBaseContent().getContent());
            }
            return shown.size() == 3;
        });
        assertEquals(List.of("您的头像已通过审核", "您的资料已通过审核", "您的相册已通过审核"), shown);

        // back on the message tab, the notices read: the row and the tab's dot show no count
        activity.onBackPressed();
        // Robolectric does not run the lifecycle or return a result on its own, so the screen is
        // destroyed by hand, and receiveResult delivers RESULT_CANCELED to the main screen.
        screen.pause().stop().destroy();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        waitFor(() -> conversations.indexOfUser(system) >= 0
                && conversations.getItems().get(conversations.indexOfUser(system)).getUnreadCount() == 0);
        // With the notices read, the dot shows empty text rather than "0".
        assertEquals("", dot.getText().toString());
    }
}
