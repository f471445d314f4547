/*
 * Handles a login conflict in a live room. Two IM command listeners, registered in the constructor
 * and removed in onDestroy, decide when a conflict has happened. On a conflict the room socket is
 * closed, the room push tag is unsubscribed, and a dialog is shown. Choosing to switch runs
 * resubscribePush, which reconnects the room. Cancelling finishes the host activity. subscribePush
 * and unsubscribePush are also public, and all three paths do nothing outside a live room.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.core.push.PushManager;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.websocket.ConnectCallbackAdapter;
import com.dorvatia.love.modul.liveroom.websocket.LiveRoomSocketImpl;
import com.dorvatia.love.modul.liveroom.websocket.entity.KickEntity;
import com.dorvatia.love.modul.liveroom.websocket.entity.LiveRoomSendMsgResult;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zaltatro.dorvatia.push.websocket.PushImpl;
import com.zaltatro.dorvatia.push.websocket.entity.ITagOperationCallBack;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * 登录冲突代理类
 */
public class LoginConflictDelegate extends BaseRoomPresenter {

    private static final String LOG_TAG = "com.dorvatia.love.modul.liveroom.delegate.s";
    private Dialog conflictDialog;

    /**
     * A 400100 result with no message is ignored. Any result with a non-empty message is treated
     * as a conflict, and that message becomes the dialog text.
     */
    private final TypedCommandDispatcher<LiveRoomSendMsgResult> sendResultListener = new TypedCommandDispatcher<LiveRoomSendMsgResult>(
            LiveRoomSendMsgResult.class) {
        @Override
        public void onContent(final LiveRoomSendMsgResult result) {
            super.onContent(result);
            if (result == null || TextUtils.isEmpty(result.getMsg())) {
                return;
            }

            // Teardown and dialog go through TaskFacade.executeImmediate instead of running inline
            // in the dispatcher callback. Unsubscribing comes first, so the room is already
            // disconnected while the user decides.
            TaskFacade.executeImmediate(new Runnable() {
                public void run() {
                    unsubscribePush();
                    showConflictDialog(result.getMsg());
                }
            });
        }
    };

    private final TypedCommandDispatcher<KickEntity> kickListener = new TypedCommandDispatcher<KickEntity>(
            KickEntity.class) {
        @Override
        public void onContent(final KickEntity entity) {
            super.onContent(entity);
            // All of these must hold before anything happens: the room socket is in HTTP mode, the
            // notice names the current chat id, its device equals this app's channel, and its
            // kick-out type is 2. A null entity, or a notice failing any one check, is dropped.
            if (entity == null || !LiveRoomSocketImpl.getInstance().isHttpMode() || entity.getRoomId() != RoomState.getChatId() ||
                    !AppHelper.getChannel().equals(entity.getDevice()) || entity.getKickOutType() != 2) {
                return;
            }

            // A matching notice without a message does nothing, so the default prompt in
            // showConflictDialog is never reached from here.
            if (!TextUtils.isEmpty(entity.getMsg())){
                TaskFacade.executeImmediate(new Runnable() {
                    public void run() {
                        unsubscribePush();
                        showConflictDialog(entity.getMsg());
                    }
                });
            }
        }
    };

    public LoginConflictDelegate(Activity activity, LiveRoomHost hostDelegate) {
        super(activity, hostDelegate);
        // 400100: send-message result, 400200: kick-out notice
        IMManager.getInstance().addMessageListener(400100, sendResultListener);
        IMManager.getInstance().addMessageListener(400200, kickListener);
    }

