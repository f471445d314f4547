package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

/**
 * The network quality of the stream that this user publishes. The panel shows only while the
 * quality is poor (2: medium, 3 and above: bad) and hides when it recovers.
 */
public class NetStatusDelegate extends BaseRoomPresenter {

    public NetStatusDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        clearStatus();
    }

    public void updateStreamQuality(ZegoPublishStreamQuality quality) {
        if (rootView == null || quality == null) {
            return;
        }
        if (quality.quality < 2) {
            clearStatus();
            return;
        }
        if (rootView instanceof TextView) {
            ((TextView) rootView).setText(quality.quality == 2 ? "当前网络一般" : "当前网络较差");
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void clearStatus() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }
}
