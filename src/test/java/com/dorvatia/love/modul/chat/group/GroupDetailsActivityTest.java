package com.dorvatia.love.modul.chat.group;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.MainProcessApplication;
import com.dorvatia.love.im.callback.TypedListener;
import com.dorvatia.love.stubserver.State;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Group details: the owner's group loads, joining it opens the group chat and puts a Join tip
 * into the group that the owner receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApplication.class)
public class GroupDetailsActivityTest extends WithStandInServer {

    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void loadsAndJoinsGroup() throws Exception {
        State.User owner = user(server, "13800000031", "Mia", 2);
        State.User leo = user(server, "13800000032", "Leo", 1);
        loginApp(leo);
        final String[] login = {""};
        IMManager.getInstance().login(new TypedListener<Void>() {
            public void onContent(Void v) { login[0] = "ok"; }
            public void onError(int code, String msg) { login[0] = msg; }
        });
        waitFor(() -> "ok".equals(login[0]));
        String ownerId = String.valueOf(owner.id);
        String ownerSession = imLogin(ownerId, "sig-" + owner.token);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class)
                .putExtra("group_id", "chat_" + ownerId).putExtra("master_id", ownerId);
        GroupDetailsActivity activity = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.group_details_groupname);
        waitFor(() -> "Mia的群".contentEquals(name.getText()));

        activity.findViewById(R.id.join_group_wrapper).performClick();
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GroupChatActivity.class.getName());
        });
        assertEquals("chat_" + ownerId, shadowOf(activity).getNextStartedActivity().getStringExtra("group_id"));
        JSONArray tips = poll(ownerId, ownerSession);
        assertTrue(tips.toString(), tips.toString().contains("\"tipsType\":\"Join\""));
    }
}
