/*
 * Shows a centered dialog where the user types a WeChat account and sends it for a given room.
 * showWeixinInput records the room id and opens the dialog, onClick checks the trimmed text with
 * isValidAccount, and sendWeixin posts it and, on success, closes the dialog and saves the account
 * on the logged-in user. roomId links these steps: it is set on show and reset to 0 on dismiss,
 * together with the typed text.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.entity.SendWeixinEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.user.UserSession;

import java.util.regex.Pattern;

public class WeixinInputDelegate extends DialogDelegate implements View.OnClickListener {
    private View contentView;
    private EditText accountEdit;
    private TextView sendButton;
    private ImageView closeButton;
    /**
     * 0 when no dialog is showing; the dismiss listener puts it back to 0.
     */
    private long roomId = 0;

    public WeixinInputDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    public void showWeixinInput(long roomId) {
        this.roomId = roomId;
        // The views and the 275 by 205 dp dialog are built on the first call only and reused after
        // that.
        if (dialog == null) {
            initViews();
            dialog = showDialog(SystemUtils.dpToPx(activity, 275.0f), SystemUtils.dpToPx(activity, 205.0f), Gravity.CENTER, true, true);
        }

        // Set on every show, replacing the earlier listener, so every dismissal clears the input
        // and the room id, whether it comes from the close button or a successful send.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                if (accountEdit != null) {
                    accountEdit.setText(null);
                }

                WeixinInputDelegate.this.roomId = 0;
            }
        });
        // Outside touches do not close the dialog; within this class, the close button and a
        // successful send are the ways to dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EventReporter.onEvent("qb_room_wechat_input_popup_show");
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.cp_liveroom_send_weixin, null);
        accountEdit = (EditText) contentView.findViewById(R.id.cp_weixin_account_edit);
        sendButton = (TextView) contentView.findViewById(R.id.cp_send_weixin_btn);
        closeButton = (ImageView) contentView.findViewById(R.id.cp_close_btn);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected View createContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one throttle check; a rejected click does nothing.
        if (!ClickThrottle.acceptClick1s()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.cp_send_weixin_btn) {
            // Whitespace-only input counts as empty because it is trimmed first.
            if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                ToastUtils.showShort("请输入你的微信号");
                return;
            }
            // This check runs on the trimmed text, the same value that is sent.
            if (!isValidAccount(accountEdit.getText().toString().trim())) {
                ToastUtils.showShort("只能填写数字、字母、下划线和减号哦");
                return;
            }
            EventReporter.reportEvent("qb_room_wechat_input_popup_send_click", roomId + "");
            // Passes the field value, so the request targets the room given to the last
            // showWeixinInput call.
            sendWeixin(accountEdit.getText().toString().trim(), roomId);
        } else if (id == R.id.cp_close_btn) {
            if (dialog != null) {
                dismissDialog();
            }
        }
    }

    /**
     * 发送微信号
     */
    private void sendWeixin(final String account, long roomId) {
        LiveApiRequests.sendWeixinAccount(account, roomId, new ResponseCallbacks.ObjectCallback<SendWeixinEntity>() {
            @Override
            public void onEntity(SendWeixinEntity entity) {
                if (isUnavailable()) {
                    return;
                }

                if (dialog != null) {
                    dismissDialog();
                }

                ToastUtils.showShort("微信号已发送");
                // The cached user is updated only when a session exists and has a current user;
                // otherwise the toast still shows but nothing is stored.
                if (UserSession.isLoggedIn() && UserSession.getCurrentUser() != null) {
                    UserSession.getCurrentUser().setWeixinAccount(account);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isUnavailable()) {
                    return;
                }
                ToastUtils.showShort(errorMessage);
            }

            @Override
            public void onNetworkError() {
                if (isUnavailable()) {
                    return;
                }
                ToastUtils.showShort("当前没有网络");
            }
        });
    }

    // 判断微信号是否合法，数字、字母、下划线和减号
    public boolean isValidAccount(String account) {
        // find() looks for any character outside letters, digits, underscore and hyphen; "ab_c-1"
        // has none and passes, while "ab c" fails on the space. An empty string also passes, which
        // is why onClick checks for empty input first.
        return !Pattern.compile("[^a-zA-Z0-9_\\-]").matcher(account).find();
    }
}
