/*
 * Shows an invitation dialog built from an OneMinInviteJoinMsg and handles accepting it.
 * showInvite stores the message's log id and mic price and builds the dialog once; later calls
 * only refresh its text. Accepting first needs the permission check. User type 2 then accepts at
 * once. Other users re-query the mic price and accept directly only if it still equals the
 * invitation's price; otherwise they must confirm the new price in a dialog. sendAccept submits
 * the acceptance with the current second-coupon ids and reacts to the result code.
 */
package com.dorvatia.love.modul.liveroom.dateprocess;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.DialogDelegate;
import com.dorvatia.love.modul.liveroom.delegate.MicApplyDelegate;
import com.dorvatia.love.modul.liveroom.entity.MicCoinEntity;
import com.dorvatia.love.modul.liveroom.event.MicInfoUpdateEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.OneMinInviteJoinMsg;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.PermissionHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

public class OneMinInviteJoinDelegate extends DialogDelegate {
    private View inviteView;
    private TextView priceText;
    private TextView acceptText;
    private TextView msgText;
    /**
     * Log id and mic price of the latest invitation. The join button reads logId when clicked, and
     * acceptInvite compares micCoin with the freshly queried price.
     */
    private long logId;
    private int micCoin = 0;
    private TextView subTipText;
    private OneMinInviteJoinMsg inviteMsg;

    public OneMinInviteJoinDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    public void showInvite(OneMinInviteJoinMsg msg) {
        inviteMsg = msg;
        logId = msg.logId;
        micCoin = msg.micCoin;
        // The dialog is created once, sized to the screen width minus 95 dp by 178 dp and centred.
        // Later invitations reuse it and only refresh its texts.
        if (dialog == null) {
            createView();
            dialog = showDialog(DensityUtil.getScreenWidth(AppHelper.getApplication()) - SystemUtils.dpToPx(activity, 95), SystemUtils.dpToPx(activity, 178),
                    Gravity.CENTER, false, true);
        } else {
            refreshText();
        }
        dialog.show();
        // Reports the popup with "1#2" plus two segments. The first is "#1" when the scene count
        // is 0, else "#2". The second uses the audience uid for big users and the guest uid for
        // others: "#2" when that uid is 0 or less, else "#1". Example: a non-big user with scene
        // count 3 and guest uid 0 reports "1#2#2#2".
        EventReporter.reportRealtimeEvent("qb_invite_lookingforpartner_popup_show", "1#2" + (RoomState.getSceneCount() == 0 ? "#1" : "#2") +
                (UserSession.isBigUser() ? RoomState.getAudienceUid() <= 0 ? "#2" : "#1" : (RoomState.getGuestUid() <= 0 ? "#2" : "#1")));
    }

