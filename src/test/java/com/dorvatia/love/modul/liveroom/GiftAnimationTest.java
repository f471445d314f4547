package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCallback;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.view.group.SVGAGroupRenderView;
import com.dorvatia.love.modul.liveroom.gift.core.view.mp4.MP4RenderView;
import com.dorvatia.love.modul.liveroom.gift.core.view.svga.SVGARenderView;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManagerTest;
import com.dorvatia.love.modul.liveroom.giftanim.ScrollManager;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgent;
import com.zaltatro.dorvatia.allinone.base.animationrender.agent.AnimationRenderAgentTest;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRender;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A big gift that another user sends in the room plays its SVGA animation (the pack the app
 * downloaded at its start, read by the SVGA render); a second big gift sent while it plays waits
 * in the queue and plays after it, so the animation shows for both movies' length. A small gift
 * has no pack and plays none. A gift view's player ends with its gift, a pause of the room
 * between: a finished one does not play on, and one is stopped when another gift replaces it or
 * the room is left. Two MP4 gifts share one player, which pauses with the room.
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A gift of one SVGA 2 pack whose movie is 10 frames at 20 fps, 500 ms a loop. */
    private AnimationItem gift() throws Exception {
        return gift("gift.svga", AnimationRenderAgentTest.svga());
    }

    /** A gift of one pack holding the file. */
    private AnimationItem gift(String file, byte[] data) throws Exception {
        File dir = tmp.newFolder();
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            out.write(data);
        }
        GiftDO giftDO = new GiftDO();
        giftDO.num = 1;
        AnimationItem item = new AnimationItem(giftDO);
        item.setTag(AnimationRenderAgent.parseResource(RuntimeEnvironment.getApplication(), dir.getPath()));
        return item;
    }

    /** Records what a render or a gift view reports. */
    private static class Seen implements RenderCallback, AnimationRenderListener {
        final List<String> seen = new ArrayList<>();

        public void onLoadResFail(AnimationItem item) { seen.add("fail"); }
        public void onLoadResSuccess(AnimationItem item) { seen.add("start"); }
        public void onErrorRender(AnimationItem item) { seen.add("error"); }
        public void onFinishingRender(AnimationItem item) { seen.add("finishing"); }
        public void onFinishRender(AnimationItem item) { seen.add("finish"); }
        public void onStart() { seen.add("start"); }
        public void onRepeat() { seen.add("repeat"); }
        public void onFinishing() { seen.add("finishing"); }
        public void onFinish() { seen.add("finish"); }
        public void onError(AnimationRenderException e) { seen.add("error"); }
    }

    /** The SVGA agent of a gift view, keeping each render it makes. */
    private static AnimationRenderAgent keeping(List<AnimationRender> renders) {
        return new AnimationRenderAgent() {
            @Override
            public AnimationRender createRenderPlayer(ViewGroup viewGroup, int type) {
                AnimationRender render = super.createRenderPlayer(viewGroup, type);
                renders.add(render);
                return render;
            }
        };
    }

    @Test
    public void aGroupGiftPlayedOverAnotherEndsTheOthersPlayer() throws Exception {
        List<AnimationRender> renders = new ArrayList<>();
        SVGAGroupRenderView view = new SVGAGroupRenderView(new FrameLayout(RuntimeEnvironment.getApplication())) {
            {
                animationRenderAgent = keeping(renders);
            }
        };
        Seen second = new Seen();
        view.playAnimation(gift(), new Seen());
        view.playAnimation(gift(), second);
        // no item, or one with no pack, fails alone and leaves the playing gift be
        Seen bad = new Seen();
        view.playAnimation(null, bad);
        view.playAnimation(new AnimationItem(new GiftDO()), bad);
        assertEquals(Arrays.asList("fail", "fail"), bad.seen);
        Seen first = new Seen();
        renders.get(0).setListener(first);
        MainThread.idleFor(Duration.ofMillis(700));
        assertEquals(Arrays.asList("start", "finishing", "finish"), second.seen);
        // neither the replaced player nor the finished one plays on
        renders.get(1).setListener(second);
        MainThread.idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(), first.seen);
        assertEquals(Arrays.asList("start", "finishing", "finish"), second.seen);
    }

    @Test
    public void aBigGiftEndsOnceAndEndsWithTheRoom() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AnimationRender> renders = new ArrayList<>();
        SVGARenderView view = new SVGARenderView(activity) {
            {
                animationRenderAgent = keeping(renders);
            }
        };
        Seen seen = new Seen();
        Seen replaced = new Seen();
        int listening = scrollListeners();
        view.playAnimation(gift(), replaced);
        view.playAnimation(gift(), seen);
        renders.get(0).setListener(replaced);
        // the room paused and resumed while it plays
        view.pause();
        view.resume();
        MainThread.idleFor(Duration.ofMillis(700));
        assertEquals(Arrays.asList("start", "finishing", "finish"), seen.seen);
        // the finished gift's player does not play on, nor does one playing when the room is left
        renders.get(1).setListener(seen);
        view.playAnimation(gift(), seen);
        // the room finishes, then releases its views (LiveRoomActivity.finish)
        activity.finish();
        view.release();
        MainThread.idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start", "finishing", "finish", "start"), seen.seen);
        // nor does the one a gift of the same kind replaced
        assertEquals(Arrays.asList("start"), replaced.seen);
        // and the released view no longer listens to the room's scrolls
        assertEquals(listening, scrollListeners());
    }

    /** How many listen to the room's scrolls. */
    private static int scrollListeners() throws Exception {
        Field listeners = ScrollManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(ScrollManager.getInstance())).size();
    }

    @Test
    public void anMp4GiftWaitingBehindAnotherPausesWithTheRoom() throws Exception {
        MP4RenderView view = new MP4RenderView(new FrameLayout(RuntimeEnvironment.getApplication()));
        Seen first = new Seen();
        Seen second = new Seen();
        // each movie is 800 ms
        view.playAnimation(gift("car.mp4", AnimationRenderAgentTest.mp4()), first);
        view.playAnimation(gift("car.mp4", AnimationRenderAgentTest.mp4()), second);
        view.onStop();
        MainThread.idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("start", "finishing"), first.seen);
        view.onResume();
        MainThread.idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("start", "finishing", "finish"), first.seen);
        assertEquals(Arrays.asList("start", "finishing", "finish"), second.seen);
    }
}
