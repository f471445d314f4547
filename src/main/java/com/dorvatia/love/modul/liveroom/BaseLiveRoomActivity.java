/*
 * Base live-room screen that keeps the display on, watches connectivity broadcasts and phone call
 * state, and forwards each lifecycle step to a PresenterManager that getRoomDelegate or
 * forwardRoomEvent creates on first use. Subclasses react through the empty hooks
 * onNetworkChanged, showError, onPhoneIdle and onLeaveRoom. finish reports leaving the room and
 * sets exitReported, so onDestroy reports only when finish was not called. The phone listener and
 * the message handler reach the activity through weak references and ignore events once it is
 * finishing.
 */
package com.dorvatia.love.modul.liveroom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.events.PresenterManager;
import com.dorvatia.love.modul.mainframe.holder.MainFrameEvent;
import com.zaltatro.common.player.fxplayer.pusher.ThridPusher;
import com.zaltatro.dorvatia.allinone.base.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class BaseLiveRoomActivity extends BaseUIActivity implements LiveRoomHost {

    protected ThridPusher pusher;

    protected Activity activity;
    /**
     * Set by finish so that onDestroy skips its own leave report; stays false when the activity is
     * destroyed without finish having been called.
     */
    protected boolean exitReported;

    protected TelephonyManager telephonyManager = null;
    private PhoneStateHandler phoneListener;
    /**
     * -1 means no call state has been seen since the last onStart, so the first IDLE after
     * listening starts does not count as a call ending.
     */
    private int lastCallState = -1;

    /**
     * Messages reach the activity's handleMessage only while it is still referenced and not
     * finishing.
     */
    protected final Handler handler = new MessageHandler(this);

    private PresenterManager roomDelegate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTint(false);
        super.onCreate(savedInstanceState);
        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // May be null, so onStart and onDestroy check it before use; the listener is registered in
        // onStart, not here.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateHandler(this);
        registerNetworkReceiver();
    }

    /**
     * 网络状态发生改变
     */
    public void onNetworkChanged(NetworkInfo info) {
    }

    /**
     * 电话中断播放的错误信息
     */
    public void showError() {
    }

    public void onPhoneIdle() {
    }

    /**
     * Registers the network receiver unless it already is; with notifyNow the current network is
     * reported to onNetworkChanged at once instead of at the next change.
     */
    protected void registerNetworkReceiver(boolean notifyNow) {
        if (!networkRegistered) {
            registerNetworkReceiver();
        }
        if (notifyNow) {
            onNetworkChanged(NetworkUtils.getActiveNetworkInfo());
        }
    }

    private boolean networkRegistered;

    /**
     * The flag is set before registering, so if registerReceiver throws, the exception is
     * swallowed and registerNetworkReceiver(boolean) will not try again.
     */
    private void registerNetworkReceiver() {
        networkRegistered = true;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        //noinspection EmptyCatchBlock
        try {
            registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the catch absorbs that, so this
     * can run even when registration never happened.
     */
    private void unregisterNetworkReceiver() {
        //noinspection EmptyCatchBlock
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                // Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast at
                // once; skipping it means onNetworkChanged fires only on later changes, and
                // registerNetworkReceiver(true) is the way to get an immediate report.
                if (!isInitialStickyBroadcast()) {
                    NetworkInfo info = NetworkUtils.getActiveNetworkInfo();
                    onNetworkChanged(info);
                }
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            // listen() reports the current call state straight away, usually IDLE; resetting to -1
            // keeps that first report from calling onPhoneIdle.
            lastCallState = -1;
        }
        // showAll and hideAll are paired with onStart and onStop, and resumeAll and pauseAll with
        // onResume and onPause, so presenters follow the activity's visibility.
        if (roomDelegate != null) roomDelegate.showAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (roomDelegate != null) roomDelegate.hideAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (roomDelegate != null) roomDelegate.resumeAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (roomDelegate != null) roomDelegate.pauseAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            // LISTEN_NONE stops callbacks before the references are dropped, so no call state
            // arrives after destruction.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            phoneListener = null;
        }
        if (roomDelegate != null) roomDelegate.destroyAll();
        unregisterNetworkReceiver();
        // Reports here only if finish did not, so each close through finish produces a single
        // leave report.
        if (!exitReported) {
            onLeaveRoom();

            EventReporter.reportRealtimeEvent("qs_leave_room", "1");
        }
    }

    protected void onLeaveRoom() {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (roomDelegate != null) roomDelegate.dispatchEvent(level);
    }

    public PresenterManager getRoomDelegate() {
        // Created on first request; onStart, onStop, onResume, onPause, onTrimMemory and onDestroy
        // all skip it while it is still null.
        if (roomDelegate == null) roomDelegate = new PresenterManager();
        return roomDelegate;
    }

    /**
     * Creates the manager if it is missing; a null presenter is ignored, but the manager still
     * exists afterward.
     */
    protected void forwardRoomEvent(BasePresenter o) {
        if (roomDelegate == null) roomDelegate = new PresenterManager();
        if (o != null) roomDelegate.addPresenter(o);
    }

    @Override
    public ThridPusher getPusher() {
        if (pusher == null) pusher = new ThridPusher(this);
        return pusher;
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy runs after finish, so it sees this flag and does not report a second time.
        exitReported = true;
        onLeaveRoom();

        EventReporter.reportRealtimeEvent("qs_leave_room", "1");
        // Only when the shared switch index is 12 is a MainFrameEvent posted on the default
        // EventBus.
        if (RoomState.getSwitchIndex() == 12) {
            EventBus.getDefault().post(new MainFrameEvent());
        }
    }


    private static class PhoneStateHandler extends PhoneStateListener {
        private final WeakReference<BaseLiveRoomActivity> activityRef;

        PhoneStateHandler(BaseLiveRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            BaseLiveRoomActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // RINGING and OFFHOOK both call showError; IDLE calls onPhoneIdle only after an
            // earlier state: after onStart, IDLE (-1 before) does nothing, then RINGING calls
            // showError, then IDLE calls onPhoneIdle.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    activity.showError();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (activity.lastCallState != -1) {
                        activity.onPhoneIdle();
                    }
                    break;
            }
            // Every state is recorded, including any not handled above, so the next IDLE knows a
            // state came before it.
            activity.lastCallState = state;
        }
    }

    private static class MessageHandler extends Handler {
        final WeakReference<BaseLiveRoomActivity> activityRef;

        public MessageHandler(BaseLiveRoomActivity roomActivity) {
            activityRef = new WeakReference<>(roomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseLiveRoomActivity roomActivity = activityRef.get();
            if (roomActivity != null && !roomActivity.isFinishing()) {
                roomActivity.handleMessage(msg);
            }
        }
    }
}
