/*
 * Drives the in-room task tips: four CpTaskTipView slots, for staying in the room, joining the
 * mic, sending a message and a gift. State arrives two ways: loadUserTaskSchedule pulls the
 * pending task over HTTP, and two IM listeners push updates for commands 8002 and 8003. For
 * taskType 3 and 5, a one-second Rx interval counts seconds on the main thread until the
 * server-given number of minutes has passed, then reports through requestUserTaskWithRetry and
 * updates the tip. attachView must run before any message or response arrives, because every
 * handler writes to the tip views it looks up.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.RequestCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.immessage.ShowMeTabRedPointMsg;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.UserTaskShcMsg;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.mainframe.ui.message.views.CpTaskTipView;
import com.dorvatia.love.modul.me.entity.UserTaskTipEntity;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CpTaskDelegate extends BaseRoomPresenter {

    private static final String LOG_TAG = "com.dorvatia.love.modul.liveroom.delegate.ae";

    /**
     * Looked up in attachView; they stay null if attachView was given a null root.
     */
    private CpTaskTipView cpEnterTimerTip, cpJoinTimerTip;
    private CpTaskTipView cpSendMsgTip;
    private CpTaskTipView cpGiftTip;

    private Subscription enterTimerSubscription;
    private Subscription joinTimerSubscription;

    /** 停留时长 */
    private long enterElapsedSeconds = 0;
    /** 单位是分钟 */
    private int enterMaxMinutes = 3;
    /**
     * Limits in minutes; loadUserTaskSchedule replaces them with needCompleteCount before starting
     * the matching timer.
     */
    private int joinMaxMinutes = 5;
    private final int secondsPerMinute = 60;
    /**
     * A value above zero blocks startJoinTimer; cancelJoinTimer and resetJoinTimer put it back to
     * 0.
     */
    private long joinElapsedSeconds = 0;

    public CpTaskDelegate(Activity context, LiveRoomHost presenter) {
        super(context, presenter);
        // Field initializers run before this constructor body, so both listeners already exist
        // here; onDestroy removes them under the same ids.
        IMManager.getInstance().addMessageListener(8002, redPointListener);
        IMManager.getInstance().addMessageListener(8003, taskListener);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        if (rootView != null) {
            cpEnterTimerTip = (CpTaskTipView) rootView.findViewById(R.id.cp_live_room_enter_timer);
            cpJoinTimerTip = (CpTaskTipView) rootView.findViewById(R.id.cp_live_room_join_timer);
            cpSendMsgTip = (CpTaskTipView) rootView.findViewById(R.id.cp_live_room_task_send_msg);
            cpGiftTip = (CpTaskTipView) rootView.findViewById(R.id.cp_live_room_gift);
        }
    }

    private TypedCommandDispatcher<ShowMeTabRedPointMsg> redPointListener = new TypedCommandDispatcher<ShowMeTabRedPointMsg>(ShowMeTabRedPointMsg.class) {
        @Override
        public void onContent(ShowMeTabRedPointMsg content) {
            if (content != null) {
                showRedPointTip(content.desc);
                // showRedPointTip has already shown the gift tip, so the progress lands on a
                // visible view; an empty desc keeps the tip's previous text.
                cpGiftTip.setTaskSche(3);
            }
        }
    };

    private TypedCommandDispatcher<UserTaskShcMsg> taskListener = new TypedCommandDispatcher<UserTaskShcMsg>(UserTaskShcMsg.class) {
        @Override
        public void onContent(UserTaskShcMsg content) {
            // Only room tasks are handled; taskType picks the tip, and any type other than 3, 4 or
            // 5 is ignored.
            if (content != null && content.isRoomTask()) {
                if (3 == content.taskType) {
                    // A pushed update supersedes the local count; this leaves enterElapsedSeconds
                    // as is, so startEnterTimer stays blocked once a tick was counted.
                    cancelEnterTimer();
                    cpEnterTimerTip.setTaskSche(content.tipType);
                    cpEnterTimerTip.setSmallTipTv(content.tips);
                    if (!cpEnterTimerTip.isShown()) {
                        cpEnterTimerTip.show();
                    }
                } else if (5 == content.taskType) {
                    // Also zeroes joinElapsedSeconds when a live timer is stopped, so the join
                    // timer can later start again from zero.
                    cancelJoinTimer();
                    cpJoinTimerTip.setTaskSche(content.tipType);
                    cpJoinTimerTip.setSmallTipTv(content.tips);
                    if (!cpJoinTimerTip.isShown()) {
                        cpJoinTimerTip.show();
                    }
                } else if (4 == content.taskType) {
                    // The send-message task has no timer, so only the tip changes.
                    cpSendMsgTip.setTaskSche(content.tipType);
                    cpSendMsgTip.setSmallTipTv(content.tips);
                    if (!cpSendMsgTip.isShown()) {
                        cpSendMsgTip.show();
                    }
                }
            }
        }
    };

    /**
     * 加载进房待办接口
     */
    public void loadUserTaskSchedule(final int taskType) {
        // Nothing is requested for a logged-out user.
        if (UserSession.isLoggedIn()) {
            // Queried by chat id, while requestUserTaskWithRetry and requestUserTask pass the room
            // id.
            LiveApiRequests.queryTaskTips(taskType, RoomState.getChatId(), new RequestCallbacks.ResultCallback() {
                @Override public void onSuccess(Object result) {
                    handleTaskTips((List<UserTaskTipEntity>) result);
                }

                public void handleTaskTips(List<UserTaskTipEntity> data) {
                    // Checked when the response arrives, not when the request is sent, so a late
                    // response does nothing once isUnavailable() is true.
                    if (isUnavailable()) {
                        return;
                    }
                    // Only the first entry is used; the branches are tried in order, so an
                    // unfinished task of the requested type wins over the gift.
                    if (data != null && !data.isEmpty()) {
                        UserTaskTipEntity entity = data.get(0);
                        if (entity.unTaskComplete() && taskType == 3) {
                            // With needCompleteCount 3 the limit becomes 180 seconds.
                            enterMaxMinutes = entity.needCompleteCount;
                            cpEnterTimerTip.setTipText("已停留" + 0 + "秒");
                            cpEnterTimerTip.setSmallTipTv(entity.tips);
                            cpEnterTimerTip.show();
                            cpEnterTimerTip.setTaskSche(entity.tipType);
                            // startEnterTimer does nothing for the anchor or once its counter has
                            // moved, so the tip can show without a running timer.
                            startEnterTimer();
                        } else if (entity.unTaskComplete() && taskType == 5) {
                            joinMaxMinutes = entity.needCompleteCount;
                            cpJoinTimerTip.setTipText("已连麦" + 0 + "秒");
                            cpJoinTimerTip.setSmallTipTv(entity.tips);
                            cpJoinTimerTip.show();
                            cpJoinTimerTip.setTaskSche(entity.tipType);
                            startJoinTimer();
                        } else if (entity.unTaskComplete() && taskType == 4) {
                            cpSendMsgTip.setTipText(entity.tips);
                            cpSendMsgTip.show();
                            cpSendMsgTip.setTaskSche(entity.tipType);
                        } else if (entity.hasGift()) {
                            cpGiftTip.setTipText(entity.tips);
                            cpGiftTip.setTaskSche(entity.tipType);
                            cpGiftTip.show();
                        }
                    }
                }

                @Override public void onFail(Integer resultCode, String message) {
                    // Failures only log; the tips keep their current state.
                    FxLogger.error(LOG_TAG, "onFail getUserTaskSched " + message);
                }

                @Override public void onNetworkError() {
                    FxLogger.error(LOG_TAG, "onNetworkError getUserTaskSched ");
                }
            });
        }
    }

    /**
     * Runs only for a viewer who is not the anchor and only while the counter is zero; once a tick
     * is counted it never returns to zero, as cancelEnterTimer leaves it alone.
     */
    public void startEnterTimer() {
        if (UserSession.getUserId() != RoomState.getAnchorUid() && enterElapsedSeconds <= 0) {
            enterElapsedSeconds = 0;
            enterTimerSubscription =
                    Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<Long>() {
                        @Override public void onCompleted() {
                            // 进房时长定时器上报
                            requestUserTaskWithRetry(3);
                            cancelEnterTimer();
                            enterTimerSubscription.unsubscribe();
                            cpEnterTimerTip.setTaskSche(2);
                            if (!cpEnterTimerTip.isShown()) {
                                cpEnterTimerTip.show();
                            }
                        }

                        @Override public void onError(Throwable e) {

                        }

                        @Override public void onNext(Long aLong) {
                            // With enterMaxMinutes 3, ticks with the counter at 0 to 180 show 0秒
                            // up to 3分0秒; at 181 the check passes and onCompleted runs, and the
                            // counter is still incremented afterwards.
                            if (enterElapsedSeconds > enterMaxMinutes * secondsPerMinute) {
                                onCompleted();
                            } else {
                                cpEnterTimerTip.setTipText("已停留" + formatDuration(enterElapsedSeconds));
                            }
                            enterElapsedSeconds++;
                        }
                    });
        }
    }

    public void startJoinTimer() {
        // Same rules as startEnterTimer, except that cancelJoinTimer zeroes this counter, so the
        // join timer can be started again.
        if (UserSession.getUserId() != RoomState.getAnchorUid() && joinElapsedSeconds <= 0) {
            joinElapsedSeconds = 0;
            joinTimerSubscription =
                    Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<Long>() {
                        @Override public void onCompleted() {
                            cancelJoinTimer();
                            requestUserTaskWithRetry(5);
                            joinTimerSubscription.unsubscribe();
                            cpJoinTimerTip.setTaskSche(2);
                            if (!cpJoinTimerTip.isShown()) {
                                cpJoinTimerTip.show();
                            }
                        }

                        @Override public void onError(Throwable e) {

                        }

                        @Override public void onNext(Long aLong) {
                            // With joinMaxMinutes 5 the limit is 300, so completion comes on the
                            // tick where the counter reads 301, about 302 seconds after start.
                            if (joinElapsedSeconds > joinMaxMinutes * secondsPerMinute) {
                                onCompleted();
                            } else {
                                cpJoinTimerTip.setTipText("已连麦" + formatDuration(joinElapsedSeconds));
                            }
                            joinElapsedSeconds++;
                        }
                    });
        }
    }

    public void cancelJoinTimer() {
        // Zeroes the counter only when a live subscription was stopped; a null or already finished
        // subscription leaves it untouched.
        if (joinTimerSubscription != null && !joinTimerSubscription.isUnsubscribed()) {
            joinTimerSubscription.unsubscribe();
            joinElapsedSeconds = 0;
        }
    }

    public void resetJoinTimer() {
        cancelJoinTimer();
        hideJoinTip();
        // Needed because after a completed run the subscription is already unsubscribed, so
        // cancelJoinTimer skips the reset, and onNext has left the counter at 1, which would block
        // startJoinTimer.
        joinElapsedSeconds = 0;
    }

    /**
     * 隐藏连麦待办TIP
     */
    public void hideJoinTip() {
        // Skips a null view as well as a tip that is already hidden.
        if (cpJoinTimerTip != null && cpJoinTimerTip.isShown()) {
            cpJoinTimerTip.hideWithAnimation();
        }
    }

    public void cancelEnterTimer() {
        if (enterTimerSubscription != null && !enterTimerSubscription.isUnsubscribed()) {
            enterTimerSubscription.unsubscribe();
        }
    }

    private void showRedPointTip(String message) {
        cpGiftTip.show();
        // An empty or null message keeps the gift tip's previous text; the small tip is hidden
        // either way.
        if (!TextUtils.isEmpty(message)) {
            cpGiftTip.setTipText(message);
        }

        cpGiftTip.hideSmallTip();
    }

    /**
     * Drops zero hours and zero minutes but always prints seconds: 59 gives 59秒, 185 gives 3分5秒,
     * 3600 gives 1时0秒.
     */
    private String formatDuration(long seconds) {
        long h, m, s, temp;
        temp = seconds % 3600;

        h = seconds / 3600;
        m = temp / 60;
        s = temp % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(h > 0 ? h + "时" : "");
        sb.append(m > 0 ? m + "分" : "").append(s).append("秒");
        return sb.toString();
    }

    /**
     * Only types 5 and 3 have a tip here; each branch acts only when the visibility differs from
     * the one requested.
     */
    public void setTaskTipShown(int taskType, boolean shown) {
        if (5 == taskType) {
            if (shown && !cpJoinTimerTip.isShown()) {
                cpJoinTimerTip.show();
            } else if (!shown && cpJoinTimerTip.isShown()) {
                cpJoinTimerTip.hideWithAnimation();
            }
        } else if (3 == taskType) {
            if (shown && !cpEnterTimerTip.isShown()) {
                cpEnterTimerTip.show();
            } else if (!shown && cpEnterTimerTip.isShown()) {
                cpEnterTimerTip.hideWithAnimation();
            }
        }
    }

    /**
     * 请求待办TIP的便方法
     */
    public void requestUserTaskWithRetry(final int taskType) {
        // Success shows the tip. A failure waits 1500 ms on rootView, then calls requestUserTask
        // once, which hides the tip if it fails too, so at most two requests go out. A network
        // error only logs.
        if (isUnavailable()) {
            return;
        }

        if (UserSession.isLoggedIn()) {
            LiveApiRequests.queryTaskTip(taskType, String.valueOf(RoomState.getRoomId()), new RequestCallbacks.ResultCallback() {
                @Override public void onSuccess(Object result) {
                    handleTaskTip((UserTaskTipEntity) result);
                }

                public void handleTaskTip(UserTaskTipEntity entity) {
                    if (isUnavailable()) {
                        return;
                    }
                    FxLogger.debug(LOG_TAG, "onSuccess" + entity);
                    // The entity is only logged; success alone shows the tip.
                    setTaskTipShown(taskType, true);
                }

                @Override public void onFail(Integer resultCode, String message) {
                    if (isUnavailable()) {
                        return;
                    }
                    FxLogger.debug(LOG_TAG, "onFail" + message);
                    rootView.postDelayed(new Runnable() {
                        @Override public void run() {
                            requestUserTask(taskType);
                        }
                    }, 1500);
                }

                @Override public void onNetworkError() {
                    FxLogger.debug(LOG_TAG, "onNetworkError");
                }
            });
        }
    }

    /**
     * Single attempt used as the retry: success shows the tip for taskType and failure hides it.
     */
    public void requestUserTask(final int taskType) {
        if (isUnavailable()) {
            return;
        }

        if (UserSession.isLoggedIn()) {
            LiveApiRequests.queryTaskTip(taskType, String.valueOf(RoomState.getRoomId()), new RequestCallbacks.ResultCallback() {
                @Override public void onSuccess(Object result) {
                    handleTaskTip((UserTaskTipEntity) result);
                }

                public void handleTaskTip(UserTaskTipEntity entity) {
                    if (isUnavailable()) {
                        return;
                    }
                    FxLogger.debug(LOG_TAG, "onSuccess" + entity);
                    setTaskTipShown(taskType, true);
                }

                @Override public void onFail(Integer resultCode, String message) {
                    if (isUnavailable()) {
                        return;
                    }
                    FxLogger.debug(LOG_TAG, "onFail" + message);
                    setTaskTipShown(taskType, false);
                }

                @Override public void onNetworkError() {
                    FxLogger.debug(LOG_TAG, "onNetworkError");
                }
            });
        }
    }

    /**
     * Stops both timers after unregistering, so no later tick writes to the tip views.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().removeMessageListener(8002, redPointListener);
        IMManager.getInstance().removeMessageListener(8003, taskListener);
        cancelEnterTimer();
        cancelJoinTimer();
    }
}
