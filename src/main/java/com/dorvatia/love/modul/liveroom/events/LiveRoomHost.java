/*
 * Contract for the host activity: it handles Messages and exposes the stream pusher and touch
 * delegate.
 */
package com.dorvatia.love.modul.liveroom.events;

import android.os.Handler;

import com.dorvatia.love.modul.liveroom.delegate.TouchListenerDelegate;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;

public interface LiveRoomHost extends Handler.Callback {
    ThridPusher getPusher();
    TouchListenerDelegate getDelegate();
}
