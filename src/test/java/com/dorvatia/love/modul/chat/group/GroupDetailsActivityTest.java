/*
 * Runs the group details screen against the server, starting from the app's start. Tom joins the
 * owner's group through the server, and then Leo logs into the app. Leo goes to the group page of
 * the message tab and waits for the owner's group row, identified by its chat tag. The tap opens
 * GroupDetailsActivity, which is built from the started intent and waits for the group name.
 * Joining then has to start GroupChatActivity for the same chat tag, and the owner's next IM poll
 * must hold a Join tip naming Leo.
 */
package com.dorvatia.love.modul.chat.group;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.mainframe.ui.message.InnerGroupFragment;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;
import com.zaltatro.common.ui.recycler.BaseRecyclerAdapter;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Group details from the app's start: a recommended group on the message tab's group page opens
 * its details, which load; joining opens the group chat and puts a Join tip into the group that
 * the owner receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest extends WithStandInServer {

    /**
     * IMManager is a shared instance, so logging out after each test keeps the next test from
     * starting logged in to IM.
     */
    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void loadsAndJoinsGroup() throws Exception {
        State.User owner = user(server, "13800000031", "Mia", 2);
        State.User leo = user(server, "13800000032", "Leo", 1);
        State.User tom = user(server, "13800000033", "Tom", 1);
        String ownerId = String.valueOf(owner.id);
        String ownerSession = imLogin(owner);
        // Tom's joining makes Mia's group; Leo finds it among the recommended groups
        assertEquals(0, form("http://api.example/sns/group/join", "token=" + tom.token + "&masterId=" + ownerId).getInt("code"));
        // This poll's result is dropped; only the poll made after Leo joins is checked for the
        // Join tip.
        poll(ownerId, ownerSession);
        loginApp(leo);
        Activity main = FromAppStart.mainScreen();
        main.findViewById(R.id.cp_main_bottom_tab_message).performClick();
        MainThread.idle();
        ((ViewPager) main.findViewById(R.id.main_msg_fragment_viewpager)).setCurrentItem(2);
        // Switching the pager to page 2 queues the page change, and idling runs it so that
        // InnerGroupFragment has a view to search.
        MainThread.idle();
        RecyclerView groups = find(((FragmentActivity) main).getSupportFragmentManager(), InnerGroupFragment.class)
                .getView().findViewById(R.id.fa_recyclerview);
        List<?> rows = ((BaseRecyclerAdapter<?, ?>) groups.getAdapter()).getItems();
        // A lambda cannot assign a local variable, so the found row is kept in a one-element
        // array; -1 means not found yet, and a later match overwrites an earlier one.
        final int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) instanceof GroupInfoItemEntity
                        && ("chat_" + ownerId).equals(((GroupInfoItemEntity) rows.get(i)).getChatTag())) row[0] = i;
            }
            // Waiting also for the IM login means the join flow below starts with IM logged in,
            // not just with the row loaded.
            return row[0] >= 0 && IMManager.getInstance().isLoggedIn();
        });
        // Laying out the list first lets findViewHolderForAdapterPosition return a view holder for
        // the found row.
        layout(groups);
        groups.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), opened.getComponent().getClassName());
        GroupDetailsActivity activity = Robolectric.buildActivity(GroupDetailsActivity.class, opened).setup().get();
        TextView name = activity.findViewById(R.id.group_details_groupname);
        // The name loads after the screen opens; it is compared with contentEquals because getText
        // returns a CharSequence, not a String.
        waitFor(() -> "Mia的群".contentEquals(name.getText()));

        activity.findViewById(R.id.join_group_wrapper).performClick();
        // Starting the chat happens after the join request, so the test waits for it.
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below still reads the same intent.
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GroupChatActivity.class.getName());
        });
        assertEquals("chat_" + ownerId, shadowOf(activity).getNextStartedActivity().getStringExtra("group_id"));
        JSONArray tips = poll(ownerId, ownerSession);
        // The tips text is the failure message, so a failed check shows what the owner actually
        // received.
        assertTrue(tips.toString(), tips.toString().contains("\"tipsType\":\"Join\"") && tips.toString().contains(String.valueOf(leo.id)));
    }
}
