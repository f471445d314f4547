/*
 * Shows a bottom dialog that invites the viewer onto the mic and accepts that invite through the
 * live API. showInvite stores the inviter id and the mic price seen at invite time, builds the
 * view on first use and refreshes it afterwards; onMicModeChanged either shows that dialog or goes
 * straight to checkAndAccept. checkAndAccept asks for permissions, re-reads the current mic price
 * for non-type-2 users and asks for confirmation when it differs from the stored price.
 * acceptInvite then posts the accept with the coupon keys and updates the shared RoomState and
 * listeners through MicStateRefreshEvent.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.MicCoinEntity;
import com.dorvatia.love.modul.liveroom.event.MicStateRefreshEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.coupon.CouponManager;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.StringUtils;
import com.dorvatia.love.modul.utils.PermissionHelper;
import com.dorvatia.love.modul.utils.PermissionHelper.PermissionCallback;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

/**
 * 邀请上麦弹窗。
 */
public class InviteJoinDelegate extends DialogDelegate {

    /**
     * Both values are set by showInvite: inviterId is what the accept button sends, and micState
     * is the price later compared against the refreshed scene count in checkAndAccept.
     */
    private long inviterId;
    private int micState = 0;

    /**
     * Null until initViews runs; createContentView hands it to the dialog, so it must be inflated
     * before showDialog is called.
     */
    private View inviteView;

    private TextView nameText;
    private TextView priceText;
    private TextView nowText;

    private ImageView logoView;
    private View labelView;

    private static final String FREE_ON_MIC = "\u7acb\u5373\u514d\u8d39\u4e0a\u9ea6"; //立即免费上麦
    private static final String FREE_ON_MIC_REFIX = "\u4e0a\u9ea6\u8d39\u7528\u5df2\u66f4\u65b0\u4e3a\u514d\u8d39\n(\u7533\u8bf7\u4e0a\u9ea6\u540e\u8bf7\u7b49\u5f85"; //上麦费用已更新为免费\n(申请上麦后请等待
    private static final String FREE_ON_MIC_SUFFIX = "\u4e0b\u64ad\u524d\u672a\u901a\u8fc7\u7533\u8bf7\u5c06\u9000\u56de\u91d1\u5e01)"; //下播前未通过申请将退回金币)
    private static final String FREE_ON_MIC_REFIX_SINGLE = "\u7533\u8bf7\u4e0a\u9ea6\u8d39\u7528\u5df2\u66f4\u65b0\u4e3a"; //申请上麦费用已更新为
    private static final String INVITE_YOU_TO_COUPLE = " \u9080\u8bf7\u4f60\u4e0a\u9ea6\u76f8\u4eb2"; //邀请你上麦相亲
    private static final String PERMISSION_DENINED_INVITE_REFUSED = "\u6388\u6743\u5931\u8d25\uff0c\u4e0d\u80fd\u63a5\u53d7\u9080\u8bf7"; //授权失败，不能接受邀请
    private static final String NETWORK_ERROR = "\u5f53\u524d\u7f51\u7edc\u5f00\u5c0f\u5dee"; //当前网络开小差
    private static final String ACCEPT_INVITE_SUCCESS = "\u63a5\u53d7\u9080\u8bf7\u6210\u529f"; //接受邀请成功

    public InviteJoinDelegate(Activity activity, LiveRoomHost liveRoomHost) {
        super(activity, liveRoomHost);
    }

    /**
     * The first call inflates the views and then creates the 232dp full-width dialog, because
     * showDialog builds from createContentView. Later calls reuse the dialog and only refresh its
     * texts.
     */
    public void showInvite(long inviterId, int micState) {
        this.inviterId = inviterId;
        this.micState = micState;
        if (dialog == null) {
            initViews();
            dialog = showDialog(ViewGroup.LayoutParams.MATCH_PARENT,
                    SystemUtils.dpToPx(activity, 232.0F), true, true);
        } else {
            refreshInviteInfo();
        }
        dialog.show();
        // The extra is "1#2", then "#1" for a zero scene count or "#2" otherwise, then "#2" when
        // the relevant uid is at most 0 or "#1" when it is positive; for example, count 0 and uid
        // 5 give "1#2#1#1".
        EventReporter.onEventWithExtra("qb_invite_lookingforpartner_popup_show", "1#2" + (RoomState.getSceneCount() == 0 ? "#1" : "#2") + ((UserSession.isBigUser() ? RoomState.getAudienceUid() : RoomState.getGuestUid()) <= 0 ? "#2" : "#1"));
    }

    private void initViews() {
        // Inflated with a null parent, so the dialog alone decides the final layout size.
        inviteView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_invite_join, null);

