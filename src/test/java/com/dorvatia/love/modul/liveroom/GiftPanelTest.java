package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftStoreDialog;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftStoreFragment;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageManager;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The gift panel of a live room: it lists the gifts and the viewer's coin; sending a gift to the
 * matchmaker takes its price off the coin, and a gift the coin does not cover is refused and the
 * wallet opens to recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftPanelTest extends WithStandInServer {

    private static GiftStoreDialog panel(LiveRoomActivity room) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof GiftStoreDialog) {
                return (GiftStoreDialog) f;
            }
        }
        return null;
    }

    /** The item of the shown page that holds the gift. */
    private static View item(int giftId) {
        ViewGroup page = (ViewGroup) GiftStoreFragment.giftPager.getChildAt(0);
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            Object gift = page.getChildAt(i).getTag(R.id.fa_gridlayout);
            if (gift instanceof GiftListInfo.GiftList && ((GiftListInfo.GiftList) gift).id == giftId) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aGiftCostsItsPriceAndOneTheCoinDoesNotCoverOpensTheWallet() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000021", "红娘小丽", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000022", "小李", 1);
        viewer.coin = 60;
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);

        room.get().findViewById(R.id.yd_gift_list_btn).performClick();
        LiveRoomActivityTest.waitFor(() -> panel(room.get()) != null && GiftStoreFragment.giftPager != null
                && item(3) != null && UserSession.getLatitude() == 60);
        GiftStoreDialog dialog = panel(room.get());
        assertNotNull(dialog);
        TextView balance = dialog.getView().findViewById(R.id.fa_account_total_balance_text);
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith("60"));
        View send = dialog.getView().findViewById(R.id.fa_send_gift_btn);

        // 跑车 costs 520, more than the 60 coins: refused before it is sent, the wallet opens
        item(4).performClick();
        send.performClick();
        LiveRoomActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.fa_toast_message);
        assertEquals("金币不够，请充值", toast.getText().toString());
        Intent wallet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(wallet);
        assertEquals(60, viewer.coin);

        // 爱心 costs 52: the server takes it off the 60 coins and the panel shows what is left
        // (a tap within 300 ms of the last one is ignored)
        Thread.sleep(400);
        MainThread.idleFor(java.time.Duration.ofMillis(400));
        item(3).performClick();
        send.performClick();
        LiveRoomActivityTest.waitFor(() -> viewer.coin == 8 && UserSession.getLatitude() == 8);
        assertEquals(8, viewer.coin);
        assertEquals(8, UserSession.getLatitude(), 0);
        room.pause().stop().destroy();
    }

    @Test
    public void fastSendAsTheFirstActionSendsARose() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000029", "红娘小敏", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000030", "小周", 1);
        viewer.coin = 5;
        // as at the app's start: no gift list yet (another test's stays in the singleton)
        GiftPageManager.getInstance().setGiftList(new GiftListInfo());
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, LiveRoomActivityTest.openRoom(matchmaker));
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null && UserSession.getLatitude() == 5
                && GiftPageManager.getInstance().getGiftCount() > 0);

        room.get().findViewById(R.id.yd_fast_send_gift_btn).performClick();
        LiveRoomActivityTest.waitFor(() -> viewer.coin == 4);
        assertEquals(4, viewer.coin);
    }
}
