/*
 * Presenter base that holds the LiveRoomHost, delivers Messages to the host's handleMessage on the
 * main thread, looks up the host's pusher and finds views under rootView. Once onDestroy clears
 * the host, dispatching does nothing and getPusher returns null.
 */
package com.dorvatia.love.modul.liveroom;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;

import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public abstract class BaseRoomPresenter extends BasePresenter {

    protected LiveRoomHost delegate;

    public BaseRoomPresenter(Activity activity, LiveRoomHost roomHost) {
        super(activity);
        this.delegate = roomHost;
    }

    protected LiveRoomHost getRoomDelegate() {
        return delegate;
    }

    protected void dispatchMessage(final Message message) {
        if (delegate != null) {
            // Compares thread ids: on the main thread the host handles the message right away, and
            // on any other thread RxJava posts it to the main thread to be handled later.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                delegate.handleMessage(message);
            } else {
                // 非主线程时切换到主线程再分发
                Observable.just(message).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<Message>() {
                            @Override
                            public void call(Message o) {
                                deliver(o);
                            }

                            public void deliver(Message msg) {
                                // Checks delegate again, because onDestroy may clear it between
                                // posting and delivery.
                                if (delegate != null) delegate.handleMessage(msg);
                            }
                        });
            }
        }
    }

    protected void dispatchWhat(int what) {
        dispatchMessage(obtainMessage(what));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    protected ThridPusher getPusher() {
        return delegate != null ? delegate.getPusher() : null;
    }


    public final <T extends View> T findViewById(@IdRes int id) {
        // An id of -1 returns null without searching rootView.
        if (id == -1) return null;
        return (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewAndBindClick(@IdRes int resId, View.OnClickListener listener) {
        if (resId == -1) return null;
        // The id must name a view under rootView, because the result gets its click listener
        // without a null check.
        T v = (T) rootView.findViewById(resId);
        v.setOnClickListener(listener);
        return v;
    }

}