    /**
     * Nothing happens once isUnavailable reports true. The dialog is built on the first call and
     * reused afterwards. Its text is chosen only at creation, so later calls re-show it with the
     * first message.
     */
    private void showConflictDialog(String msg) {
        if (isUnavailable()) {
            return;
        }
        if (conflictDialog == null) {
            conflictDialog = DialogUtils.showDialog(getHostActivity(), "", TextUtils.isEmpty(msg) ? "你的账号在其他地方登陆了,是否切换" : msg, "切换", AppResources
                    .getString(R.string.cancel), false, true, new DialogUtils.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    resubscribePush();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    // Declining leaves the room by finishing the host activity.
                    dialog.dismiss();
                    activity.finish();
                }
            });
        } else {
            if (!conflictDialog.isShowing()) {
                conflictDialog.show();
            }
        }
    }

    /**
     * Passed to every connect call here, so each socket open, the first one or one after a
     * conflict, dispatches the same event to the room.
     */
    private ConnectCallbackAdapter connectCallback = new ConnectCallbackAdapter(){
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // room socket connected
            dispatchWhat(1000088);
        }
    };

    /**
     * The push agent is initialized and registered only while it has no application, so repeated
     * calls skip that step. After that, the tag "cupid_room:" plus the chat id is subscribed and
     * the room socket is connected.
     */
    public void subscribePush() {
        if (!RoomState.isLive()) {
            return;
        }
        if (FAPushAgent.get().getApplication() == null) {
            FAPushAgent.get().init(AppHelper.getApplication(), PushManager.getInstance(), AppHelper.getPushConfig());
            FAPushAgent.get().register();
        }
        PushImpl.getInstance(getContext()).subscribeTag(3, "cupid_room:" + RoomState.getChatId(), pushTagCallback);
        LiveRoomSocketImpl.getInstance().connect(RoomState.getChatId(), connectCallback);
    }



    /**
     * Runs the same steps as subscribePush and is reached only from the dialog's switch button,
     * after unsubscribePush has dropped the room.
     */
    private void resubscribePush() {
        if (!RoomState.isLive()) {
            return;
        }
        if (FAPushAgent.get().getApplication() == null) {
            FAPushAgent.get().init(AppHelper.getApplication(), PushManager.getInstance(), AppHelper.getPushConfig());
            FAPushAgent.get().register();
        }
        PushImpl.getInstance(getContext()).subscribeTag(3, "cupid_room:" + RoomState.getChatId(), pushTagCallback);
        LiveRoomSocketImpl.getInstance().connect(RoomState.getChatId(), connectCallback);
    }

    /**
     * Mirrors subscribePush: the socket is closed first, then the same cupid_room tag is
     * unsubscribed. The tag string must stay identical to the one that was subscribed.
     */
    public void unsubscribePush() {
        if (!RoomState.isLive()) {
            return;
        }
        if (FAPushAgent.get().getApplication() == null) {
            FAPushAgent.get().init(AppHelper.getApplication(), PushManager.getInstance(), AppHelper.getPushConfig());
            FAPushAgent.get().register();
        }
        LiveRoomSocketImpl.getInstance().close();
        PushImpl.getInstance(getHostActivity()).unsubscribeTag(3, "cupid_room:" + RoomState.getChatId(),
                pushTagCallback);
    }

    public void dismissConflictDialog(){
        if (conflictDialog != null && conflictDialog.isShowing()) {
            conflictDialog.dismiss();
        }
    }

    /**
     * Tag operation results are only logged; no outcome changes any state here.
     */
    private ITagOperationCallBack pushTagCallback = new ITagOperationCallBack() {

        @Override
        public void onTagResponsed(boolean flag, String errMsg) throws RemoteException {
            FxLogger.debug(LOG_TAG, "onTagResponsed = " + errMsg);
        }

        @Override
        public void onCancelled() throws RemoteException {
            FxLogger.debug(LOG_TAG, "onCancelled = ");
        }

        @Override
        public IBinder asBinder() {
            FxLogger.debug(LOG_TAG, "asBinder = ");
            return null;
        }
    };

    /**
     * Removes both listeners using the same ids and instances that were added, so the dispatcher
     * stops calling into this destroyed delegate. Clearing conflictDialog means a later show
     * builds a new dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().removeMessageListener(400100, sendResultListener);
        IMManager.getInstance().removeMessageListener(400200, kickListener);
        if (conflictDialog != null && conflictDialog.isShowing()) {
            conflictDialog.dismiss();
        }
        conflictDialog = null;
    }

}
