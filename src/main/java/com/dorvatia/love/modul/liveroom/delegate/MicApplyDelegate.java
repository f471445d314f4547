/*
 * Drives the live room's mic-join button. It picks the button's label and sub-line from RoomState,
 * UserSession and CouponManager. On click it checks camera and mic permission, then applies for
 * the mic, leaves it, or hands the queue action to the host through a dispatched message. Server
 * replies and IM pushes, received through listeners under ids 1016 and 1021, update RoomState and
 * then post MicStateChangedEvent, whose main-thread handler redraws the button from RoomState. It
 * also owns a network-error dialog paired with a 60-second countdown that dismissing the dialog
 * cancels.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.ApplyAndViewerCountEntity;
import com.dorvatia.love.modul.liveroom.entity.ApplyCountEntity;
import com.dorvatia.love.modul.liveroom.entity.CurrentMicStatusEntity;
import com.dorvatia.love.modul.liveroom.entity.LeaveMicEntity;
import com.dorvatia.love.modul.liveroom.event.MicStateChangedEvent;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.UpdateMicCoinMsg;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.dorvatia.love.modul.utils.NetworkUtils;
import com.dorvatia.love.modul.utils.PermissionHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.multitask.timer.TickCountdown;

import de.greenrobot.event.EventBus;

public class MicApplyDelegate extends BaseRoomPresenter implements View.OnClickListener {

    /**
     * Both are set in attachView, and the IM listeners, refreshMicState and updateJoinButton all
     * write to them, so they expect attachView to have run first.
     */
    private TextView micQueueText;
    private TextView applyCountText;

    /**
     * Handles IM command 1016 and shows its apply count only while resolveRole() returns 1; for
     * example, a count of 3 becomes "3人申请".
     */
    private TypedCommandDispatcher<ApplyAndViewerCountEntity> applyCountListener = new TypedCommandDispatcher<ApplyAndViewerCountEntity>(ApplyAndViewerCountEntity.class) {
        @Override
        public void onContent(ApplyAndViewerCountEntity entity) {
            if (RoomState.resolveRole() == 1)
                applyCountText.setText(String.format("%d人申请", entity.getApplyCount()));
        }
    };

    /**
     * Handles IM command 1021, which carries the mic fee. A null message or a negative fee returns
     * early, so the stored fee keeps its last valid value.
     */
    private TypedCommandDispatcher<UpdateMicCoinMsg> micCoinListener = new TypedCommandDispatcher<UpdateMicCoinMsg>(UpdateMicCoinMsg.class) {
        @Override
        public void onContent(UpdateMicCoinMsg result) {
            if (result == null || result.micCoin < 0)
                return;
            // The fee is stored before the redraw because updateJoinButton reads it back through
            // getSceneCount.
            RoomState.setSceneCount(result.micCoin);
            MicApplyDelegate.updateJoinButton(micQueueText, applyCountText);
            // Lets every MicStateChangedEvent subscriber react to the new fee.
            EventBus.getDefault().post(new MicStateChangedEvent());
        }
    };

    public MicApplyDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
        // Both listeners stay registered from construction until onDestroy, and their callbacks
        // write to the text views that attachView sets.
        IMManager.getInstance().addMessageListener(1016, this.applyCountListener);
        IMManager.getInstance().addMessageListener(1021, this.micCoinListener);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        this.micQueueText = ((TextView) this.findViewById(R.id.yd_liveroom_viewer_join_tv));
        this.applyCountText = (TextView) this.findViewById(R.id.yd_liveroom_viewer_join_desc);
        // The whole root view is the click target; onClick acts only when the clicked view's id is
        // yd_liveroom_join.
        this.rootView.setOnClickListener(this);
    }

    /**
     * Shows the root view and sets the first labels. When resolveRole() is 1, it sets a fixed list
     * label with a zero count and then fetches the apply count; for any other role it draws the
     * join button and then asks the server for the current mic status, whose reply posts
     * MicStateChangedEvent and triggers another redraw.
     */
    public void refreshMicState() {
        this.rootView.setVisibility(View.VISIBLE);
        if (RoomState.resolveRole() == 1) {
            this.micQueueText.setText("麦序列表");
            this.applyCountText.setText("0人申请");
        } else {
            MicApplyDelegate.updateJoinButton(this.micQueueText, this.applyCountText);
        }
        if (RoomState.resolveRole() != 1)
            this.loadCurrentMicStatus();
        else
            this.fetchApplyCount();
    }

    /**
     * Static, so it can be called with any pair of views. The checks run in order: mode 2, mode 1,
     * user type 2, a coupon for a non-big user, a positive fee, and otherwise free. For example,
     * with mode 0, user type 1, not a big user, no coupons and a fee of 50, the labels become
     * "申请上麦" and "50金币".
     */
    public static void updateJoinButton(TextView queueText, TextView descText) {
        if (RoomState.resolveRole() == 1)
            return;
        if (RoomState.getRoomMode() == 2) {
            queueText.setText("下麦");
            descText.setVisibility(View.GONE);
            // Coupon data is refreshed every time the mode-2 label is drawn.
            CouponManager.getInstance().refresh();
        } else if (RoomState.getRoomMode() == 1) {
            queueText.setText("正在排麦");
            descText.setText("可一键插麦");
            descText.setVisibility(View.VISIBLE);
        } else if (UserSession.getUserType() == 2) {
            queueText.setText("免费上麦");
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            // A coupon takes priority over the coin fee only for users who are not big users, and
            // the coupon string is formatted with a count of 1.
            if (!UserSession.isBigUser() && CouponManager.getInstance().getCouponCount() > 0) {
                queueText.setText("申请上麦");
                descText.setText(String.format(AppResources.getString(R.string.cp_join_coupon),1));
            } else if (RoomState.getSceneCount() > 0) {
                queueText.setText("申请上麦");
                descText.setText(RoomState.getSceneCount() + "金币");
            } else {
                queueText.setText("免费上麦");
                descText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only role 1 queries the count. A reply that arrives after the delegate becomes unavailable
     * is dropped, and the empty handleResponse means a failed request changes nothing on screen.
     */
    public void fetchApplyCount() {
        if (RoomState.resolveRole() != 1)
            return;
        LiveApiRequests.queryApplyCount(new SafeApiCallback<ApplyCountEntity>() {
            @Override
            public void handleData(ApplyCountEntity result) {
                if (isUnavailable())
                    return;
                applyCountText.setText(String.format("%d人申请", result.applyCount));
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<ApplyCountEntity>> response) {
            }
        },RoomState.getChatId());
    }

    /**
     * Called by EventBus on the main thread for each MicStateChangedEvent. Role 1 returns early
     * because its labels are set by refreshMicState and the count listener instead.
     */
    public void onEventMainThread(MicStateChangedEvent event) {
        if (RoomState.resolveRole() == 1)
            return;
        MicApplyDelegate.updateJoinButton(this.micQueueText, this.applyCountText);
    }

    /**
     * Posts the same event as notifyMicStateUpdated; either one triggers a redraw in every
     * subscriber.
     */
    public void notifyMicChanged() {
        EventBus.getDefault().post(new MicStateChangedEvent());
    }

    public void notifyMicStateUpdated() {
        EventBus.getDefault().post(new MicStateChangedEvent());
    }

    @Override
    public void onClick(View view) {
        // Role 1 sends message 1000034 with no argument. Every other role needs either a live room
        // or an IM login before an apply can start.
        if (view.getId() == R.id.yd_liveroom_join) {
            if (RoomState.resolveRole() == 1)
                this.dispatchMessage(this.obtainMessage(1000034));
            else if (!RoomState.isLive() && !IMManager.getInstance().isLoggedIn())
                ToastUtils.showShort("没有进入到房间聊天，不能申请上麦");
            else {
                EventReporter.reportSimpleEvent("qs_room_askfor_mike_click");
                this.requestMic();
            }
        }
    }

    /**
     * Permission comes first. After it is granted, mode 2 opens the leave dialog, mode 1
     * dispatches 1000034 with argument 2 for user type 1 and 1 otherwise, and any other mode opens
     * the apply dialog.
     */
    public void requestMic() {
        MicApplyDelegate.checkPermissionThen(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                if (RoomState.getRoomMode() == 2)
                    MicApplyDelegate.this.showLeaveMicDialog();
                else if (RoomState.getRoomMode() == 1)
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000034, UserSession.getUserType() != 1 ? 1 : 2));
                else
                    MicApplyDelegate.this.showApplyDialog();
            }

            @Override
            public void onDenied() {
                ToastUtils.showShort("授权失败，不能申请上麦");
            }
        });
    }

    /**
     * Sends the apply request with the selected coupon id and type. Code 0 sets mode 1, refreshes
     * coupons, posts the event and dispatches 1000034. Code 20018 shows the same toast and sets
     * mode 1, but skips the coupon refresh and the dispatch. Codes 400009 and 200036 map to
     * messages 1000066 and 1000067. Any other code shows an error, and code 200005 opens the
     * wallet first.
     */
    private void sendMicApply() {
        LiveApiRequests.applyMicWithCoupon(new ResponseCallback<BaseResponseEntity<Integer>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (MicApplyDelegate.this.isUnavailable())
                    return;
                if ((response.data != null) && (response.data.code == 0)) {
                    // An anchor gender of 1 selects "月老"; any other value selects "红娘".
                    ToastUtils.showShort(MicApplyDelegate.this.activity, "您已发送上麦申请，请耐心等待" + (!(RoomState.getAnchorGender() == 1) ? "红娘" : "月老") + "通过");
                    RoomState.setRoomMode(1);
                    CouponManager.getInstance().refresh();
                    EventBus.getDefault().post(new MicStateChangedEvent());
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000034, UserSession.getUserType() == 1 ? 2 : 1));
                } else if (response.data != null && response.data.code == 20018) {
                    ToastUtils.showShort(MicApplyDelegate.this.activity, "您已发送上麦申请，请耐心等待" + (!(RoomState.getAnchorGender() == 1) ? "红娘" : "月老") + "通过");
                    RoomState.setRoomMode(1);
                    EventBus.getDefault().post(new MicStateChangedEvent());
                } else if (response.data != null && response.data.code == 400009) {
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000066));
                } else if (response.data != null && response.data.code == 200036) {
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000067));
                } else {
                    if ((response != null) && (response.data != null) && (response.data.code == 200005)) {
                        ActivityNavigator.openMyWallet(MicApplyDelegate.this.getHostActivity());
                    }
                    LiveApiRequests.showRequestError(response, "申请上麦失败，请重试");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (MicApplyDelegate.this.isUnavailable())
                    return;
                // On failure, only code 400009 gets its own message; every other case, including a
                // null response, shows the generic error.
                if ((response != null) && (response.data != null) && (response.data.code == 400009))
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000066));
                else
                    LiveApiRequests.showRequestError(response, "申请上麦失败，请重试");
            }
        }, RoomState.getChatId(), CouponManager.getInstance().getSelectedCouponId(), CouponManager.getInstance().getSelectedCouponType());
    }

    /**
     * A code-0 reply resets the mode to 0 and posts the event, so the button redraws without the
     * leave label.
     */
    private void leaveMic() {
        LiveApiRequests.leaveMic(new ResponseCallback<BaseResponseEntity<LeaveMicEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<LeaveMicEntity>> response) {
                if (MicApplyDelegate.this.isUnavailable())
                    return;
                if ((response.data != null) && (response.data.code == 0)) {
                    RoomState.setRoomMode(0);
                    EventBus.getDefault().post(new MicStateChangedEvent());
                    ToastUtils.showShort(MicApplyDelegate.this.activity, "申请下麦成功");
                } else {
                    LiveApiRequests.showRequestError(response, "下麦失败，请重试");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<LeaveMicEntity>> response) {
                if (MicApplyDelegate.this.isUnavailable())
                    return;
                LiveApiRequests.showRequestError(response, "下麦失败，请重试");
            }
        }, RoomState.getChatId());
    }

    /**
     * The apply is shown as free when the fee is 0 or the user type is 2. Otherwise the fee is
     * shown with a refund note; for example, a fee of 20 gives "申请上麦需支付20金币" followed by the note.
     */
    private void showApplyDialog() {
        EventReporter.reportSimpleEvent("qb_room_applymic_popup_show");
        String message;
        if (RoomState.getSceneCount() == 0 || UserSession.getUserType() == 2) {
            message = "申请上麦后请等待" + (RoomState.getAnchorGender() != 2 ? "月老" : "红娘") + "通过";
        } else {
            message = "申请上麦需支付" + RoomState.getSceneCount() + "金币\n(若" + (RoomState.getAnchorGender() != 2 ? "月老" : "红娘") + "下播前未通过申请将退回金币)";
        }

        DialogUtils.showDialog(this.activity, "", message, "立即申请", "取消", true, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                EventReporter.reportSimpleEvent("qb_room_applymic_popup_confirm_click");
                // The request starts before the dialog closes, and its callback checks
                // isUnavailable itself.
                MicApplyDelegate.this.sendMicApply();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                EventReporter.reportSimpleEvent("qb_room_applymic_popup_cancel_click");
                dialog.dismiss();
            }
        });
    }

    private void showLeaveMicDialog() {
        DialogUtils.showDialog(this.activity, "", "确认下麦吗？", "下麦", "取消", true, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                MicApplyDelegate.this.leaveMic();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the server's mic status straight into the room mode. A null result is ignored, and
     * the empty handleResponse leaves the mode unchanged when the request fails.
     */
    public void loadCurrentMicStatus() {
        LiveApiRequests.queryCurrentMicStatus(new SafeApiCallback<CurrentMicStatusEntity>() {
            @Override
            public void handleData(CurrentMicStatusEntity result) {
                if (result != null) {
                    RoomState.setRoomMode(result.micStatus);
                    EventBus.getDefault().post(new MicStateChangedEvent());
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<CurrentMicStatusEntity>> response) {
            }
        },RoomState.getChatId());
    }

    /**
     * Adapts NecessaryPermissionHelper's listener to PermissionCallback: onAllowed maps to
     * onGranted and onDismissed maps to onDenied. Being static, it can serve any Context.
     */
    public static void checkPermissionThen(Context context, PermissionHelper.PermissionCallback callback) {
        NecessaryPermissionHelper.requestCameraAndMicPermission(context, context.getString(R.string.permission_camera_audio_sing_together), new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {
                callback.onGranted();
            }

            @Override
            public void onDismissed() {
                callback.onDenied();
            }
        });
    }

    public void setJoinVisible(boolean visible) {
        // Does nothing until attachView has set rootView.
        if (this.rootView != null) {
            if (visible)
                this.rootView.setVisibility(View.GONE);
            else
                this.rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly the ids and listener instances that the constructor registered.
        IMManager.getInstance().removeMessageListener(1016, this.applyCountListener);
        IMManager.getInstance().removeMessageListener(1021, this.micCoinListener);
    }

    /**
     * Built on the first showNetworkErrorDialog call and reshown on later calls.
     */
    private Dialog networkErrorDialog;

    /**
     * The stream warned, or came back, while on the mic: the user learns that it reconnects.
     */
    public void showReconnectTip() {
        // No toast is shown once the delegate is unavailable.
        if (isUnavailable())
            return;
        ToastUtils.showShort(activity, "网络不稳定，正在重新连接");
    }

    /**
     * When the positive button is pressed, message 1000072 is dispatched only if the network is
     * connected; otherwise a toast appears. The negative button finishes the host activity.
     */
    public void showNetworkErrorDialog() {
        if (this.networkErrorDialog == null) {
            this.networkErrorDialog = DialogUtils.showDialog(this.getHostActivity(), null, "网络异常", "您当前网络异常，请切换网络重试！", "确认", "退出直播间", false, true, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    if (NetworkUtils.isNetworkConnected(MicApplyDelegate.this.getHostActivity()))
                        MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000072));
                    else
                        ToastUtils.showShort(MicApplyDelegate.this.getHostActivity(), "网络已断开！");
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    if (MicApplyDelegate.this.getHostActivity() != null)
                        MicApplyDelegate.this.getHostActivity().finish();
                }
            });
        } else {
            this.networkErrorDialog.show();
        }
        // The dismiss listener is set again on every call, and any dismissal cancels the
        // countdown.
        this.networkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MicApplyDelegate.this.cancelCountdown();
            }
        });
        // Each show restarts the full 60-second countdown.
        this.startCountdown();
    }

    public void dismissNetworkErrorDialog() {
        if ((this.networkErrorDialog != null) && (this.networkErrorDialog.isShowing())) {
            this.networkErrorDialog.dismiss();
            this.cancelCountdown();
        }
    }

    private TickCountdown countdownTimer;

    // 网络异常弹窗显示60秒后仍未关闭则通知房间
    private void startCountdown() {
        // Cancelling first means repeated shows leave one running timer rather than several.
        this.cancelCountdown();
        // Runs for 60000 ms with 1000 ms ticks. onTick is empty, so only onFinish acts: it
        // dispatches 1000073, and only if the dialog is still showing at that moment.
        this.countdownTimer = new TickCountdown(60000L, 1000L) {
            @Override
            public void onFinish() {
                if ((MicApplyDelegate.this.networkErrorDialog != null) && (MicApplyDelegate.this.networkErrorDialog.isShowing()))
                    MicApplyDelegate.this.dispatchMessage(BasePresenter.obtainMessage(1000073));
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        this.countdownTimer.start();
    }

    /**
     * Cancels the timer but keeps the reference, so it can be called any number of times.
     */
    private void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    /**
     * While the network dialog is showing, a toast appears instead of a second dialog. Otherwise a
     * one-button dialog opens, and tapping OK dismisses it and finishes the host activity.
     */
    public void showAnchorBusyDialog() {
        if ((this.networkErrorDialog != null) && (this.networkErrorDialog.isShowing())) {
            ToastUtils.showShort(this.getHostActivity(), "当前网络异常，请切换网络重试！");
        } else {
            DialogUtils.showDialog(this.getHostActivity(), (CharSequence) null, "当前相亲太过火爆，请重新进房重试", this.activity.getString(R.string.fa_common_ok), false, new DialogUtils.DialogCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    dialog.dismiss();
                    MicApplyDelegate.this.getHostActivity().finish();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                }
            });
        }
    }
}
