package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.liveroom.songfriend.DownloadController;
import com.dorvatia.love.modul.liveroom.songfriend.SongDownloadTest;
import com.dorvatia.love.modul.liveroom.songfriend.hot.SongFriendSearchPanel;
import com.dorvatia.love.stubserver.ChatHandler;
import com.dorvatia.love.stubserver.GiftHandler;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;
import com.zaltatro.common.FromAppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Singing between the matchmaker and a guest on the mic: she invites him (he accepts and picks
 * the song he sings, which the room learns of until he ends it, or refuses), and he asks to sing
 * a song, which she refuses; asking twice is refused by the server and told to him.
 */
@RunWith(RobolectricTestRunner.class)
public class SongInviteTest extends WithStandInServer {

    private static Dialog inviteDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.cp_invite_dialog_agree) != null) {
                return d;
            }
        }
        return null;
    }

    private static String invite(State.User matchmaker, State.User guest, long roomId) throws Exception {
        return LiveRoomActivityTest.post("/cupid/song/invite", "token=" + matchmaker.token + "&roomId=" + roomId
                + "&inviteKid=" + guest.id);
    }

    /** Who sings in the room, by the stand-in's sing state (0: nobody). */
    private static long singer(long roomId) {
        try {
            com.google.gson.JsonObject now = JsonParser.parseString(LiveRoomActivityTest.post("/cupid/song/roomSingStatus",
                    "roomId=" + roomId)).getAsJsonObject().getAsJsonObject("data");
            return now.get("status").getAsInt() == 1 ? now.get("singerKugouId").getAsLong() : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Taps the sing button of the song's row in the song panel. */
    private static void sing(RecyclerView list, String song) throws Exception {
        LiveRoomActivityTest.waitFor(() -> SongFriendSearchTest.row(list, song) != null);
        View row = (View) SongFriendSearchTest.row(list, song).getParent();
        while (row.findViewById(R.id.fa_song_sing) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.fa_song_sing).performClick();
    }

    @Test
    public void invitedToSingTheGuestAcceptsOrRefusesAndHisOwnRequestIsRefused() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000061", "红娘小云", 2);
        State.User guest = LiveRoomActivityTest.user("13800000062", "小郑", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        SongFriendSearchTest.onTheMic(matchmaker, guest, roomId);
        // the app starts logged in; its main screen opens the push socket the room's commands come by
        ImTestUsers.loginApp(guest);
        FromAppStart.mainScreen();
        ChatHandler.Push push = server.area(ChatHandler.class).push;
        LiveRoomActivityTest.waitFor(() -> push.clients.containsValue(guest.id));
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(guest, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getRoomMode() == 2);

        // invited, he accepts: the song panel opens for him to pick the song, which he then sings
        invite(matchmaker, guest, roomId);
        LiveRoomActivityTest.waitFor(() -> inviteDialog() != null);
        Dialog dialog = inviteDialog();
        assertEquals("邀请你为对方唱首歌", ((TextView) dialog.findViewById(R.id.cp_invite_male_tips)).getText().toString());
        dialog.findViewById(R.id.cp_invite_dialog_agree).performClick();
        LiveRoomActivityTest.waitFor(() -> SongFriendSearchPanel.requestType == 10012 && ShadowDialog.getLatestDialog().isShowing());
        Dialog panel = ShadowDialog.getLatestDialog();
        sing(panel.findViewById(R.id.boss_team_search_recycler), "甜蜜蜜");
        String hash = null;
        for (com.google.gson.JsonElement song : JsonParser.parseString(LiveRoomActivityTest.post("/cupid/song/visitorSongList",
                "page=1")).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list")) {
            if ("甜蜜蜜".equals(song.getAsJsonObject().get("name").getAsString())) {
                hash = song.getAsJsonObject().get("songHash").getAsString();
            }
        }
        assertEquals(hash, RoomState.getSessionTag());
        assertTrue(!panel.isShowing());

        // the song downloads and plays: the room learns that he sings; 关闭 → 立即结束 ends it there too
        SongDownloadTest.drive(RuntimeEnvironment.getApplication(), DownloadController.getInstance(RuntimeEnvironment.getApplication()), hash);
        LiveRoomActivityTest.waitFor(() -> singer(roomId) == guest.id);
        assertEquals(guest.id, singer(roomId));
        room.get().findViewById(R.id.fx_song_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        LiveRoomActivityTest.waitFor(() -> singer(roomId) == 0);
        assertEquals(0, singer(roomId));

        // invited again, he refuses: the server has no invite left for him to accept
        invite(matchmaker, guest, roomId);
        LiveRoomActivityTest.waitFor(() -> inviteDialog() != null);
        inviteDialog().findViewById(R.id.cp_invite_dialog_cancel).performClick();
        LiveRoomActivityTest.waitFor(() -> !server.area(GiftHandler.class).songInvites.containsKey(roomId));
        String late = LiveRoomActivityTest.post("/cupid/song/acceptInvitation", "token=" + guest.token + "&roomId=" + roomId);
        assertEquals(100010, JsonParser.parseString(late).getAsJsonObject().get("code").getAsInt());

        // he asks to sing a song (twice: the second is refused), and she refuses it
        room.get().findViewById(R.id.cp_liveroom_bottom_sing).performClick();
        RecyclerView hot = ShadowDialog.getLatestDialog().findViewById(R.id.boss_team_search_recycler);
        sing(hot, "小幸运");
        LiveRoomActivityTest.waitFor(() -> "已发出申请，等待主持处理".equals(SongFriendSearchTest.toast()));
        sing(hot, "小幸运");
        LiveRoomActivityTest.waitFor(() -> "你已经点过歌了，等待主持处理".equals(SongFriendSearchTest.toast()));
        assertEquals("你已经点过歌了，等待主持处理", SongFriendSearchTest.toast());
        LiveRoomActivityTest.post("/cupid/song/refuseApplication", "token=" + matchmaker.token + "&roomId=" + roomId
                + "&applyKid=" + guest.id);
        LiveRoomActivityTest.waitFor(() -> "主持人拒绝了你的唱歌申请".equals(SongFriendSearchTest.toast()));
        assertEquals("主持人拒绝了你的唱歌申请", SongFriendSearchTest.toast());
    }
}
