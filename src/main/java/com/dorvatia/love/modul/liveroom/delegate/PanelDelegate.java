package com.dorvatia.love.modul.liveroom.delegate;

import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.liveroom.RoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.beauty.EffectParam;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterItem;
import com.dorvatia.love.modul.liveroom.entity.PushStreamInfo;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.events.PresenterManager;

/**
 * The room's video panel: the three seats (matchmaker, male and female guest) with their
 * published streams ({@link LiveRoomActorDelegate}) and, for the audience, the room's pulled
 * stream ({@link ViewerVideoViewDelegate}). Both follow the activity's lifecycle through the
 * presenter manager.
 */
public class PanelDelegate extends RoomPresenter {

    private final LiveRoomActorDelegate actorDelegate;
    private final ViewerVideoViewDelegate viewerDelegate;
    private View loadingWrapper;

    public PanelDelegate(FragmentActivity activity, PresenterManager lifecycle, LiveRoomHost host) {
        super(activity, lifecycle, host);
        actorDelegate = new LiveRoomActorDelegate(activity, host);
        viewerDelegate = new ViewerVideoViewDelegate(activity, host);
        forwardEvent(actorDelegate);
        forwardEvent(viewerDelegate);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        actorDelegate.attachView(view);
        viewerDelegate.attachView(view.findViewById(R.id.yd_liveroom_viewer));
    }

    /**
     * The loading spinner sits over the panel.
     */
    public void bindLoadingWrapper(View wrapper) {
        loadingWrapper = wrapper;
        if (loadingWrapper != null) {
            loadingWrapper.bringToFront();
        }
    }

    /**
     * The matchmaker opens the room: the seats are drawn and the stream to publish is asked for.
     */
    public void initPanel() {
        actorDelegate.reloadSeats();
    }

    public void handleNetworkInfo(NetworkInfo info) {
        viewerDelegate.onNetworkChanged(info);
    }

    public void pauseOnError() {
        viewerDelegate.onPhoneCalling();
    }

    public void resumeOnIdle() {
        viewerDelegate.onPhoneOff();
    }

    /**
     * The room's information has arrived: the seats show their users; the audience plays the
     * room's stream.
     */
    public void onRoomInfoReady() {
        actorDelegate.reloadSeats();
        actorDelegate.refreshMicStatus();
        if (RoomState.resolveRole() == 0) {
            viewerDelegate.open();
        }
    }

    /**
     * The seats changed (someone went on or off the mic).
     */
    public void onMicListReady() {
        actorDelegate.reloadAllSeats();
        actorDelegate.refreshMicStatus();
    }

    public void updatePanel() {
        actorDelegate.reloadAllSeats();
    }

    /**
     * The matchmaker's stream to publish is known: publishing starts.
     */
    public void showCurrentTab() {
        publish();
    }

    /**
     * A guest's stream to publish is known after the seat changed: the guest publishes from its
     * seat.
     */
    public void onLinkRejected() {
        publish();
    }

    private void publish() {
        PushStreamInfo streamInfo = RoomState.getPushStreamInfo();
        if (streamInfo == null) {
            return;
        }
        viewerDelegate.stopVideo();
        actorDelegate.startPublish(streamInfo, true);
        actorDelegate.loginRoom(RoomState.getRoomId());
        actorDelegate.refreshMicStatus();
    }

    public void stopPublish() {
        actorDelegate.stopPublish();
    }

    public void openPanelView() {
        actorDelegate.showPlayers();
    }

    public void closePanelView() {
        actorDelegate.hidePlayers();
    }

    public void dismissPanel() {
        actorDelegate.showPlayers();
    }

    public void applyEffectParam(EffectParam param) {
        actorDelegate.applyBeauty(param);
    }

    public void applyFilterItem(FilterItem filterItem) {
        actorDelegate.applyFilter(filterItem);
    }

    /**
     * The beauty dialog closed: the camera is switched off and on so the settings take effect.
     */
    public void refreshBeauty() {
        actorDelegate.resume();
    }

    public void refreshSinging() {
        actorDelegate.restartStream();
    }

    public void restartSinging() {
        actorDelegate.playGuestBeckoning();
    }

    public void clearPanel() {
        actorDelegate.restartStream();
    }

    public void onSingStarted(long kugouId, int role, String songName) {
        actorDelegate.showSingingTip(kugouId, role, songName);
    }

    public void onSingStop() {
        actorDelegate.hideSingingTips();
    }

    public void showPanelMessage(String message) {
        actorDelegate.showDateHelperTip(message);
    }

    /**
     * The room ended or closed: nothing plays or publishes any more.
     */
    public void resetPanel() {
        actorDelegate.stopPublish();
        viewerDelegate.onRoomClosed();
    }

    public void releasePlayer() {
        actorDelegate.stopPublish();
        viewerDelegate.stopPlayer();
    }
}
