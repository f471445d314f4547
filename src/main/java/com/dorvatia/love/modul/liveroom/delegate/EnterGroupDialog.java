/*
 * Shows a confirmation dialog for joining a host's matchmaking group inside a live room, and sends
 * the join request. prepareAndShow builds the dialog once and fills its text from the values
 * passed in. It then asks the server for group info, which writes the member count and group name
 * back into RoomState and rewrites the text if the dialog is still open. The confirm button calls
 * joinGroup; on success or an already-member reply, it sets RoomState's force-visible flag, posts
 * an EnterGroundEvent on the default EventBus and closes the dialog. joinIfNeeded takes a path
 * with no dialog that posts the same event when a status query returns 1.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.statistics.StatisticsReporter;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.EnterGroundEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.utils.StringUtils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

public class EnterGroupDialog extends BaseRoomPresenter {

    /**
     * Created lazily on the first prepareAndShow and reused afterwards, so the two text views
     * below stay null until then.
     */
    private Dialog enterDialog;

    private TextView infoText;
    private TextView numberText;
    /**
     * Static, so one value is shared by every instance; it starts at 1 and is sent only as a field
     * of the statistics event in loadGroupInfo.
     */
    private static int enterSource = 1;
    /**
     * actionType and inviteFlag keep the last flag and scene so the asynchronous group-info
     * callback can rebuild the same wording.
     */
    private int actionType;
    private int inviteFlag;

    public static void setEnterSource(int source) {
        enterSource = source;
    }

    public EnterGroupDialog(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }

    /**
     * Fills the dialog from RoomState: the member count comes from getRoomStatus and the bracketed
     * tag from getOwnerId. loadGroupInfo updates both after each reply, so a later call shows the
     * values from the previous query.
     */
    public void showDialog(int scene, int flag) {
        prepareAndShow(scene, flag,
                RoomState.getAnchorName(),
                RoomState.getRoomStatus(),
                RoomState.getOwnerId(),
                RoomState.getAnchorGender());
    }

    public void prepareAndShow(int scene, int flag, String name, int memberSize, String tag, int gender) {
        inviteFlag = scene;
        actionType = flag;
        // Views and click listeners are wired only once; later calls just refresh the text and
        // show the same dialog again.
        if (enterDialog == null) {
            enterDialog = new Dialog(getActivity(), R.style.fa_Dorvatia_Custom_Dialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.cp_enter_group_dialog, null);
            Window window = enterDialog.getWindow();
            window.setWindowAnimations(R.style.fa_dialog_show_fade);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Uses a fixed width of 275 dp converted to pixels, while the height follows the
            // content.
            lp.width = SystemUtils.dpToPx(getActivity(), 275.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            enterDialog.setContentView(contentView);
            enterDialog.setCancelable(true);
            infoText = (TextView) contentView.findViewById(R.id.cp_enter_group_info);
            numberText = (TextView) contentView.findViewById(R.id.cp_enter_group_number);
            contentView.findViewById(R.id.cp_enter_group_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.cp_enter_group_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGroup();
                }
            });
        }
        // Text must be set after the views exist; this first text shows at once, and loadGroupInfo
        // may replace it when its reply arrives.
        setInviteText(flag, name, memberSize, tag, scene, gender);
        loadGroupInfo();
        enterDialog.show();
    }

    private void setInviteText(int opType, String anchor, int totalUser, String tag, int scene, int gender) {
        // Only scene 1 uses the invitation wording with the group tag in brackets; any other scene
        // uses the confirmation wording that names the host.
        boolean isInvite = scene == 1;

        StringBuilder sb = new StringBuilder();
        numberText.setText("当前群人数：" + totalUser + "人");

        if (opType == 1) {
            if (isInvite) {
                sb.setLength(0);
                // The prefix before the host name is picked by gender: 1 selects the first label
                // and any other value the second. The name is wrapped in a color tag and the whole
                // string is parsed as HTML.
                String roleLabel = gender == 1 ? "月老·" : "红娘·";
                infoText.setText(Html.fromHtml(sb.append(StringUtils.wrapInColorTag("#101010", roleLabel + anchor))
                        .append("邀请你加入相亲群【").append(tag).append("】").toString()));
            } else {
                sb.setLength(0);
                String roleLabel = gender == 1 ? "月老·" : "红娘·";
                infoText.setText(Html.fromHtml(sb.append("确认加入").append(StringUtils.wrapInColorTag("#101010", roleLabel + anchor))
                        .append("的相亲群").toString()));
            }
        } else {
            if (isInvite) {
                sb.setLength(0);
                String roleLabel = gender == 1 ? "月老·" : "红娘·";
                infoText.setText(Html.fromHtml(sb.append(StringUtils.wrapInColorTag("#101010", roleLabel + anchor))
                        .append("邀请你加入相亲群【").append(tag).append("】").toString()));
            } else {
                sb.setLength(0);
                String roleLabel = gender == 1 ? "月老·" : "红娘·";
                infoText.setText(Html.fromHtml(sb.append("确认加入").append(StringUtils.wrapInColorTag("#101010", roleLabel + anchor))
                        .append("的相亲群").toString()));
            }
        }
    }

    public void joinGroup() {
        // Sends the host's uid as text with invite type 1, and the outcome is read from the
        // response code.
        String masterId = String.valueOf(RoomState.getAnchorUid());
        final int inviteType = 1;
        LiveApiRequests.bindMasterRelation(new ResponseCallback<BaseResponseEntity<Integer>>() {
                    @Override
                    public void onSuccess(HttpResponse<BaseResponseEntity<Integer>> response) {
                        // Skips all UI work once the presenter reports itself unavailable.
                        if (isUnavailable()) return;
                        if (response.data != null && response.data.code == 0) {
        /* 加群成功 */
                            ToastUtils.showShort("加群成功");
                            RoomState.setForceVisible(true);
                            EventBus.getDefault().post(new EnterGroundEvent());
                            if (enterDialog != null) {
                                enterDialog.dismiss();
                            }
                        } else if (response.data != null && response.data.code == 603) {
                        /* 已是群成员 */
                            LiveApiRequests.showRequestError(response,"你已经是群成员");
                            RoomState.setForceVisible(true);
                            EventBus.getDefault().post(new EnterGroundEvent());
                            if (enterDialog != null) {
                                enterDialog.dismiss();
                            }
                        } else {
                            // Code 601 also opens the wallet screen before the failure message;
                            // every other non-zero code, or a missing body, only shows the message
                            // and leaves the dialog open.
                            if (response != null && response.data != null && response.data.code == 601) {
                                ActivityNavigator.openMyWallet((Context) getActivity());
                            }
        /* 其他错误 */
                            LiveApiRequests.showRequestError(response ,"加群失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<BaseResponseEntity<Integer>> response) {
                        // Request failures only show the message; this path does not check
                        // isUnavailable and leaves the dialog open.
                        LiveApiRequests.showRequestError(response ,"加群失败");
                    }
                }, masterId, inviteType);
    }

    public void joinIfNeeded() {
        // Role 1 skips the quiet path entirely; any other role triggers the status query.
        if (RoomState.resolveRole() != 1) {
            joinGroupQuietly();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the activity
        // window.
        if (enterDialog != null && enterDialog.isShowing()) {
            enterDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Looks up the group by RoomState's cursor; the reply feeds both RoomState and the dialog
     * text.
     */
    private void loadGroupInfo() {
        LiveApiRequests.queryGroupInfoByChatTag(new SafeApiCallback<InviteEnterGroupMsg.GroupInfoEntity>() {
            @Override
            public void handleData(InviteEnterGroupMsg.GroupInfoEntity data) {
                if (isUnavailable()) return;
                // Replies with no group id are ignored, so RoomState, the text and the statistics
                // event all stay unchanged.
                if (data != null && !TextUtils.isEmpty(data.groupId)) {
                    RoomState.setRoomStatus(data.memberSize);
                    RoomState.setOwnerId(data.groupName);
                    String anchor = RoomState.getAnchorName();
                    int totalMember = RoomState.getRoomStatus();
                    String tag = RoomState.getOwnerId();
                    // Text is rewritten only while the dialog is visible, and the server's host
                    // gender replaces the one originally passed in.
                    if (enterDialog != null && enterDialog.isShowing()) {
                        setInviteText(actionType, anchor, totalMember, tag, inviteFlag, data.masterSex);
                    }
                    // The click event is reported once per usable info reply, carrying the shared
                    // enterSource and the group id.
                    StatisticsReporter.onEvent("qb_joingroup_click",
                            String.valueOf(enterSource),
                            data.groupId, null, null);
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<InviteEnterGroupMsg.GroupInfoEntity>> rsp) {

            }
        }, RoomState.getCursor());
    }

    public void joinGroupQuietly() {
        String masterId = String.valueOf(RoomState.getAnchorUid());
        LiveApiRequests.queryMasterStatus(new SafeApiCallback<Integer>() {
            @Override
            public void handleData(Integer data) {
                if (isUnavailable()) return;
                // Only status 1 marks the room force-visible and posts the event; other values do
                // nothing, and no dialog is involved.
                if (data == 1) {
                    RoomState.setForceVisible(true);
                    EventBus.getDefault().post(new EnterGroundEvent());
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<Integer>> rsp) {
            }
        }, masterId);
    }
}
