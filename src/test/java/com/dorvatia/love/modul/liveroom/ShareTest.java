/*
 * One Robolectric test makes a viewer share a room by copying its link. It opens the share dialog,
 * finds the copy item by its label, and taps it twice in a row. It then checks the clipboard text
 * ends with the room's id and that exactly one toast was added. item searches the dialog's view
 * tree depth-first for the label.
 */
package com.dorvatia.love.modul.liveroom;

import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.enterAs;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.openRoom;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.user;
import static com.dorvatia.love.modul.liveroom.LiveRoomActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A viewer shares the room by copying its link: the link is the room's page; a second tap within
 * a second shares nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends WithStandInServer {

    /** The share item whose name is that text. */
    private static View item(View v, String name) {
        // A match returns the label's parent, which is the item that takes the click rather than
        // the text alone.
        if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        // Children are searched in order and the first hit wins, so with duplicate labels the
        // earliest one in the tree is returned. Null means no view in the tree has that exact
        // text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = item(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aViewerCopiesTheRoomsLink() throws Exception {
        State.User matchmaker = user("13000000001", "红娘小娟", 2);
        State.User viewer = user("13000000002", "小涛", 1);
        long roomId = openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = enterAs(viewer, roomId);
        // Sharing is tested only after the room knows its anchor.
        waitFor(() -> RoomState.getAnchorActor() != null);

        room.get().findViewById(R.id.cp_liveroom_bottom_share).performClick();
        // The main thread is advanced by 1100 ms before the share dialog is searched.
        MainThread.idleFor(Duration.ofMillis(1100));
        View copy = item(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.get().getString(R.string.fa_share_title_copy_link));
        // The toast count before the taps is the baseline, so toasts shown by the room earlier do
        // not affect the final check.
        int toasts = ShadowToast.shownToastCount();
        copy.performClick();
        // The second tap follows the first at once, well within the one second in which it must
        // share nothing more.
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) room.get().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("roomId=" + roomId));
        // A full second is waited out so that a late toast from the second tap would still be
        // counted before the check for exactly one more toast.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        room.pause().stop().destroy();
    }
}
