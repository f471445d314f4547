package com.dorvatia.love.modul.mainframe.dialog;

import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.mainframe.entity.ReceiveInitCashEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

/**
 * An invite code found in the clipboard ("...￥inviter id￥"): the inviter is bound to me on the
 * server, and the cash for joining through an invite is received.
 */
public class InviteFriendHelper {

    /** Where the code was checked: the main frame, after login, on leaving a live room, from the invite command. */
    public static final int SOURCE_MAIN = 1;
    public static final int SOURCE_LOGIN = 2;
    public static final int SOURCE_LIVE_ROOM = 3;
    public static final int INVITE_FRIEND = 4;

    public void handleInvite(final String inviterId, int... codes) {
        if (TextUtils.isEmpty(inviterId)) {
            return;
        }
        int source = codes != null && codes.length > 0 ? codes[0] : SOURCE_MAIN;
        LiveApiRequests.relateAccount(inviterId, source, new SafeApiCallback<Void>() {
            @Override
            public void handleData(Void data) {
                receiveInitCash(inviterId);
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<Void>> response) {
                // a body without data is the answer to a bound account too
                if (response != null && response.body != null && response.body.code == 0) {
                    receiveInitCash(inviterId);
                }
            }
        });
    }

    private void receiveInitCash(String inviterId) {
        LiveApiRequests.queryReceiveInitCash(inviterId, new SafeApiCallback<ReceiveInitCashEntity>() {
            @Override
            public void handleData(ReceiveInitCashEntity data) {
                if (!TextUtils.isEmpty(data.cash)) {
                    ToastUtils.showShort("领取邀请红包" + data.cash + "元");
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<ReceiveInitCashEntity>> response) {
            }
        });
    }
}
