/*
 * Base for live-room delegates: it keeps the host passed at construction and forwards messages to
 * it. On destroy it clears its view tag maps, runs the presenter teardown, then drops the host.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.view.View;

import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

import java.util.Map;

public abstract class BaseDelegate extends BasePresenter {


    private Map<View, Integer> viewIntTags;

    private Map<View, String> viewStringTags;

    protected LiveRoomHost liveRoomListener;


    public BaseDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity);
        this.liveRoomListener = liveRoomListener;
    }

    /**
     * Drops the message silently once the host is null, which is the case after onDestroy.
     */
    protected void dispatchMessage(Message msg) {
        if (liveRoomListener != null) {
            liveRoomListener.handleMessage(msg);
        }
    }

    /**
     * Subclasses that override this must call super; the host is nulled only after the presenter
     * teardown has run.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        if (viewIntTags != null) {
            viewIntTags.clear();
        }
        if (viewStringTags != null) {
            viewStringTags.clear();
        }
        super.onDestroy();
        liveRoomListener = null;
    }

}
