/*
 * Checks the mic-invite dialog activity without a server. `invite` builds an invite message, lets
 * `ActivityNavigator` start the dialog and returns the started intent, which Robolectric then uses
 * to build and set up the activity. A `LongValueEntity` posted on the EventBus carries a room id:
 * only an id equal to the dialog's room finishes it. Accepting starts `LiveRoomActivity` with the
 * invite's room and log id, then finishes the dialog.
 */
package com.dorvatia.love.modul.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg;
import com.dorvatia.love.modul.me.entity.LongValueEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/**
 * A matchmaker's invite to the mic (IM command 1007, opened through the navigator): the dialog
 * names the matchmaker; joining opens the live room with the invite's log id; a newer invite to
 * the same room closes the older dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJoinDialogTest {

    /**
     * The room id goes both into the message and as the navigator's own argument. The room name is
     * fixed because no assertion reads it.
     */
    private static Intent invite(Application app, long roomId, String owner, long logId) {
        OutSideInviteJoinMsg msg = new OutSideInviteJoinMsg();
        msg.setRoomId(roomId);
        msg.setOwnerNickName(owner);
        msg.setLogId(logId);
        msg.setRoomName("周末相亲");
        // The navigator starts the activity on the application, so the intent is read from the
        // application's shadow.
        ActivityNavigator.openInviteJoinDialog(app, msg, roomId);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void joiningOpensTheRoomAndANewerInviteReplacesTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        InviteJoinDialogActivity first = Robolectric.buildActivity(InviteJoinDialogActivity.class,
            invite(app, 700001, "Hong", 55)).setup().get();
        TextView title = (TextView) first.findViewById(R.id.cp_invite_title_tv);
        assertTrue(title.getText().toString().contains("Hong"));

        // An event for another room (700002) leaves the dialog open; one for its own room (700001)
        // finishes it.
        EventBus.getDefault().post(new LongValueEntity(700002));
        assertFalse(first.isFinishing());
        EventBus.getDefault().post(new LongValueEntity(700001));
        assertTrue(first.isFinishing());

        // Log id 56 differs from the first invite's 55, so the room extras below prove they come
        // from this newer invite.
        InviteJoinDialogActivity second = Robolectric.buildActivity(InviteJoinDialogActivity.class,
            invite(app, 700001, "Hong", 56)).setup().get();
        second.findViewById(R.id.cp_invite_accept_btn).performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(700001L, room.getLongExtra("KEY_ROOM_ID", 0));
        assertEquals(56L, room.getLongExtra("logId", 0));
        // Accepting also closes the dialog.
        assertTrue(second.isFinishing());
    }
}
