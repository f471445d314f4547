/*
 * Builds an explicit Intent for each screen, attaches the extras that screen reads under fixed
 * string keys, and starts it from the given context. The methods keep no state, and a few delegate
 * to a fuller variant with default values. Methods that start from an Application, and some that
 * take a plain Context, set FLAG_ACTIVITY_NEW_TASK, because Android needs a new task when an
 * activity is started from outside an activity. openGroupChat checks session state before
 * navigating, and only the group-details methods can start for a result.
 */
package com.dorvatia.love.modul;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorvatia.love.modul.chat.ImageView.ImageActivity;
import com.dorvatia.love.modul.chat.c2c.C2CChatActivity;
import com.dorvatia.love.modul.chat.group.GroupChatActivity;
import com.dorvatia.love.modul.chat.group.GroupDetailsActivity;
import com.dorvatia.love.modul.chat.group.GroupMembersActivity;
import com.dorvatia.love.modul.chat.group.InviteFriendJoinGroupActivity;
import com.dorvatia.love.modul.chat.sys.SystemMessageActivity;
import com.dorvatia.love.modul.friend.ApplyFriendActivity;
import com.dorvatia.love.modul.great.ReceivedGreatListActivity;
import com.dorvatia.love.modul.great.SentGreatListActivity;
import com.dorvatia.love.modul.liveroom.LiveRoomActivity;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.liveroom.immessage.OutSideInviteJoinMsg;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.me.InviteAddGroupDialogActivity;
import com.dorvatia.love.modul.me.InviteFriendDialogActivity;
import com.dorvatia.love.modul.me.InviteJoinDialogActivity;
import com.dorvatia.love.modul.me.ui.BlackListActivity;
import com.dorvatia.love.modul.me.ui.MyWalletActivity;
import com.dorvatia.love.modul.me.ui.PhotoGalleryActivity;
import com.dorvatia.love.modul.me.ui.UserInfoPhotoActivity;
import com.dorvatia.love.modul.me.ui.VideoAuthActivity;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.PicEntity;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.modul.user.ui.CompleteInfoActivity;
import com.dorvatia.love.modul.user.ui.LogoutDialogActivity;
import com.dorvatia.love.modul.user.ui.UpdateActivity;
import com.dorvatia.love.modul.user.ui.UserInfoActivity;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;

public class ActivityNavigator {

