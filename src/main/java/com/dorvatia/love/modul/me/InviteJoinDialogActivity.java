package com.dorvatia.love.modul.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.ValidatedCallback;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.immessage.InviteJoinMsg;
import com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg;
import com.dorvatia.love.modul.me.entity.LongValueEntity;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * A matchmaker invites me into the room (an IM command): join goes to the room, refuse tells the
 * server. One dialog per room: a newer invite to the same room closes the older dialog.
 */
public class InviteJoinDialogActivity extends FragmentActivity implements View.OnClickListener {

    /** Rooms whose invite dialog is open. */
    public static final Set<Long> openInviteRoomIds = new HashSet<>();
    /** True while no invite dialog may open (a dialog of the room flow is up). */
    public static boolean invitesBlocked;
    public static boolean inLiveRoom;
    public static boolean isAnchor;

    private OutSideInviteJoinMsg inviteMsg;
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_invite_join_dialog);
        inviteMsg = (OutSideInviteJoinMsg) getIntent().getSerializableExtra("KEY_INVITE_JOIN_MSG");
        roomId = getIntent().getLongExtra("KEY_INVITE_JOIN_ROOMID", 0L);
        if (inviteMsg == null || roomId <= 0) {
            finish();
            return;
        }
        TextView title = (TextView) findViewById(R.id.cp_invite_title_tv);
        TextView content = (TextView) findViewById(R.id.cp_invite_content_tv);
        title.setText(getString(R.string.cp_invite_join_title, inviteMsg.getOwnerNickName()));
        content.setText(TextUtils.isEmpty(inviteMsg.getInviteMsg()) ? inviteMsg.getRoomName() : inviteMsg.getInviteMsg());
        findViewById(R.id.cp_invite_accept_btn).setOnClickListener(this);
        findViewById(R.id.cp_invite_refuse_btn).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cp_invite_accept_btn) {
            if (inLiveRoom && RoomState.getChatId() == roomId) {
                // The room already open takes the invite: its invite panel accepts it (mic coin, log id).
                InviteJoinMsg msg = new InviteJoinMsg();
                msg.logId = inviteMsg.getLogId();
                msg.micCoin = inviteMsg.getMicCoin();
                EventBus.getDefault().post(msg);
            } else {
                ActivityNavigator.openLiveRoom(this, roomId, 6, inviteMsg.getLogId());
            }
            finish();
        } else if (v.getId() == R.id.cp_invite_refuse_btn) {
            refuse();
            finish();
        }
    }

    private void refuse() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("logId", inviteMsg.getLogId());
        FxHttpClient.getClientWithInterceptors().setUrl(ApiEndpoints.REFUSE_INVITE.getUrl()).usePost()
            .putAllParams(params).execute(new ValidatedCallback<Object>() {
                @Override
                public void onSuccess(HttpResponse<BaseResponseEntity<Object>> response) {
                }
            });
    }

    /** A newer invite to the same room: this dialog gives way. */
    public void onEventMainThread(LongValueEntity event) {
        if (event != null && event.value == roomId) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        refuse();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isFinishing()) {
            openInviteRoomIds.remove(roomId);
        }
    }
}