    private void createView() {
        inviteView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_one_min_invite_join, null);
        inviteView.findViewById(R.id.cp_invite_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arguments are read at click time, so a reused dialog accepts the newest
                // invitation's log id with the current switch index.
                acceptInvite(logId, RoomState.getSwitchIndex());
            }
        });
        inviteView.findViewById(R.id.cp_invite_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dismissDialog();
                }
            }
        });
        priceText = (TextView) inviteView.findViewById(R.id.cp_enter_group_price);
        acceptText = (TextView) inviteView.findViewById(R.id.cp_accpet_tv);

        msgText = (TextView) inviteView.findViewById(R.id.cp_invite_msg_tv);
        subTipText = (TextView) inviteView.findViewById(R.id.cp_invite_small_tip);

        refreshText();

    }





    /**
     * Message and sub-message overwrite the views only when non-empty, so a newer invitation
     * without them keeps the previous texts. This relies on createView having bound the views.
     */
    public void refreshText() {
        refreshPrice();
        if (inviteMsg != null && !TextUtils.isEmpty(inviteMsg.msg)) {
            msgText.setText(inviteMsg.msg);
        }
        if (inviteMsg != null && !TextUtils.isEmpty(inviteMsg.subMsg)) {
            subTipText.setText(inviteMsg.subMsg);
        }
    }

    private void refreshPrice() {
        // The price line is hidden for big users and when the scene count is 0. Otherwise it shows
        // one text when a second coupon is available and a count-based text when not.
        if (!UserSession.isBigUser()) {
            if (RoomState.getSceneCount() == 0) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                if (CouponManager.getInstance().hasSecondCoupon()) {
                    priceText.setText("");
                } else {
                    priceText.setText("(" + RoomState.getSceneCount() + "");
                }
            }
        } else {
            priceText.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        return inviteView;
    }

    public void acceptInvite(final long targetId, final int type) {
        // Nothing is sent unless permission is granted; denial only shows a toast.
        MicApplyDelegate.checkPermissionThen(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                int role = UserSession.getUserType();
                // User type 2 skips the price check and accepts directly.
                if (role == 2) {
                    sendAccept(targetId, type);
                } else {
                    LiveApiRequests.queryMicCoin(RoomState.getCurrentChatId(), new ResponseCallbacks.RawCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The raw callback result is cast to MicCoinEntity before handling.
                            handleMicCoin((MicCoinEntity) o);
                        }

                        public void handleMicCoin(MicCoinEntity micCoinEntity) {
                            if (isUnavailable()) {
                                return;
                            }
                            // A null entity ends the flow silently. A non-negative price updates
                            // the stored scene count and notifies mic-info listeners. A negative
                            // one leaves the earlier count in place for the comparison below.
                            if (micCoinEntity != null) {
                                if (micCoinEntity.micCoin >= 0) {
                                    RoomState.setSceneCount(micCoinEntity.micCoin);
                                    EventBus.getDefault().post(new MicInfoUpdateEvent());
                                }
                                // Accepts at once when the invitation's price still matches.
                                // Example: invited at 10 with the server now at 10, sendAccept
                                // runs. With the server now at 0, the free-price notice appears;
                                // at 15, a notice quoting 15 appears. Either notice accepts only
                                // after its positive button.
                                if (OneMinInviteJoinDelegate.this.micCoin == RoomState.getSceneCount()) {
                                    sendAccept(targetId, type);
                                } else {
                                    String tip = RoomState.getSceneCount() == 0 ? ("上麦费用已更新为免费\n(申请上麦后请等待" + (RoomState.getAnchorGender() == 1 ? "" : "") + "") :
                                            ("申请上麦费用已更新为" + RoomState.getSceneCount() + "" + (RoomState.getAnchorGender() == 1 ? "" : "") + "下播前未通过申请将退回金币)");
                                    DialogUtils.showDialog(getActivity(), "", tip, "", "", true, true, new DialogUtils.DialogCallback() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                            sendAccept(targetId, type);
                                        }

                                        @Override
                                        public void onNegativeClick(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail(Integer code, String message) {
                            // Shows the server message when one is given; otherwise the failure is
                            // silent.
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showShort(message);
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.showShort("当前网络开小差");
                        }
                    });
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showShort("授权失败，不能接受邀请");
            }
        });
    }

    public void sendAccept(long targetId, int type) {
        // The callback comes first. The request also carries the chat id, the current second
        // coupon id and type id, the invitation log id and the switch type.
        LiveApiRequests.acceptInviteWithCoupon(new ResponseCallback<BaseResponseEntity<Integer>>() {

            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {

                if (isUnavailable()) {
                    return;
                }

                // Code 0 closes the invitation dialog if it is open, sets room mode 1, notifies
                // mic-info listeners, confirms with a toast and reloads the second coupons.
                if (response.body != null && response.body.code == 0) {
                    if (isDialogShowing()) {
                        dismissDialog();
                    }
                    RoomState.setRoomMode(1);
                    EventBus.getDefault().post(new MicInfoUpdateEvent());
                    ToastUtils.showShort(getActivity(), "接受邀请成功");
                    CouponManager.getInstance().loadSecondCoupons();
                } else if (response.body != null && response.body.code == 200005) {
                    LiveApiRequests.showRequestError(response, "");
                    ActivityNavigator.openMyWallet((Context) getActivity());
                } else {
                    LiveApiRequests.showRequestError(response, "");
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (isUnavailable()) {
                    return;
                }
                // On failure the wallet also opens for code 200005, and the error is shown in
                // every case, including a null body.
                if (response.body != null && response.body.code == 200005) {
                    ActivityNavigator.openMyWallet((Context) getActivity());
                }
                LiveApiRequests.showRequestError(response, "");
            }

        }, RoomState.getChatId(), CouponManager.getInstance().getSecondCouponId(), CouponManager.getInstance().getSecondCouponTypeId(), targetId, type);
    }


}