    public static void openC2CChat(Activity activity, @NonNull String title, @NonNull String conversationId, @NonNull String userId, int sex) {
        {
            // These keys are the contract with the chat screen, so renaming one here breaks it
            // there unless both change.
            Intent intent = new Intent(activity, C2CChatActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_sex", sex);
            intent.putExtra("title", title);
            intent.putExtra("conversation_id", conversationId);
            activity.startActivity(intent);
        }
    }

    public static void openMyWallet(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        // The context may not be an Activity, and starting an activity from a non-activity context
        // without the new-task flag can fail.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openGroupChat(Activity activity, @NonNull String title, @NonNull String conversationId, @NonNull String groupId) {
        // When isMale is false, no intent is built; the login dialog is shown with code 5 instead.
        if (!UserSession.isMale()) {
            AppHelper.showLoginDialog(activity, 5);
        } else {
            Intent intent = new Intent(activity, GroupChatActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("title", title);
            intent.putExtra("conversation_id", conversationId);
            activity.startActivity(intent);
        }
    }

    public static void openLiveRoom(Context context, long roomId, int roomReferer, long logId) {
        // Role defaults to 0 here; call openLiveRoomWithReferer to pass any other role.
        openLiveRoomWithReferer(context, roomId, 0, roomReferer, logId);
    }

    public static void openLiveRoomWithReferer(Context context, long roomId, int role, int roomReferer, long logId) {
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_ROOM_ROLE", role);
        intent.putExtra("KEY_ROOM_ID", roomId);
        intent.putExtra("KEY_REFERER", roomReferer);
        intent.putExtra("logId", logId);
        context.startActivity(intent);
    }

    public static void openInviteJoinDialog(Application application, OutSideInviteJoinMsg inviteMsg, long roomId) {
        // Started from the Application so the dialog can appear over whatever is in front, which
        // is why the new-task flag is needed.
        Intent intent = new Intent(application, InviteJoinDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_INVITE_JOIN_MSG", inviteMsg);
        intent.putExtra("KEY_INVITE_JOIN_ROOMID", roomId);
        application.startActivity(intent);
    }

    public static void openLogoutDialog(Application application, String title, String tip, int btnNum, int btnAction) {
        Intent intent = new Intent(application, LogoutDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Button count and action are passed through as plain ints; how they are read is up to the
        // dialog screen.
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_TIP", tip);
        intent.putExtra("KEY_BTN_NUM", btnNum);
        intent.putExtra("KEY_BTN_ACTION", btnAction);
        application.startActivity(intent);
    }

    public static void openInviteAddGroupDialog(Application application, InviteEnterGroupMsg inviteMsg) {
        Intent intent = new Intent(application, InviteAddGroupDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_INVITE_ADD_GROUP_MSG", inviteMsg);
        application.startActivity(intent);
    }

    public static void openInviteFriendDialog(Application application, String name, String reward, String redictUrl, int referer) {
        // Delegates with an empty error message, so on this path the dialog still receives the
        // error extra as an empty string.
        openInviteFriendDialogWithError(application, name, reward, redictUrl, "", referer);
    }

    public static void openInviteFriendDialogWithError(Application application, String name, String reward, String redictUrl, String errorMsgTip, int referer) {
        Intent intent = new Intent(application, InviteFriendDialogActivity.class);
        // addFlags joins CLEAR_TOP with NEW_TASK, so an existing instance of the dialog in the
        // task has the activities above it cleared instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_INVITE_NAME", name);
        intent.putExtra("KEY_INVITE_REWARD", reward);
        intent.putExtra("KEY_REDIRECT_URL", redictUrl);
        intent.putExtra("KEY_ERROR_MSG", errorMsgTip);
        intent.putExtra("KEY_REFERER", referer);
        application.startActivity(intent);
    }

    public static void openGroupDetails(Context context, GroupInfoItemEntity groupInfo) {
        Intent intent = new Intent(context, GroupDetailsActivity.class);
        intent.putExtra("group_info", groupInfo);
        // When called from the group chat screen, the details screen starts for a result with
        // request code 1 so the chat can react when it returns; any other context starts it
        // plainly.
        if (context instanceof GroupChatActivity) {
            ((GroupChatActivity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openGroupDetailsById(Context context, String groupId, String masterId) {
        // Like openGroupDetails, but it sends the ids instead of a group entity, so the details
        // screen gets "group_id" and "master_id" rather than "group_info".
        Intent intent = new Intent(context, GroupDetailsActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("master_id", masterId);
        if (context instanceof GroupChatActivity) {
            ((GroupChatActivity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openGroupMembers(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    public static void openGroupMembersForDelete(Context context, String groupId, boolean isDeleteMode, GroupInfoItemEntity groupInfo) {
        // Adds the delete-mode flag and the group entity on top of the group id that
        // openGroupMembers sends.
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_delete", isDeleteMode);
        intent.putExtra("group_info", groupInfo);
        context.startActivity(intent);
    }

    public static void openUserInfo(Context context, long kugouId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("KEY_KUGOU_ID", kugouId);
        context.startActivity(intent);
    }

    public static void openApplyFriend(Context context) {
        context.startActivity(new Intent(context, ApplyFriendActivity.class));
    }

    public static void openUserInfoFromLive(Activity activity, long kugouId, boolean isFormLive) {
        // Uses the same "KEY_KUGOU_ID" key as openUserInfo and only adds "KEY_IS_FORM_LIVE".
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("KEY_KUGOU_ID", kugouId);
        intent.putExtra("KEY_IS_FORM_LIVE", isFormLive);
        activity.startActivity(intent);
    }

    public static void openInviteFriendJoinGroup(Context context, String groupId, String masterId) {
        Intent intent = new Intent(context, InviteFriendJoinGroupActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("master_id", masterId);
        context.startActivity(intent);
    }

    public static void openReceivedGreatList(Context context) {
        context.startActivity(new Intent(context, ReceivedGreatListActivity.class));
    }

    public static void openSentGreatList(Context context, ArrayList<String> friendUids) {
        Intent openIntent = new Intent(context, SentGreatListActivity.class);
        // The filter list is attached only when non-null and non-empty, so the target sees the
        // extra missing for both a null and an empty list.
        if (null != friendUids && !friendUids.isEmpty()) {
            openIntent.putStringArrayListExtra("key_filter_uids", friendUids);
        }
        context.startActivity(openIntent);
    }

    public static void openSystemMessage(Activity activity, @NonNull String title, @NonNull String conversationId, @NonNull String userId) {
        {
            // Same keys as openC2CChat, without the sex extra.
            Intent intent = new Intent(activity, SystemMessageActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("title", title);
            intent.putExtra("conversation_id", conversationId);
            activity.startActivity(intent);
        }
    }

    public static void openPhotoGallery(Context context, int position) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("POSITION", position);
        context.startActivity(intent);
    }

    public static void openUserInfoPhoto(Context context, int type, ArrayList<PicEntity> list) {
        Intent intent = new Intent(context, UserInfoPhotoActivity.class);
        // Shares the "POSITION" key with openPhotoGallery, but here it carries the type argument.
        intent.putExtra("POSITION", type);
        intent.putExtra("PICS", list);
        context.startActivity(intent);
    }

    public static void openVideoAuth(Context context) {
        context.startActivity(new Intent(context, VideoAuthActivity.class));
    }

    public static void openUpdate(Context context, VersionEntity data) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // putExtra accepts the version entity only because its type is Parcelable or Serializable;
        // changing that type breaks this call.
        intent.putExtra("version_data", data);
        context.startActivity(intent);
    }

    public static void openImage(Context context, String path, boolean isSelf) {
        Intent intent = new Intent(context, ImageActivity.class);
        // The path and the isSelf flag travel as two separate extras.
        intent.putExtra("IMAGE_PATH", path);
        intent.putExtra("IMAGE_ISSELF", isSelf);
        context.startActivity(intent);
    }

    public static void openBlackList(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }

    public static void openCompleteInfo(Activity activity) {
        // Starts inside the caller's task, so it needs an Activity; openCompleteInfoNewTask covers
        // callers that have only the Application.
        activity.startActivity(new Intent(activity, CompleteInfoActivity.class));
    }

    public static void openCompleteInfoNewTask(Application application) {
        Intent intent = new Intent(application, CompleteInfoActivity.class);
        // Required because an Application is not an activity and cannot start one inside an
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
