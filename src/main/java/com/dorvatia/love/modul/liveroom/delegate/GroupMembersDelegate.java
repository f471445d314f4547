/*
 * Fills the room title bar: the member count, up to three member avatars, and close and
 * more-members buttons whose clicks become host messages through dispatchMessage.
 * refreshMemberInfo shows the count cached in RoomState, then fetches the member page. The
 * response sets the avatars, the members remembered for clicks, and the count and name in
 * RoomState. If the page has no group name, a second request keyed by RoomState.getCursor()
 * supplies them.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersEntity;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersItemEntity;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.user.DefaultAvatarRes;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import java.util.List;

public class GroupMembersDelegate extends BaseRoomPresenter implements View.OnClickListener {

    private TextView memberCountText;
    private ImageView memberAvatarFirst, memberAvatarSecond, memberAvatarThird;
    /**
     * Kept so an avatar click can send that member's kugouId; each stays null until a page reaches
     * its slot, and a shorter later page does not clear it.
     */
    private GroupMembersItemEntity firstMember, secondMember, thirdMember;

    public GroupMembersDelegate(Activity context, LiveRoomHost presenter) {
        super(context, presenter);
    }

    @Override public void attachView(View rootView) {
        super.attachView(rootView);
        findViewAndBindClick(R.id.yd_liveroom_close, this);
        findViewAndBindClick(R.id.yd_liveroom_title_more_members, this);

        memberCountText = (TextView) findViewById(R.id.yd_liveroom_title_tv);
        memberAvatarFirst = (ImageView) findViewAndBindClick(R.id.cp_title_active_first, this);
        memberAvatarSecond = (ImageView) findViewAndBindClick(R.id.cp_title_active_second, this);
        memberAvatarThird = (ImageView) findViewAndBindClick(R.id.cp_title_active_three, this);
    }

    public void refreshMemberInfo() {
        // Shows the value already in RoomState; loadGroupMembers writes new counts only to
        // RoomState, so they appear on the next call.
        memberCountText.setText(RoomState.getRoomStatus() + "");
        loadGroupMembers();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yd_liveroom_close:
                // The same message id that LiveRoomNoticeDelegate dispatches from its dialogs,
                // sent here with an argument of 1.
                dispatchMessage(obtainMessage(1000032, 1));
                break;
            case R.id.yd_liveroom_title_more_members:
                EventReporter.reportSimpleEvent("qs_room_moremembers_click");
                dispatchMessage(obtainMessage(1000035));
                break;
            case R.id.cp_title_active_first:
                // A missing member, or a kugouId of zero or less, sends nothing.
                if (firstMember != null && firstMember.kugouId > 0) {
                    dispatchMessage(obtainMessage(1000036, firstMember.kugouId));
                }
                break;
            case R.id.cp_title_active_second:
                if (secondMember != null && secondMember.kugouId > 0) {
                    dispatchMessage(obtainMessage(1000036, secondMember.kugouId));
                }
                break;
            case R.id.cp_title_active_three:
                if (thirdMember != null && thirdMember.kugouId > 0) {
                    dispatchMessage(obtainMessage(1000036, thirdMember.kugouId));
                }
                break;
        }
    }

    private void loadGroupMembers() {
        LiveApiRequests.queryGroupMembersPage(new ResponseCallback<BaseResponseEntity<GroupMembersEntity>>() {
            @Override public void onSuccess(HttpResponse<BaseResponseEntity<GroupMembersEntity>> response) {
                if (isUnavailable()) {
                    return;
                }

                // A missing body or data ends here, leaving the avatars and RoomState unchanged.
                if (response.body == null || response.body.data == null) {
                    return;
                }

                List<GroupMembersItemEntity> memberInfos = response.body.data.memberInfo;
                if (memberInfos != null) {
                    // Only the first three entries are used, one per slot; showMemberAvatar hides
                    // any slot the list does not reach.
                    showMemberAvatar(memberInfos, 0, memberAvatarFirst);
                    showMemberAvatar(memberInfos, 1, memberAvatarSecond);
                    showMemberAvatar(memberInfos, 2, memberAvatarThird);
                    if (memberInfos.size() > 0) {
                        firstMember = memberInfos.get(0);
                    }
                    if (memberInfos.size() > 1) {
                        secondMember = memberInfos.get(1);
                    }
                    if (memberInfos.size() > 2) {
                        thirdMember = memberInfos.get(2);
                    }
                }

                // 刷新群成员数量
                RoomState.setRoomStatus(response.body.data.totalCount);
                // 刷新群名称
                RoomState.setOwnerId(response.body.data.groupName);
                // A null or empty group name triggers loadGroupInfo, which can also overwrite the
                // count just stored.
                if (TextUtils.isEmpty(response.body.data.groupName)) {
                    loadGroupInfo();
                }
            }

            // Failures are ignored; the title keeps its previous content.
            @Override public void onFailure(HttpResponse<BaseResponseEntity<GroupMembersEntity>> response) {
            }
        }, RoomState.getChatId(), 1, 3);
    }

    private void loadGroupInfo() {
        LiveApiRequests.queryGroupInfoByChatTag(new SafeApiCallback<InviteEnterGroupMsg.GroupInfoEntity>() {
            @Override public void handleData(InviteEnterGroupMsg.GroupInfoEntity result) {
                if (isUnavailable()) {
                    return;
                }

                // The reply is used only when groupId is non-empty; otherwise RoomState keeps the
                // values from the member page.
                if (!TextUtils.isEmpty(result.groupId)) {
                    RoomState.setRoomStatus(result.memberSize);
                    // 刷新群名称
                    RoomState.setOwnerId(result.groupName);
                }
            }

            @Override public void handleResponse(HttpResponse<BaseResponseEntity<InviteEnterGroupMsg.GroupInfoEntity>> response) {
            }
        }, RoomState.getCursor());
    }

    private void showMemberAvatar(List<GroupMembersItemEntity> memberInfos, int pos, ImageView view) {
        // pos is zero-based, so pos 2 needs at least three entries; the placeholder avatar is
        // chosen by gender.
        if (memberInfos.size() > pos) {
            GroupMembersItemEntity data = memberInfos.get(pos);
            view.setVisibility(View.VISIBLE);
            AppHelper.getInstance().displayImageSimple(data.userLogo, view, DefaultAvatarRes.forGender(data.gender));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
