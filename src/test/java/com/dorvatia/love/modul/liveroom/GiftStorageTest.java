package com.dorvatia.love.modul.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.MainThread;
import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftPanelFragment;
import com.dorvatia.love.modul.liveroom.gift.dialog.GiftStoreDialog;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.stubserver.State;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The storage gifts: the gift panel's warehouse tab lists the free gifts the viewer holds (three
 * roses); a number typed in the number pad that is 0 is refused, one above what he holds is
 * refused before sending, and two roses go to the matchmaker and leave one.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftStorageTest extends WithStandInServer {

    /**
     * Returns the tab bar child whose text equals text, or null when none does. Every child is
     * cast to TextView, so the bar must hold only text views, and typeCount clicks the result
     * directly, so the tab must exist.
     */
    private static View tab(GiftStoreDialog panel, String text) {
        ViewGroup bar = panel.getView().findViewById(R.id.fa_gift_num_tabbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    /** The warehouse item of the gift, on the shown page. */
    private static GiftListInfo.GiftList stored(int giftId) {
        // Takes the pager's first child as the shown page and checks each item's tag under the
        // fa_gridlayout key. A null pager, an empty page or no matching id all give null, which
        // waitFor treats as not loaded yet.
        ViewGroup page = GiftPanelFragment.pager == null ? null : (ViewGroup) GiftPanelFragment.pager.getChildAt(0);
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            Object gift = page.getChildAt(i).getTag(R.id.fa_gridlayout);
            if (gift instanceof GiftListInfo.GiftList && ((GiftListInfo.GiftList) gift).id == giftId) {
                return (GiftListInfo.GiftList) gift;
            }
        }
        return null;
    }

    /** A tap of a key (the pad ignores one within 300 ms of the last). */
    private static void tap(View key) {
        // Waiting 310 ms, just over the window, before each press keeps keys from being dropped;
        // typing "2" and confirming costs two waits, 620 ms.
        MainThread.idleFor(Duration.ofMillis(310));
        key.performClick();
    }

    /** Types the number on the pad and confirms it. */
    private static void typeCount(GiftStoreDialog panel, String digits) {
        tab(panel, "自定义").performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.fa_digit_0, R.id.fa_digit_1, R.id.fa_digit_2, R.id.fa_digit_3, R.id.fa_digit_4,
                R.id.fa_digit_5, R.id.fa_digit_6, R.id.fa_digit_7, R.id.fa_digit_8, R.id.fa_digit_9};
        for (char c : digits.toCharArray()) {
            // A digit picks its key by its offset from '0': '5' gives index 5, which is
            // R.id.fa_digit_5; only the characters 0 to 9 are valid.
            tap(pad.findViewById(keys[c - '0']));
        }
        tap(pad.findViewById(R.id.fa_confirm_btn));
    }

    private static int roses(State.User u) throws Exception {
        // Asks the server, not the panel, for the user's stored gifts by his id, and returns the
        // num of the entry with id 1, the gift the page shows as stored(1). With no such entry the
        // count is 0.
        String list = LiveRoomActivityTest.post("/cupid/gift/storageGiftList", "std_kid=" + u.id);
        for (com.google.gson.JsonElement g : JsonParser.parseString(list).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("giftList")) {
            if (g.getAsJsonObject().get("id").getAsInt() == 1) {
                return g.getAsJsonObject().get("num").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void storedRosesGoToTheMatchmakerAndABadCountIsRefused() throws Exception {
        State.User matchmaker = LiveRoomActivityTest.user("13800000081", "红娘小琴", 2);
        State.User viewer = LiveRoomActivityTest.user("13800000082", "小卫", 1);
        long roomId = LiveRoomActivityTest.openRoom(matchmaker);
        ActivityController<LiveRoomActivity> room = LiveRoomActivityTest.enterAs(viewer, roomId);
        LiveRoomActivityTest.waitFor(() -> RoomState.getAnchorActor() != null);
        room.get().findViewById(R.id.yd_gift_list_btn).performClick();
        // A one-element array lets the lambda keep the fragment it finds, since a captured local
        // must be effectively final. A fragment counts only once its view exists, because the
        // lines after it read views from it.
        GiftStoreDialog[] panel = new GiftStoreDialog[1];
        LiveRoomActivityTest.waitFor(() -> {
            for (Fragment f : room.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof GiftStoreDialog && f.getView() != null) {
                    panel[0] = (GiftStoreDialog) f;
                }
            }
            return panel[0] != null;
        });
        ((ViewPager) panel[0].getView().findViewById(R.id.cp_gift_tab_viewpager)).setCurrentItem(1);
        LiveRoomActivityTest.waitFor(() -> stored(1) != null);
        assertEquals(3, stored(1).num);
        assertEquals(GiftStoreDialog.warehouseTabTag, panel[0].currentTab);

        // 0 is refused by the pad, which stays open
        typeCount(panel[0], "0");
        LiveRoomActivityTest.waitFor(() -> "数量不能为0哦".equals(SongFriendSearchTest.toast()));
        assertEquals("数量不能为0哦", SongFriendSearchTest.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fa_cancel));

        // 5 roses: more than the 3 he holds, refused before it is sent
        typeCount(panel[0], "5");
        View send = panel[0].getView().findViewById(R.id.fa_send_gift_btn);
        send.performClick();
        LiveRoomActivityTest.waitFor(() -> "包裹里没有足够数量的礼物，请重新选择".equals(SongFriendSearchTest.toast()));
        assertEquals("包裹里没有足够数量的礼物，请重新选择", SongFriendSearchTest.toast());
        // The server still holds 3, so the refused send never reached it.
        assertEquals(3, roses(viewer));

        // 2 roses go to the matchmaker: one is left
        typeCount(panel[0], "2");
        send.performClick();
        LiveRoomActivityTest.waitFor(() -> {
            // roses throws checked exceptions that a BooleanSupplier cannot, so a failed call
            // counts as not done and polling goes on; 3 held minus 2 sent leaves 1.
            try {
                return roses(viewer) == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, roses(viewer));
    }
}
