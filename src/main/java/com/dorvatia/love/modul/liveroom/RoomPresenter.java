/*
 * Room presenter that can add further presenters to a shared PresenterManager, so they get the
 * same lifecycle calls that manager dispatches; forwardEvent does nothing when no manager was
 * given.
 */
package com.dorvatia.love.modul.liveroom;

import android.support.v4.app.FragmentActivity;

import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.events.PresenterManager;

public abstract class RoomPresenter extends BaseRoomPresenter {
    private PresenterManager lifecycle;

    public RoomPresenter(FragmentActivity activity, PresenterManager lifecycle, LiveRoomHost delegate) {
        super(activity, delegate);
        this.lifecycle = lifecycle;
    }

    protected void forwardEvent(BasePresenter presenter) {
        if (lifecycle != null) lifecycle.addPresenter(presenter);
    }


}
