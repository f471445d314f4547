package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManagerTest;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A big gift that another user sends in the room plays its SVGA animation (the pack the app
 * downloaded at its start, read by the SVGA render); a second big gift sent while it plays waits
 * in the queue and plays after it, so the animation shows for both movies' length. A small gift
 * has no pack and plays none.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftAnimationTest extends WithStandInServer {

    @Test
    public void bigGiftsOfOthersPlayTheirAnimationsOneAfterTheOther() throws Exception {
        AnimationDownloadManagerTest.onWifiWithTheDownloaderBound();

        State.User matchmaker = LiveRoomActivityTest.user("13800000071", "红娘小玉", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000072", "小冯", 1);
        State.User other = LiveRoomActivityTest.user("13800000073", "小陈", 1);
        other.coin = 5000;
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        // the app starts logged in; its main screen opens the push socket and fetches the packs
        LiveRoomActivityTest.mainScreenWithPushAs(viewer);
        AnimationDownloadManager packs = AnimationDownloadManager.getInstance();
        LiveRoomActivityTest.waitFor(() -> packs.hasResource(4, false) && packs.hasResource(5, false));
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);
        int dialogs = ShadowDialog.getShownDialogs().size();

        // 爱心 has no pack: it plays no animation
        LiveRoomActivityTest.post("/cupid/gift/sendGift", "std_kid=" + other.id + "&giftId=3&num=1&toKgId="
                + matchmaker.id + "&roomId=" + roomId);
        long later = System.currentTimeMillis() + 2000;
        LiveRoomActivityTest.waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // 跑车, then 城堡 while it plays
        LiveRoomActivityTest.post("/cupid/gift/sendGift", "std_kid=" + other.id + "&giftId=4&num=1&toKgId="
                + matchmaker.id + "&roomId=" + roomId);
        LiveRoomActivityTest.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog animation = ShadowDialog.getLatestDialog();
        long start = SystemClock.uptimeMillis();
        LiveRoomActivityTest.post("/cupid/gift/sendGift", "std_kid=" + other.id + "&giftId=5&num=1&toKgId="
                + matchmaker.id + "&roomId=" + roomId);

        // each pack's movie is 20 frames at 20 fps: the two play one after the other for about 2 s
        long lastShown = start;
        while (SystemClock.uptimeMillis() - lastShown < 1500 && SystemClock.uptimeMillis() - start < 10_000) {
            MainThread.idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (animation.isShowing()) {
                lastShown = SystemClock.uptimeMillis();
            }
        }
        long played = lastShown - start;
        assertTrue("played " + played + " ms", played >= 1900 && played < 3000);
        assertFalse(animation.isShowing());
    }
}
