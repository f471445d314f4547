/*
 * Shows the live room's gift store panel and sends gifts in response to EventBus events. The
 * constructor puts the shared GiftPageManager into GiftStoreFragment's static field and builds one
 * GiftStoreDialog. showGiftDialog shows that dialog only when neither it nor a fragment under its
 * tag is already added. postGiftEvent posts a send event for the gift with id 1. onEventMainThread
 * picks a receiver from the event or from RoomState, then sends through the dialog unless
 * event.user.needNotice is true.
 */
package com.dorvatia.love.modul.liveroom.gift.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.event.GiftSendEvent;
import com.dorvatia.love.modul.liveroom.entity.GiftSendParams;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgent;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.presenter.GiftPagePresenter;
import com.dorvatia.love.modul.liveroom.gift.pager.GiftPageManager;
import com.dorvatia.love.modul.liveroom.gift.ui.GiftUi;
import com.dorvatia.love.modul.user.UserSession;

import de.greenrobot.event.EventBus;

//提供礼物面板展示
public class GiftDialogPresenter extends BaseRoomPresenter implements GiftUi.GiftView {

    private GiftStoreDialog dialog;

    private GiftPagePresenter presenter;

    private FragmentActivity fragmentActivity;

    public GiftDialogPresenter(FragmentActivity activity, LiveRoomHost roomInfo, GiftAgent agent) {
        super(activity, roomInfo);
        fragmentActivity = activity;
        // Static assignment. onEventMainThread and the dialog's send callback both read gifts
        // through GiftStoreFragment.giftManager, so it must be set before any send.
        GiftStoreFragment.giftManager = GiftPageManager.getInstance();
        presenter = new GiftPagePresenter(this);
        // newInstance stores roomInfo and agent in static fields of GiftStoreDialog, so any later
        // newInstance call replaces them for every dialog instance.
        dialog = GiftStoreDialog.newInstance(roomInfo, agent);
    }


    public void showGiftDialog(GiftTarget giftTarget, int source, GiftAgent giftAgent) {

        if (dialog == null) {
            // Runs only if the field was cleared, and passes the inherited delegate field as the
            // room host.
            dialog = GiftStoreDialog.newInstance(delegate, giftAgent);
        }
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag("");
        // Both checks are needed: isAdded covers this instance, and the tag lookup covers a dialog
        // already added to the FragmentManager by another instance under the same tag.
        if (!dialog.isAdded() && existing == null) {
            //防止重叠添加，出现两个画面
            dialog.showForReceiver(fragmentActivity.getSupportFragmentManager(), "", giftTarget, source);
            // Commits the queued show transaction at once, so a second showGiftDialog call right
            // after this one already sees isAdded as true.
            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        }

    }

    public static void postGiftEvent(GiftTarget receiver) {
        // Returns null when gift id 1 is not in the loaded list, and then nothing is posted.
        GiftSendEvent giftSendEvent = buildSendEvent(receiver);
        if (giftSendEvent != null) {
            EventBus.getDefault().post(giftSendEvent);
        }

    }

    private static GiftSendEvent buildSendEvent(GiftTarget receiver) {
        GiftPageManager giftManager = GiftPageManager.getInstance();
        GiftListInfo.GiftList gift = giftManager.getGiftById(1);
        if (gift != null) {
            GiftSendParams params = new GiftSendParams(gift.id, gift.price, false, gift.imageTrans);
            params.isAlbum = gift.isAlbum == 1;
            params.isPk = gift.isPk == 1;
            // The event carries a count of 1 and the current account id as sender.
            return new GiftSendEvent(receiver, params, 1, UserSession.getAccountId());
        }
        return null;
    }

    //监听通知送礼
    public void onEventMainThread(GiftSendEvent event) {
        // The receiver is chosen in this order: an event target with a positive kugouId, then the
        // viewer actor, then the anchor. With no anchor the handler returns before changing
        // anything, even when a viewer exists.
        if (event == null || event.user == null) return;

        if (event.target != null && event.target.kugouId > 0) {
            dialog.receiver = event.target;
        } else {
            if (RoomState.getAnchorActor() == null) return;
            if (RoomState.getViewerActor() != null) {
                dialog.receiver = new GiftTarget(RoomState.getViewerActor().kugouId,
                        RoomState.getViewerActor().name, RoomState.getViewerActor().userLogo,
                        RoomState.getViewerActor().gender);
            } else {
                dialog.receiver = new GiftTarget(RoomState.getAnchorActor().kugouId,
                        RoomState.getAnchorActor().name, RoomState.getAnchorActor().userLogo,
                        RoomState.getAnchorActor().gender);
            }
        }


        // The dialog's receiver has already been replaced at this point; only the send is skipped.
        if (event.user.needNotice) return;


        // The count is cast to int. A count of 0 or less makes sendGift fall back to the dialog's
        // own selected count.
        GiftListInfo.GiftList gift = GiftStoreFragment.giftManager.getGiftById(event.user.giftId);
        if (gift != null) {
            dialog.sendGift(gift, (int) event.count);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateSendState(boolean enableSend, int pkState) {
        // Passes the enable flag and the pk state to the page presenter built in the constructor;
        // this does nothing once presenter is null.
        if (presenter != null) {
            presenter.onSelectionChanged(enableSend, pkState);
        }
    }

    /**
     * The GiftView methods are empty, and getContentView returns null.
     */
    @Override
    public void setCallback(GiftUi.GiftViewCallback callback) {

    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void updateLayout(boolean fullScreen, boolean show) {

    }


}
