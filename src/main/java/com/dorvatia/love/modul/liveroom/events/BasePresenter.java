/*
 * Base for live-room presenters, tying each one to a host Activity and to the default EventBus.
 * Construction registers with EventBus when needsEventBus() allows it and marks the presenter
 * alive. onDestroy reverses both steps, after which isUnavailable() reports true. The pause,
 * attach and show hooks only set flags or do nothing here, and subclasses or PresenterManager
 * drive them. The static obtainMessage helpers fill pooled Messages for Handler-based dispatch.
 */
package com.dorvatia.love.modul.liveroom.events;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.view.View;

import com.dorvatia.love.CPApplication;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;

import de.greenrobot.event.EventBus;

public abstract class BasePresenter {
    protected View rootView;
    protected Activity activity;

    protected volatile boolean alive = false;//当前Presenter是否alive
    protected volatile boolean paused = false;//当前Presenter是否被暂停
    protected boolean pending = false;

    public BasePresenter(final Activity activity) {
        this.activity = activity;
        // needsEventBus() runs inside the super constructor, so an override must not read subclass
        // fields, because they are not yet initialised at this point.
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }
        alive = true;
    }

    public Resources getResources() {
        // With no activity this falls back to application resources, so callers always get a
        // Resources instance.
        return activity != null ? activity.getResources() : CPApplication.getApplication().getResources();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * getActivity3, getHostActivity, getResources3 and getHostResources are the names that many
     * presenters call the host activity and its resources by.
     */
    public Activity getActivity3() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public Resources getResources3() {
        return getResources();
    }

    public Resources getHostResources() {
        return getResources();
    }

    /**
     * True once the activity is gone or finishing, or after onDestroy has cleared alive; async
     * callbacks can check it before touching views.
     */
    public boolean isUnavailable() {
        return activity == null || activity.isFinishing() || !alive;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @CallSuper
    public void onDestroy() {
        // Subclasses overriding onDestroy must call super (see @CallSuper), or the presenter stays
        // registered on EventBus.
        alive = false;
        if (needsEventBus()) {
            EventBus.getDefault().unregister(BasePresenter.this);
        }
    }

    public Context getContext() {
        return activity;
    }

    public void attachView(View view) {
        this.rootView = view;
        // viewDetached mirrors rootView: false while a view is attached, true after detachView.
        viewDetached = false;
    }

    public void detachView() {
        rootView = null;
        viewDetached = true;
    }

    /**
     * No-op by default; PresenterManager.dispatchEvent calls it on every managed presenter with
     * the same code.
     */
    public void handleEvent(int event) {
    }

    protected boolean needsEventBus() {
        return true;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Empty subscriber method; EventBus 2 looks up onEvent* methods by name, so every registered
     * presenter has at least one and register does not fail.
     */
    public void onEventMainThread(IntObjectPair event) {
    }

    /**
     * 当前是否已与View解绑
     */
    private boolean viewDetached;

    public static Message obtainMessage(int what) {
        // Message.obtain reuses pooled instances; fields not set here keep their reset defaults.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtainMessage(int what, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    public static Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

    public static Message obtainMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }
}
