/*
 * Exercises the one-to-one chat end to end: each test creates its users on the test server, logs
 * the peer into the IM service over HTTP, and opens the chat as the app's user through
 * chatFromMessageTab, which first has the peer send a greeting. What the app sends is read back by
 * polling the peer's IM session, and what the peer sends is looked for among the chat adapter's
 * items. The voice test swaps the microphone for DeviceMicrophone and the image test writes real
 * PNG files for the picker result. The app's IM session is logged out after each test.
 */
package com.dorvatia.love.modul.chat.c2c;

import static com.dorvatia.love.im.ImTestUsers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.common.browser.ui.BrowserActivity;
import com.dorvatia.love.im.DeviceMicrophone;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.StoragePaths;
import com.dorvatia.love.im.VoiceManager;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.dorvatia.love.modul.photo.ui.PhotoMultiSelectActivity;
import com.dorvatia.love.im.face.FaceManager;
import com.dorvatia.love.modul.chat.adapter.ChatMessageAdapter;
import com.dorvatia.love.modul.chat.bean.BaseChatItem;
import com.dorvatia.love.modul.chat.bean.SysTipsItem;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.me.ui.BlackListTest;
import com.dorvatia.love.stubserver.MainFrameHandler;
import com.dorvatia.love.stubserver.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * One-to-one chat, opened from the app's start through the message tab: text and emoji (an empty
 * input sends nothing), voice (a too short recording sends nothing), images picked on the device
 * (an empty pick sends nothing), and reporting the peer (a cancelled report opens nothing). A
 * friend's chat offers 删除好友, which ends the friendship on both sides; the chat with one in a live
 * room offers its entry, which opens that room. A message to one who blacked me reaches nobody and
 * the chat shows the blacked hint.
 */
@RunWith(RobolectricTestRunner.class)
public class C2CChatActivityTest extends WithStandInServer {

    /**
     * IMManager is one shared instance, so its session is ended after each test and cannot carry
     * into the next.
     */
    @After
    public void logOutOfIm() {
        IMManager.getInstance().logout(null);
    }

