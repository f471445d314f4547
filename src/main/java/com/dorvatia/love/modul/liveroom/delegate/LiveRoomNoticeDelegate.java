/*
 * Shows moderation notices to the current user. Five IM listeners are registered in the
 * constructor and removed in onDestroy; each drops messages whose kugouId is not the logged-in
 * user's and otherwise opens a DialogUtils dialog. The notices differ in whether a host message is
 * dispatched before the dialog and whether the button sends 1000032. The listeners for 1017 and
 * 1018 also require the message's roomId to equal RoomState.getCurrentChatId(), so notices for
 * another room are ignored.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.callback.TypedCommandDispatcher;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.BanUserMsg;
import com.dorvatia.love.modul.liveroom.immessage.SystemLevalMicMsg;
import com.dorvatia.love.modul.liveroom.immessage.WarnUserMsg;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.utils.DialogUtils;
import com.dorvatia.love.modul.utils.StringUtils;

public class LiveRoomNoticeDelegate extends BaseRoomPresenter {
    /**
     * Field initializers run before the constructor body, so every listener exists when it is
     * registered.
     */
    private TypedCommandDispatcher<BanUserMsg> banUserListener = new TypedCommandDispatcher<BanUserMsg>(BanUserMsg.class) {
        @Override
        public void onContent(BanUserMsg content) {
            if (content.kugouId == UserSession.getUserId()) {
                showBanDialog(content);
            }
        }
    };

    private TypedCommandDispatcher<WarnUserMsg> warnUserListener = new TypedCommandDispatcher<WarnUserMsg>(WarnUserMsg.class) {

        @Override
        public void onContent(WarnUserMsg content) {
            if (content.kugouId == UserSession.getUserId()) {
                showWarnDialog(content);
            }
        }
    };

    private TypedCommandDispatcher<SystemLevalMicMsg> systemMicListener = new TypedCommandDispatcher<SystemLevalMicMsg>(SystemLevalMicMsg.class) {

        @Override
        public void onContent(SystemLevalMicMsg content) {
            if (content.kugouId == UserSession.getUserId()) {
                showKickOutDialog(content);
            }
        }
    };

    /**
     * Shares the SystemLevalMicMsg type with the 1012 listener but also compares roomId with the
     * current chat.
     */
    private TypedCommandDispatcher<SystemLevalMicMsg> endLiveListener = new TypedCommandDispatcher<SystemLevalMicMsg>(SystemLevalMicMsg.class) {

        @Override
        public void onContent(SystemLevalMicMsg content) {
            if (content.kugouId == UserSession.getUserId() && content.roomId == RoomState.getCurrentChatId()) {
                showEndLiveDialog(content.msg);
            }
        }
    };

    private TypedCommandDispatcher<SystemLevalMicMsg> kickOutTipListener = new TypedCommandDispatcher<SystemLevalMicMsg>(SystemLevalMicMsg.class) {

        @Override
        public void onContent(SystemLevalMicMsg content) {
            if (content.kugouId == UserSession.getUserId() && content.roomId == RoomState.getCurrentChatId()) {
                showMuteDialog(content.msg);
            }
        }
    };

    public LiveRoomNoticeDelegate(Activity context, LiveRoomHost presenter) {
        super(context, presenter);
        IMManager.getInstance().addMessageListener(1011, banUserListener);
        IMManager.getInstance().addMessageListener(1010, warnUserListener);
        IMManager.getInstance().addMessageListener(1012, systemMicListener);
        IMManager.getInstance().addMessageListener(1017, endLiveListener);
        IMManager.getInstance().addMessageListener(1018, kickOutTipListener);
    }

    /**
     * 展示观众被禁言的弹窗
     */
    private void showBanDialog(BanUserMsg content) {
        // 1000052 goes out before the dialog opens, so the host is told even if the button is
        // never pressed.
        dispatchMessage(obtainMessage(1000052));
        DialogUtils.showDialog(getActivity3(), (CharSequence) null, StringUtils.nullToEmpty(content.banMsg), "知道了", false, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                // If isUnavailable() is true when the button is pressed, the dialog stays open and
                // nothing is dispatched.
                if (isUnavailable()) {
                    return;
                }
                dialog.dismiss();
                dispatchMessage(obtainMessage(1000032));
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {

            }
        });
    }

    /**
     * 展示观众被警告的弹窗
     */
    private void showWarnDialog(WarnUserMsg content) {
        // Warning only: the button just dismisses and nothing is dispatched.
        DialogUtils.showDialog(getActivity3(), (CharSequence) null, StringUtils.nullToEmpty(content.warnMsg), "知道了", true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {

            }
        });
    }

    /**
     * 展示被踢下线的弹窗
     */
    private void showKickOutDialog(SystemLevalMicMsg content) {
        // Same first message as showEndLiveDialog.
        dispatchMessage(obtainMessage(1000053));
        DialogUtils.showDialog(getActivity3(), (CharSequence) null, StringUtils.nullToEmpty(content.kickOutMsg), "知道了", false, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                if (isUnavailable()) {
                    return;
                }
                dialog.dismiss();
                // The follow-up 1000032 is sent only in room mode 1; in other modes the dialog
                // just closes.
                if (RoomState.getRoomMode() == 1) {
                    dispatchMessage(obtainMessage(1000032));
                }
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {

            }
        });
    }

    /**
     * 收到下线通知时，展示下播的弹窗
     */
    private void showEndLiveDialog(String content) {
        dispatchMessage(obtainMessage(1000053));
        // Both host messages go out before the event is reported and the dialog opens.
        dispatchMessage(obtainMessage(1000045));
        // 统计显示房间下播
        EventReporter.reportEventWithParams("qs_show_end_live", "cmd1017", content);
        // A null or empty text falls back to the built-in kick-out wording.
        DialogUtils.showDialog(getActivity3(), (CharSequence) null, (TextUtils.isEmpty(content) ? "你已被踢出房间，请注意文明交友" : content), "知道了", true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        dispatchMessage(obtainMessage(1000032));
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Public, so it can be called outside the 1018 listener; a null or empty text falls back to
     * the built-in mute wording.
     */
    public void showMuteDialog(String content) {
        DialogUtils.showDialog(getActivity3(), (CharSequence) null, (TextUtils.isEmpty(content) ? "你已被禁言30分钟,请注意文明交友" : content), "知道了", true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each id is paired with the same listener object used at registration; a different
        // instance would leave the original registered.
        IMManager.getInstance().removeMessageListener(1011, banUserListener);
        IMManager.getInstance().removeMessageListener(1010, warnUserListener);
        IMManager.getInstance().removeMessageListener(1012, systemMicListener);
        IMManager.getInstance().removeMessageListener(1017, endLiveListener);
        IMManager.getInstance().removeMessageListener(1018, kickOutTipListener);
    }
}