        nameText = (TextView) inviteView.findViewById(R.id.cp_invite_join_name);
        inviteView.findViewById(R.id.cp_invite_join_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.onEvent("");
                EventReporter.onEventWithExtra("qb_invite_lookingforpartner_popup_join_click", "1#2" + (RoomState.getSceneCount() == 0 ? "#1" : "#2") + ((UserSession.isBigUser() ? RoomState.getAudienceUid() : RoomState.getGuestUid()) <= 0 ? "#2" : "#1"));
                // The inviter id is the one stored by the latest showInvite, and the second
                // argument is the current switch index from RoomState.
                checkAndAccept(inviterId, RoomState.getSwitchIndex());
            }
        });
        priceText = (TextView) inviteView.findViewById(R.id.cp_invite_join_accept_price);
        nowText = (TextView) inviteView.findViewById(R.id.cp_invite_join_now);

        logoView = (ImageView) inviteView.findViewById(R.id.cp_invite_join_logo);
        labelView = inviteView.findViewById(R.id.cp_invite_join_label);

        // This runs only after every view field above is assigned, since refreshInviteInfo writes
        // to all of them.
        refreshInviteInfo();
    }

    /**
     * Assumes initViews has already run, because it touches the view fields without null checks.
     * The label background depends only on whether the anchor gender equals 1.
     */
    public void refreshInviteInfo() {
        refreshPriceView();
        if (RoomState.getAnchorGender() == 1) {
            labelView.setBackgroundResource(R.drawable.cp_match_maker_male);
        } else {
            labelView.setBackgroundResource(R.drawable.cp_match_maker_female);
        }

        ViewerRoomInfoResponseEntity.RoomActorEntity anchorActor = RoomState.getAnchorActor();
        // With no anchor actor or a kugouId of 0 or less, the avatar and name keep their previous
        // contents.
        if (anchorActor != null && anchorActor.kugouId > 0) {
            AppHelper.getLoginListener().displayImageSimple(anchorActor.userLogo, logoView, DefaultAvatarRes.getDefaultAvatarBySex(RoomState
                    .getAnchorGender()));
            // Type-1 users with a zero scene count get the free-mic name line, and every other
            // case appends INVITE_YOU_TO_COUPLE.
            if (RoomState.getSceneCount() == 0 && UserSession.getUserType() == 1) {
                nameText.setText(Html.fromHtml(StringUtils.wrapInColorTag("", (RoomState.getAnchorGender() == 1 ? "" : "") + anchorActor.name) +
                        "" + StringUtils.wrapInColorTag("", "") + ""));
            } else {
                nameText.setText(Html.fromHtml(StringUtils.wrapInColorTag("", (RoomState.getAnchorGender() == 1 ? "" : "") + anchorActor.name) +
                        INVITE_YOU_TO_COUPLE));
            }
        }
    }

    /**
     * Only user type 1 sees a price. A zero scene count hides the price and shows the free text,
     * while a nonzero count shows it, for example 30 as "30", unless a coupon is held. Other types
     * just hide the price and leave nowText unchanged.
     */
    private void refreshPriceView() {
        if (UserSession.getUserType() == 1) {
            if (RoomState.getSceneCount() == 0) {
                priceText.setVisibility(View.GONE);
                nowText.setText(FREE_ON_MIC);
            } else {
                nowText.setText("");
                priceText.setVisibility(View.VISIBLE);

                if (CouponManager.getInstance().hasCoupon()) {
                    priceText.setText("");
                } else {
                    priceText.setText(RoomState.getSceneCount() + "");
                }
            }
        } else {
            priceText.setVisibility(View.GONE);
        }
    }

    /**
     * The work runs only after the permission callback grants access. Type-2 users accept at once,
     * and everyone else first re-queries the mic price for the current chat.
     */
    public void checkAndAccept(final long inviterId, final int micState) {
        PermissionHelper.requestPermissions(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (UserSession.getUserType() == 2) {
                    acceptInvite(inviterId, micState);
                } else {
                    LiveApiRequests.queryMicCoin(RoomState.getCurrentChatId(), new ResponseCallbacks.DataCallback<MicCoinEntity>() {
                        @Override
                        public void onSuccess(MicCoinEntity o) {
                            onMicCoinLoaded(o);
                        }

                        public void onMicCoinLoaded(MicCoinEntity entity) {
                            // Server responses can arrive after the host is gone, so nothing runs
                            // when isUnavailable() reports true. A null entity is also ignored
                            // without any message.
                            if (isUnavailable()) return;
                            if (entity != null) {
                                // A negative micCoin leaves the stored scene count as it was, but
                                // the comparison below still runs against it.
                                if (entity.micCoin >= 0) {
                                    //再次拿到当前最新的麦价
                                    RoomState.setSceneCount(entity.micCoin);
                                    EventBus.getDefault().post(new MicStateRefreshEvent());
                                }
                                //如果在此期间已经改价，接受之前需要提示，否则直接接受
                                if (InviteJoinDelegate.this.micState == RoomState.getSceneCount()) {
                                    acceptInvite(inviterId, micState);
                                } else {
                                    String message = RoomState.getSceneCount() == 0 ?
                                            FREE_ON_MIC_REFIX + (RoomState.getAnchorGender() == 1 ? "" : "") + ""
                                            : FREE_ON_MIC_REFIX_SINGLE + RoomState.getSceneCount() + "" + (RoomState.getAnchorGender() == 1 ? "" : "") + FREE_ON_MIC_SUFFIX;

                                    DialogUtils.showDialog(getHostActivity(), "",
                                            message, "", "", true, true,
                                            new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onPositiveClick(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    // Accepts with the parameter values captured when
                                                    // checkAndAccept was called, after the user has
                                                    // confirmed the new price.
                                                    acceptInvite(inviterId, micState);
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
                        public void onFail(Integer errorCode, String errorMessage) {
                            // Empty server messages produce no toast, while network errors always
                            // show the fixed text.
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtils.showShort(errorMessage);
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtils.showShort(NETWORK_ERROR);
                        }
                    });
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showShort(PERMISSION_DENINED_INVITE_REFUSED);
            }
        });
    }

    /**
     * Sends the chat id, the coupon user and session keys, uin and score. A body code of 0 means
     * success, and any other response shows an error.
     */
    public void acceptInvite(long uin, int score) {
        LiveApiRequests.acceptInviteWithCoupon(new ResponseCallback<BaseResponseEntity<Integer>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (isUnavailable()) return;
                if (response.body != null && response.body.code == 0) {
                    // The dialog may never have been shown when this came from onMicModeChanged's
                    // direct accept path, hence the check.
                    if (isDialogShowing()) {
                        dismissDialog();
                    }

                    // Room mode 1 is written before the event is posted, so subscribers that
                    // handle MicStateRefreshEvent read the updated mode.
                    RoomState.setRoomMode(1);
                    EventBus.getDefault().post(new MicStateRefreshEvent());
                    ToastUtils.showShort(getHostActivity(), ACCEPT_INVITE_SUCCESS);

                    // Accepting can use a coupon, so the coupon state is reloaded after success.
                    CouponManager.getInstance().refresh();
                } else {
                    // Code 200005 both shows the server error and opens the wallet screen; the
                    // failure path below treats it the same way.
                    if (response.body != null && response.body.code == 200005) {
                        LiveApiRequests.showRequestError(response, "");
                        ActivityNavigator.openMyWallet((Context) getHostActivity());
                    } else {
                        LiveApiRequests.showRequestError(response, "");
                    }
                }
            }

            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
                if (isUnavailable()) return;
                if (response.body != null && response.body.code == 200005) {
                    ActivityNavigator.openMyWallet((Context) getHostActivity());
                }
                LiveApiRequests.showRequestError(response, "");
            }
        }, RoomState.getChatId(), CouponManager.getInstance().getUserKey(), CouponManager.getInstance().getSessionKey(),
                uin, score);
    }

    /**
     * Only switch indexes 12, 7 and 6 do anything, and the branches read the index from RoomState
     * rather than from the parameter, which is used only as showInvite's price. The inviter id
     * always comes from RoomState.getLastOpTime().
     */
    public void onMicModeChanged(int switchIndex) {

        // At index 12, only type-2 users accept, and they do so without a dialog.
        if (RoomState.getSwitchIndex() == 12) {
            if (UserSession.getUserType() == 2) {
                checkAndAccept(RoomState.getLastOpTime(), RoomState.getSwitchIndex());
            }
        } else if (RoomState.getSwitchIndex() == 7 || RoomState.getSwitchIndex() == 6) {
            // For type-1 users, a zero scene count accepts without a dialog and a nonzero one
            // shows the invite. Both audience-uid branches make this same choice.
            if (UserSession.getUserType() == 1) {
                if (RoomState.getAudienceUid() <= 0) {
                    if (RoomState.getSceneCount() == 0) {
                        checkAndAccept(RoomState.getLastOpTime(), RoomState.getSwitchIndex());
                    } else {
                        showInvite(RoomState.getLastOpTime(), switchIndex);
                    }
                } else {
                    if (RoomState.getSceneCount() == 0) {
                        checkAndAccept(RoomState.getLastOpTime(), RoomState.getSwitchIndex());
                    } else {
                        showInvite(RoomState.getLastOpTime(), switchIndex);
                    }
                }
            } else {
                // Non-type-1 users at index 7 or 6 always skip the dialog and go through
                // checkAndAccept.
                checkAndAccept(RoomState.getLastOpTime(), RoomState.getSwitchIndex());
            }
        }
    }

    @Override
    protected View createContentView() {
        // Returns null if called before initViews, which showInvite avoids by inflating first.
        return inviteView;
    }
}