    @Test
    public void sendsAndReceivesTextWithEmoji() throws Exception {
        State.User amy = user(server, "13800000021", "Amy", 1);
        State.User bob = user(server, "13800000022", "Bob", 2);
        String bobId = String.valueOf(bob.id);
        // Bob is logged in before the chat opens, since the greeting that lists the conversation
        // is sent from this session.
        String bobSession = imLogin(bob);
        C2CChatActivity activity = openChat(amy, bob, bobSession);
        EditText input = activity.findViewById(R.id.liveroom_publicchat_et);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_edit_wrapper).getVisibility());

        // The blank input is sent first; the single message Bob receives below shows it was
        // dropped.
        input.setText("   ");
        activity.findViewById(R.id.chat_edit_send_btn).performClick();
        input.setText("hello [smile]");
        activity.findViewById(R.id.chat_edit_send_btn).performClick();
        final JSONArray[] got = {new JSONArray()};
        // Messages from every poll are accumulated, since a message taken by one poll is not
        // returned by the next.
        waitFor(() -> {
            try {
                JSONArray a = poll(bobId, bobSession);
                for (int i = 0; i < a.length(); i++) got[0].put(a.get(i));
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed poll is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            return got[0].length() > 0;
        });
        assertEquals(1, got[0].length());
        // The text element holds the app's JSON envelope; its content field carries what was
        // typed.
        JSONObject content = new JSONObject(got[0].getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));
        assertEquals("hello [smile]", content.getString("content"));
        assertTrue(FaceManager.hasBitmap("[smile]"));
        // back with the emoji panel open closes the panel; the chat stays
        activity.findViewById(R.id.chat_edit_emotion_btn).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.chat_edit_emotion_panel).getVisibility());
        assertFalse(activity.isFinishing());

        // Bob's reply uses the same envelope the app sends: content, sender id and name, and bizId
        // 0.
        JSONObject reply = new JSONObject().put("content", "hi Amy").put("senderId", bobId).put("senderName", "Bob").put("bizId", 0);
        sendText(bobId, bobSession, "C2C", String.valueOf(amy.id), reply.toString());
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        // The reply comes in on a background IM thread; waitFor keeps draining the looper until
        // the adapter holds an item with that content.
        waitFor(() -> {
            for (BaseChatItem item : adapter.getItems()) {
                if (item.getBaseContent() != null && "hi Amy".equals(item.getBaseContent().getContent())) return true;
            }
            return false;
        });
    }

    @Test
    public void aMessageToOneWhoBlackedMeIsRefusedWithTheHint() throws Exception {
        State.User amy = user(server, "13800000034", "Amy", 1);
        State.User bob = user(server, "13800000035", "Bob", 2);
        String bobSession = imLogin(bob);
        C2CChatActivity activity = openChat(amy, bob, bobSession);
        // Bob blacks Amy only after the chat is open, so the refusal comes from the send, not from
        // opening.
        server.area(MainFrameHandler.class).addBlack(bob.id, amy.id);
        ((EditText) activity.findViewById(R.id.liveroom_publicchat_et)).setText("hi Bob");
        activity.findViewById(R.id.chat_edit_send_btn).performClick();
        List<BaseChatItem> items = ((ChatMessageAdapter) ((RecyclerView) activity.findViewById(R.id.chat_record_list)).getAdapter()).getItems();
        waitFor(() -> items.stream().anyMatch(i -> i instanceof SysTipsItem && ((SysTipsItem) i).getTipType() == 9));
        // A fresh poll of Bob's session is empty: the refused message reached nobody.
        assertEquals(0, poll(String.valueOf(bob.id), bobSession).length());
    }

    /** From the app's start as me, the chat with peer opened from the message tab. */
    private static C2CChatActivity openChat(State.User me, State.User peer, String peerSession) throws Exception {
        // Record-audio permission is granted for every chat this helper opens, so voice input can
        // start without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return chatFromMessageTab(server, me, peer, peerSession, null);
    }

    /** The messages that reach user within a few seconds, at least count of them. */
    private static JSONArray received(String user, String session, int count) throws Exception {
        final JSONArray got = new JSONArray();
        waitFor(() -> {
            try {
                JSONArray a = poll(user, session);
                for (int i = 0; i < a.length(); i++) got.put(a.get(i));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return got.length() >= count;
        });
        return got;
    }

    private static MotionEvent touch(int action, float y) {
        // A touch at x 10 and the given y, with down time and event time both now and no meta
        // state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    /**
     * The first adapter item of the given message type and side, or null when there is none.
     */
    private static BaseChatItem shownItem(C2CChatActivity activity, int msgType, boolean self) {
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        for (BaseChatItem item : ((ChatMessageAdapter) list.getAdapter()).getItems()) {
            if (item.getMsgType() == msgType && item.isSelf() == self) return item;
        }
        return null;
    }

    @Test
    @Config(shadows = DeviceMicrophone.class)
    public void recordsSendsReceivesAndPlaysVoice() throws Exception {
        State.User amy = user(server, "13800000023", "Amy", 1);
        State.User bob = user(server, "13800000024", "Bob", 2);
        String bobId = String.valueOf(bob.id);
        String bobSession = imLogin(bob);
        C2CChatActivity activity = openChat(amy, bob, bobSession);
        // Switches the input to hold-to-talk, which the next lines check by the hold button being
        // visible.
        activity.findViewById(R.id.img_voice_input_switch).performClick();
        View hold = activity.findViewById(R.id.tv_voice_input);
        assertEquals(View.VISIBLE, hold.getVisibility());

        // let go at once: too short, nothing is sent
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        // Waits until the microphone shadow reports a recording, so the release right after makes
        // a recording too short to send.
        waitFor(() -> DeviceMicrophone.recording != null);
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        // held for a second and a half: the recording goes to Bob as a sound
        String first = DeviceMicrophone.recording;
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        waitFor(() -> !first.equals(DeviceMicrophone.recording) && VoiceManager.getInstance().isActive());
        // The hold spans 1.5 s of real time and 1.5 s of looper time, so both clocks agree it was
        // long enough.
        Thread.sleep(1500);
        MainThread.idleFor(java.time.Duration.ofMillis(1500));
        hold.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 290));
        JSONArray got = received(bobId, bobSession, 1);
        // After a further 300 ms a fresh poll must be empty, so the voice went only once and the
        // short press sent nothing.
        Thread.sleep(300);
        assertEquals(0, poll(bobId, bobSession).length());
        assertEquals(1, got.length());
        JSONObject sound = got.getJSONObject(0).getJSONArray("elems").getJSONObject(0);
        assertEquals("Sound", sound.getString("type"));
        assertTrue(sound.getLong("duration") >= 1);
        // The sound is fetched from the IM service by its uuid and must equal the bytes
        // DeviceMicrophone recorded.
        byte[] heard = new URL("http://im.example/im/file/" + sound.getString("uuid")).openStream().readAllBytes();
        assertTrue(Arrays.equals(DeviceMicrophone.SOUND, heard));

        // Bob answers with the same sound: it shows in the chat, is fetched and plays
        JSONObject answer = new JSONObject().put("elems", new JSONArray().put(sound));
        post("http://im.example/im/send", new JSONObject().put("user", bobId).put("session", bobSession)
                .put("convType", "C2C").put("peer", String.valueOf(amy.id)).put("msg", answer));
        // The download is expected under recordDownloadDir named by the uuid; the wait needs both
        // the incoming voice item and that file.
        String fetched = StoragePaths.recordDownloadDir + sound.getString("uuid");
        waitFor(() -> shownItem(activity, 514, false) != null && new File(fetched).isFile());
        // Robolectric's media player only plays a source it has info for; here it is 2000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fetched), new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = activity.findViewById(R.id.chat_record_list);
        // Lays the list out on a 1080 by 1920 screen so the voice row's view holder exists to be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int position = ((ChatMessageAdapter) list.getAdapter()).getItems().indexOf(shownItem(activity, 514, false));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_audio_content).performClick();
        waitFor(() -> VoiceManager.getInstance().isPlaying());
    }

    @Test
    public void sendsImagesPickedOnTheDevice() throws Exception {
        State.User amy = user(server, "13800000025", "Amy", 1);
        State.User bob = user(server, "13800000026", "Bob", 2);
        String bobId = String.valueOf(bob.id);
        String bobSession = imLogin(bob);
        C2CChatActivity activity = openChat(amy, bob, bobSession);
        List<String> sizes = new ArrayList<>();
        // Three picks: the first, 0 by 0, returns an empty list; the next two return a 40 by 30
        // and a 20 by 50 PNG, whose sizes are recorded in picking order.
        for (int[] wh : new int[][] {{0, 0}, {40, 30}, {20, 50}}) {
            activity.findViewById(R.id.img_chat_more).performClick();
            activity.findViewById(R.id.cp_chat_photo).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoMultiSelectActivity.class.getName(), picker.getComponent().getClassName());
            ArrayList<PhotoEntity> picked = new ArrayList<>();
            if (wh[0] > 0) {
                // the photo picked on the device
                File photo = new File(activity.getCacheDir(), "photo" + wh[0] + ".png");
                ImageIO.write(new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB), "png", photo);
                // PhotoEntity gets the path, the file length and the longer side, 40 for the 40 by
                // 30 photo.
                picked.add(new PhotoEntity(photo.getPath(), photo.length(), Math.max(wh[0], wh[1])));
                sizes.add(wh[0] + "x" + wh[1]);
            }
            // the first time nothing is picked: nothing is sent
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_photos", picked));
        }
        // Two messages, one per non-empty pick; the i-th image's first size entry must match the
        // i-th pick, so they arrive in picking order.
        JSONArray got = received(bobId, bobSession, 2);
        assertEquals(2, got.length());
        for (int i = 0; i < 2; i++) {
            JSONObject image = got.getJSONObject(i).getJSONArray("elems").getJSONObject(0);
            assertEquals("Image", image.getString("type"));
            JSONObject original = image.getJSONArray("images").getJSONObject(0);
            assertEquals(sizes.get(i), original.getInt("width") + "x" + original.getInt("height"));
        }
    }

    @Test
    public void deletesAFriendFromTheChatMenu() throws Exception {
        State.User amy = user(server, "13800000029", "Amy", 1);
        State.User bob = user(server, "13800000030", "Bob", 2);
        MainFrameHandler friends = server.area(MainFrameHandler.class);
        // The friendship is set on the server before the chat opens, so the menu can offer the
        // delete entry.
        friends.addFriends(amy.id, bob.id);
        C2CChatActivity activity = openChat(amy, bob, imLogin(bob));
        activity.findViewById(R.id.base_activity_right_btn).performClick();
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete_friend);
        // The entry turns visible only after the chat has learned the two are friends, hence the
        // wait.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        // The confirmation dialog's button is found by its im_delete_friend text.
        BlackListTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.im_delete_friend)).performClick();
        // The entry hides once the delete has gone through; the friendship is then checked gone in
        // both directions.
        waitFor(() -> delete.getVisibility() == View.GONE);
        assertFalse(friends.areFriends(amy.id, bob.id));
        assertFalse(friends.areFriends(bob.id, amy.id));
    }

    @Test
    public void joinsThePeersLiveRoomFromTheChat() throws Exception {
        State.User amy = user(server, "13800000031", "Amy", 1);
        State.User bob = user(server, "13800000032", "Bob", 2);
        State.User max = user(server, "13800000033", "Max", 1);
        // Max opens a room through the app's server API; its id is read from data.roomId.
        long roomId = form("http://api.example/cupid/room/applyIn", "token=" + max.token + "&roomName=room")
                .getJSONObject("data").getLong("roomId");
        // Bob fetches the room's info with his own token before the chat opens; the chat then
        // offers join_dating for that room.
        form("http://api.example/cupid/room/getRoomInfo", "token=" + bob.token + "&std_rid=" + roomId);
        C2CChatActivity activity = openChat(amy, bob, imLogin(bob));
        // The entry view is absent at first, so the lookup is polled until it exists.
        waitFor(() -> activity.findViewById(R.id.join_dating) != null);
        activity.findViewById(R.id.join_dating).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room id travels in KEY_ROOM_ID; the default 0 would show it missing.
        assertEquals(roomId, room.getLongExtra("KEY_ROOM_ID", 0));
    }

    @Test
    public void reportsThePeerFromTheChat() throws Exception {
        State.User amy = user(server, "13800000027", "Amy", 1);
        State.User bob = user(server, "13800000028", "Bob", 2);
        C2CChatActivity activity = openChat(amy, bob, imLogin(bob));
        // The report is tried twice, first cancelled with the negative button, then confirmed;
        // only the confirmed one may start a page.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            activity.findViewById(R.id.base_activity_right_btn).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.group_details_more_options_alarm).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            confirm.getButton(button).performClick();
            MainThread.idle();
        }
        // The only started activity is the confirmed report's page, whose query carries Bob's id
        // and nickname.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), page.getData().getQueryParameter("kugouId"));
        assertEquals("Bob", page.getData().getQueryParameter("nickName"));
        // the cancelled first report opened nothing
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
