/*
 * Shares one View's touch events among several listeners. attachView installs a single
 * OnTouchListener that hands each event to every registered listener in the order they were added.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

import java.util.ArrayList;
import java.util.List;

public class TouchListenerDelegate extends BaseDelegate {


    private List<View.OnTouchListener> touchListeners;

    public TouchListenerDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
    }

    @Override
    public void attachView(final View view) {
        super.attachView(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumerEvent = false;
                if (touchListeners != null) {
                    for (View.OnTouchListener touchListener : touchListeners) {
                        // Using |= means every listener is called even after one consumes the
                        // event. The event counts as consumed if any listener returned true, and
                        // each listener receives the attached view.
                        consumerEvent |= touchListener.onTouch(view, event);
                    }
                }
                return consumerEvent;
            }
        });
    }

    /**
     * The list is created on the first add. The same listener added twice is called twice, and
     * remove drops one occurrence.
     */
    public void addTouchListener(View.OnTouchListener listener) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<>();
        }
        touchListeners.add(listener);
    }

    public void removeTouchListener(View.OnTouchListener listener) {
        if (touchListeners == null) {
            return;
        }
        touchListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
