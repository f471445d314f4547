/*
 * Collects static request helpers for the live-room, friend, group, task and red-packet features.
 * Each request method takes a fresh builder from FxHttpClient.getClientWithInterceptors(), sets a
 * URL from an ApiEndpoints constant, usually picks POST or GET, adds named parameters and passes
 * the caller's callback to execute. Nothing is returned: results and failures reach the caller
 * only through the callback. Several callback families are used: ResponseCallback over
 * BaseResponseEntity, SafeApiCallback, ResponseCallbacks.ResponseCallback,
 * ResponseCallbacks.ObjectCallback and a raw ResponseCallback. The class keeps no state of its
 * own, though a few methods read UserSession, AppHelper or ApiParams while the request is being
 * built. showRequestError is the one method that consumes a finished response instead of sending
 * one.
 */
package com.dorvatia.love.core.network.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.TypedCallback;
import com.dorvatia.love.core.params.ApiParams;
import com.dorvatia.love.modul.blindDateRecord.entity.MatchDateRecordEntity;
import com.dorvatia.love.modul.blindDateRecord.entity.UserDateRecordEntity;
import com.dorvatia.love.modul.chat.bean.RoomStatus;
import com.dorvatia.love.modul.chat.conversation.bean.VisitorBean;
import com.dorvatia.love.modul.friend.bean.ApplyFriendListEntity;
import com.dorvatia.love.modul.friend.bean.HasFriendApplyId;
import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.DatePhaseEntity;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.TopicEntity;
import com.dorvatia.love.modul.liveroom.entity.ActivitiesInfoEntity;
import com.dorvatia.love.modul.liveroom.entity.ApplyAndViewerCountEntity;
import com.dorvatia.love.modul.liveroom.entity.ApplyCountEntity;
import com.dorvatia.love.modul.liveroom.entity.ApplyListRepsonseEntity;
import com.dorvatia.love.modul.liveroom.entity.BanOutEntity;
import com.dorvatia.love.modul.liveroom.entity.BatchInviteResultEntity;
import com.dorvatia.love.modul.liveroom.entity.BlindDateEntity;
import com.dorvatia.love.modul.liveroom.entity.BlindDateInfoEntity;
import com.dorvatia.love.modul.liveroom.entity.CurrentMicStatusEntity;
import com.dorvatia.love.modul.liveroom.entity.CutinApplyEntity;
import com.dorvatia.love.modul.liveroom.entity.GroupMembersEntity;
import com.dorvatia.love.modul.liveroom.entity.IMHeartEntity;
import com.dorvatia.love.modul.liveroom.entity.InviteJoinEntity;
import com.dorvatia.love.modul.liveroom.entity.IsCanStarLiveEntity;
import com.dorvatia.love.modul.liveroom.entity.LeaveMicEntity;
import com.dorvatia.love.modul.liveroom.entity.LeaveRoomEntity;
import com.dorvatia.love.modul.liveroom.entity.MagicRankResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.MicCoinEntity;
import com.dorvatia.love.modul.liveroom.entity.PushStreamInfo;
import com.dorvatia.love.modul.liveroom.entity.RecommendUserResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.RelationEntity;
import com.dorvatia.love.modul.liveroom.entity.ReportLocationEntity;
import com.dorvatia.love.modul.liveroom.entity.RoomMicCoinEntity;
import com.dorvatia.love.modul.liveroom.entity.SendWeixinEntity;
import com.dorvatia.love.modul.liveroom.entity.SpringActEntity;
import com.dorvatia.love.modul.liveroom.entity.UserInfoEntity;
import com.dorvatia.love.modul.liveroom.entity.VerifyApplyEntity;
import com.dorvatia.love.modul.liveroom.immessage.InviteEnterGroupMsg;
import com.dorvatia.love.modul.mainframe.entity.FirstInviteEntity;
import com.dorvatia.love.modul.mainframe.entity.ReceiveInitCashEntity;
import com.dorvatia.love.modul.mainframe.ui.message.bean.GroupInfoItemEntity;
import com.dorvatia.love.modul.me.entity.LongValueBox;
import com.dorvatia.love.modul.me.entity.UserTaskPreInfoEntity;
import com.dorvatia.love.modul.me.entity.UserTaskTipEntity;
import com.dorvatia.love.modul.me.entity.WateringEntity;
import com.dorvatia.love.modul.splash.entity.AppConfigEntity;
import com.dorvatia.love.modul.user.ExtUserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.entity.CalculateAwardEntity;
import com.dorvatia.love.modul.user.entity.CanReceviceCashEntity;
import com.dorvatia.love.modul.user.entity.CheckNickNameEntity;
import com.dorvatia.love.modul.user.entity.GiftCouponEntity;
import com.dorvatia.love.modul.user.entity.LoginPackageShowEntity;
import com.dorvatia.love.modul.user.entity.NewUserEntity;
import com.dorvatia.love.modul.user.entity.PackageMoneyEntity;
import com.dorvatia.love.modul.user.entity.ReceiveCashAfterLoginEntity;
import com.dorvatia.love.modul.user.entity.RecommendInfoEntity;
import com.dorvatia.love.modul.user.entity.UserGiftEntity;
import com.dorvatia.love.modul.user.entity.UserIdHolder;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.modul.user.entity.WalletCouponEntity;
import com.dorvatia.love.modul.user.entity.WateringInfoEntity;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.request.RequestBuilder;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import java.util.List;

/**
 * Holds no fields, and every method is static, so no instance is needed. Each request method
 * builds its own request, so none depends on an earlier call in this class.
 */
public class LiveApiRequests {

    /**
     * 获取接收魔法数量的排行
     */
    public static void queryMagicRank(ResponseCallback<BaseResponseEntity<MagicRankResponseEntity>> responseCallback, long roomId, long receiverKugouId, int pageNum) {
        // The pageNum argument is sent under the key pageSize and the room id under std_rid. No
        // POST or GET call is made, so the builder's default method applies.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CURRENT_RANK.getUrl()).param("receiverKugouId", receiverKugouId).param("std_rid", roomId).param("pageSize", pageNum).execute(responseCallback);
    }

    /**
     * 更新房间名
     */
    public static void updateRoomName(ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>> responseCallback, String token, String roomName, long kugouId) {
        // The name goes to the APPLY_IN endpoint together with token and std_kid. String.valueOf
        // turns a null roomName into the text "null" instead of leaving the parameter out.
        FxHttpClient.getClientWithInterceptors().post().param("token", token).param("std_kid", kugouId).param("roomName", String.valueOf(roomName)).url(ApiEndpoints.APPLY_IN.getUrl()).execute(responseCallback);
    }

    /**
     * 查看房间信息
     */
    public static void queryViewerRoomInfo(ResponseCallback<BaseResponseEntity<ViewerRoomInfoResponseEntity>> responseCallback, long rid, int fromOuter) {
        // The fromOuter argument is passed through unchanged under the key enterSource, next to
        // the room id as std_rid.
        FxHttpClient.getClientWithInterceptors().post().url(ApiEndpoints.GET_ROOM_INFO.getUrl()).param("std_rid", rid).param("enterSource", fromOuter).execute(responseCallback);
    }

    /**
     * 关联账号
     */
    public static void relateAccount(String relaterId, int source, ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // relaterId is sent as a string under relateKugouId and source as an int. The typed
        // payload is Void, so the caller gets no data object back.
        FxHttpClient.getClientWithInterceptors().post().url(ApiEndpoints.RELATE_ACCOUNT.getUrl()).param("relateKugouId", relaterId).param("source", source).execute(responseCallback);
    }

    /**
     * 查询申请数和观众数
     */
    public static void queryApplyAndViewerCount(ResponseCallback<BaseResponseEntity<ApplyAndViewerCountEntity>> responseCallback, long rid) {
        // Only std_rid is sent. As in queryMagicRank, neither post() nor get() is called, which
        // leaves the builder's default method.
        FxHttpClient.getClientWithInterceptors().param("std_rid", rid).url(ApiEndpoints.APPLY_AND_VIEWER_COUNT.getUrl()).execute(responseCallback);
    }

    /**
     * 通知服务器进入房间
     */
    public static void queryPushStreamInfo(ResponseCallback<BaseResponseEntity<PushStreamInfo>> responseCallback, String token, long kugouId, int streamId, long rid) {
        // Sends the same parameter set as requestPushStream, but to START_LIVE. In both methods
        // micType is fixed at 1 and streamId travels under the key streamType.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.START_LIVE.getUrl()).post().param("std_kid", kugouId).param("token", token).param("streamType", streamId).param("std_rid", rid).param("micType", 1).execute(responseCallback);
    }

    /**
     * 更新分组资料，简介和位置为空时不提交
     */
    public static void updateChatTagProfile(String chatTag, String introduction, String locationCode, String location, ResponseCallback<BaseResponseEntity<Integer>> responseCallback) {
        // The builder is kept in a local so that the optional fields below can be added
        // conditionally before execute.
        RequestBuilder req = FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CHAT_TAG_UPDATE.getUrl()).post().param("chatTag", chatTag);
        // A null or empty introduction is left out entirely instead of being sent blank.
        if (!TextUtils.isEmpty(introduction)) req.param("introduction", introduction);
        // The location pair is all or nothing. With location "X" and an empty locationCode,
        // neither key is sent and only chatTag (plus any introduction) goes out.
        if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(locationCode)) req.param("locationCode", locationCode).param("location", location);
        // chatTag is always present; the other keys are present only when the checks above passed.
        req.execute(responseCallback);
    }

    /**
     * 获取推流信息
     */
    public static void requestPushStream(ResponseCallback<BaseResponseEntity<PushStreamInfo>> responseCallback, String token, long kugouId, int streamId, long rid) {
        // The parameters are identical to queryPushStreamInfo and only the PUSH_STREAM endpoint
        // differs, so the caller picks the step by picking the method.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.PUSH_STREAM.getUrl()).post().param("std_kid", kugouId).param("token", token).param("streamType", streamId).param("std_rid", rid).param("micType", 1).execute(responseCallback);
    }

    /**
     * 使用优惠券申请
     */
    public static void applyMicWithCoupon(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, long rid, long couponId, long couponTypeId) {
        // Sends the room id and both coupon identifiers. The callback's payload is a plain
        // Integer.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.COUPON_APPLY.getUrl()).post().param("std_rid", rid).param("couponId", couponId).param("couponTypeId", couponTypeId).execute(responseCallback);
    }

    /**
     * 邀请嘉宾
     */
    public static void inviteGuest(ResponseCallback<BaseResponseEntity<InviteJoinEntity>> responseCallback, long guestKugouId, long rid, int inviteSource, int isFree) {
        // inviteSource and isFree are forwarded unchanged. The three-argument overload below pins
        // inviteSource to 1 instead.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_JOIN.getUrl()).post().param("guestKugouId", guestKugouId).param("std_rid", rid).param("inviteSource", inviteSource).param("isFree", isFree).execute(responseCallback);
    }

    /**
     * 邀请嘉宾，邀请来源固定为1
     */
    public static void inviteGuest(ResponseCallback<BaseResponseEntity<InviteJoinEntity>> responseCallback, long guestKugouId, long rid, int isFree) {
        // This is the same INVITE_JOIN request as the four-argument overload, with inviteSource
        // fixed. For example, isFree 0 sends inviteSource=1 and isFree=0 along with the guest and
        // room ids.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_JOIN.getUrl()).post().param("guestKugouId", guestKugouId).param("std_rid", rid).param("inviteSource", 1).param("isFree", isFree).execute(responseCallback);
    }

    /**
     * 使用优惠券接受邀请
     */
    public static void acceptInviteWithCoupon(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, long rid, long couponId, long couponTypeId, long logId, int enterSource) {
        // Adds the coupon pair, logId and enterSource to the room id. logId is the same key that
        // confirmInviteLog and cancelInviteLog send.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_ACCEPT.getUrl()).post().param("std_rid", rid).param("couponId", couponId).param("couponTypeId", couponTypeId).param("logId", logId).param("enterSource", enterSource).execute(responseCallback);
    }

    /**
     * 确认邀请记录
     */
    public static void confirmInviteLog(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, long rid, long logId) {
        // Paired with cancelInviteLog: both send std_rid and logId and differ only in endpoint.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_LOG_CONFIRM.getUrl()).post().param("std_rid", rid).param("logId", logId).execute(responseCallback);
    }

    /**
     * 取消邀请记录
     */
    public static void cancelInviteLog(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, long rid, long logId) {
        // Same two keys as confirmInviteLog, sent to INVITE_LOG_CANCEL.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_LOG_CANCEL.getUrl()).post().param("std_rid", rid).param("logId", logId).execute(responseCallback);
    }

    /**
     * 审核申请
     */
    public static void verifyApply(ResponseCallback<BaseResponseEntity<VerifyApplyEntity>> responseCallback, long applyId, int verifyType) {
        // Only applyId and verifyType are sent; no room id goes with the decision. verifyType is
        // forwarded without any check here.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.VERIFY_APPLY.getUrl()).post().param("applyId", applyId).param("verifyType", verifyType).execute(responseCallback);
    }

    /**
     * 将嘉宾移出
     */
    public static void banOutGuest(ResponseCallback<BaseResponseEntity<BanOutEntity>> responseCallback, long rid, long guestKugouId) {
        // Sends the room as std_rid and the guest as guestKugouId. The result is typed
        // BanOutEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BAN_OUT.getUrl()).post().param("std_rid", rid).param("guestKugouId", guestKugouId).execute(responseCallback);
    }

    /**
     * 邀请进入房间
     */
    public static void inviteToRoom(long kugouId, long roomId, long inviteKid, ResponseCallbacks.ResponseCallback responseCallback) {
        // The room invite and apply methods from here through cancelRoomApply take the non-generic
        // ResponseCallbacks.ResponseCallback. They send the room as roomId rather than std_rid,
        // with the acting user as std_kid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_INVITE.getUrl()).post().param("std_kid", kugouId).param("roomId", roomId).param("inviteKid", inviteKid).execute(responseCallback);
    }

    /**
     * 申请进入房间
     */
    public static void applyRoom(long kugouId, long roomId, ResponseCallbacks.ResponseCallback responseCallback) {
        // Applying needs only the acting user and the room. Agree and refuse add applyKid for the
        // applicant.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_APPLY.getUrl()).post().param("std_kid", kugouId).param("roomId", roomId).execute(responseCallback);
    }

    /**
     * 同意房间申请
     */
    public static void agreeRoomApply(long kugouId, long roomId, long applyKid, ResponseCallbacks.ResponseCallback responseCallback) {
        // agreeRoomApply and refuseRoomApply send identical keys, so only the endpoint tells them
        // apart.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_APPLY_AGREE.getUrl()).post().param("std_kid", kugouId).param("roomId", roomId).param("applyKid", applyKid).execute(responseCallback);
    }

    /**
     * 拒绝房间申请
     */
    public static void refuseRoomApply(long kugouId, long roomId, long applyKid, ResponseCallbacks.ResponseCallback responseCallback) {
        // Same three keys as agreeRoomApply, sent to ROOM_APPLY_REFUSE.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_APPLY_REFUSE.getUrl()).post().param("std_kid", kugouId).param("roomId", roomId).param("applyKid", applyKid).execute(responseCallback);
    }

    /**
     * 取消房间申请
     */
    public static void cancelRoomApply(long kugouId, long roomId, ResponseCallbacks.ResponseCallback responseCallback) {
        // Cancel sends only std_kid and roomId, the same keys applyRoom sent, with no applyKid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ROOM_APPLY_CANCEL.getUrl()).post().param("std_kid", kugouId).param("roomId", roomId).execute(responseCallback);
    }

    /**
     * 离开房间
     */
    public static void leaveRoom(ResponseCallback<BaseResponseEntity<LeaveRoomEntity>> responseCallback, long rid) {
        // Leaving sends just std_rid; no user id parameter is added here.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.LEAVE_ROOM.getUrl()).post().param("std_rid", rid).execute(responseCallback);
    }

    /**
     * 下麦
     */
    public static void leaveMic(ResponseCallback<BaseResponseEntity<LeaveMicEntity>> responseCallback, long rid) {
        // Sends the same single parameter as leaveRoom, so the endpoint alone separates leaving
        // the mic from leaving the room.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.LEAVE_MIC.getUrl()).post().param("std_rid", rid).execute(responseCallback);
    }

    /**
     * 对目标用户执行操作
     */
    public static void sendUserAction(long targetKugouId, int action, ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // action is an int code forwarded as it is, with no check of its range in this method.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_ACTION.getUrl()).post().param("targetKugouId", targetKugouId).param("action", action).execute(responseCallback);
    }

    /**
     * 查询应用配置信息
     */
    public static void queryAppConfig(SafeApiCallback<AppConfigEntity> callback) {
        // A GET whose appid is the literal string "3130", with the channel converted by
        // String.valueOf when the request is built. queryAppVersion builds the same appid text
        // from an int.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.APP_CONFIG.getUrl()).get().param("appid", "3130").param("channel", String.valueOf(AppHelper.getChannel())).execute(callback);
    }

    /**
     * 上报登录
     */
    public static void queryPartnerId(SafeApiCallback<Integer> callback) {
        // Posts to REPORT_LOGIN with clientType 1 and the partner id read from UserSession at call
        // time. The Integer result arrives through the SafeApiCallback.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.REPORT_LOGIN.getUrl()).post().param("clientType", 1).param("partnerId", UserSession.getPartnerId()).execute(callback);
    }

    /**
     * 获取收到的礼物
     */
    public static void queryReceivedGifts(SafeApiCallback<List<UserGiftEntity>> cpResponseEntityCPSafeApiCallback, long kugouId) {
        // kugouId is sent under the key receiveId. The payload is typed as a List of
        // UserGiftEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.RECEIVE_ALL_GIFTS.getUrl()).post().param("receiveId", kugouId).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查询用户的群聊
     */
    public static void queryKugouGroups(SafeApiCallback<List<InviteEnterGroupMsg.GroupInfoEntity>> cpResponseEntityCPSafeApiCallback, long kugouId) {
        // kugouId goes out under its own name. The result is a list of
        // InviteEnterGroupMsg.GroupInfoEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_BY_ID.getUrl()).post().param("kugouId", kugouId).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 上报定位信息
     */
    public static void reportLocation(SafeApiCallback<ReportLocationEntity> cpResponseEntityCPSafeApiCallback, long kugouId, double longitude, double latitude) {
        // Longitude and latitude are passed as doubles with no range check, so whatever the caller
        // supplies reaches the request unchanged.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.REPORT_LOCATION_INFO.getUrl()).post().param("kugouId", kugouId).param("longitude", longitude).param("latitude", latitude).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查询与指定好友的关系
     */
    public static void queryRelationWithFriend(SafeApiCallback<RelationEntity> cpResponseEntityCPSafeApiCallback, long kugouId) {
        // The single id is sent under the key friendKugouId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIENDS_RELATION.getUrl()).post().param("friendKugouId", kugouId).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 设置房间时空环（开）
     */
    public static void setRoomTimeCycleOn(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long std_kid, long std_rid) {
        // On and off use different endpoints, AUTH_CHECK_ON and AUTH_CHECK_OFF. The std_kid
        // argument is sent under the key kugouId, not std_kid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.AUTH_CHECK_ON.getUrl()).post().param("kugouId", std_kid).param("std_rid", std_rid).param("timeCycle", 1).execute(responseCallback);
    }


    /**
     * 设置房间时空环（关）
     */
    public static void setRoomTimeCycleOff(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long std_kid, long std_rid) {
        // Sends the same parameter set as setRoomTimeCycleOn, so only the AUTH_CHECK_OFF endpoint
        // differs.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.AUTH_CHECK_OFF.getUrl()).post().param("kugouId", std_kid).param("std_rid", std_rid).param("timeCycle", 1).execute(responseCallback);
    }


    /**
     * 查询推荐用户
     *
     * @param responseCallback
     * @param boyKugouId       男嘉宾KugouId
     * @param girlKugouId      女嘉宾KugouId
     * @param page             分页页码
     * @param pageSize         分页大小
     * @param gender           性别
     */
    public static void queryRecommendUsers(
            ResponseCallback<BaseResponseEntity<RecommendUserResponseEntity>> responseCallback, long boyKugouId, long girlKugouId, int page, int pageSize, int gender) {

        // boyKugouId maps to guestMenKugouId and girlKugouId to guestWomenKugouId. page, pageSize
        // and gender pass through unchanged.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.STAR_RECOMMEND_USERS.getUrl()).post()
                .param("guestMenKugouId", boyKugouId)
                .param("guestWomenKugouId", girlKugouId)
                .param("page", page).param("pageSize", pageSize)
                .param("gender", gender).execute(responseCallback);

    }

    /**
     * 查看版本更新
     */
    public static void queryAppVersion(ResponseCallback<BaseResponseEntity<VersionEntity>> responseCallback) {
        // Every value except times is converted to text first: appid from the int 3130, and the
        // platform, version and channel via String.valueOf. times is passed as
        // ApiParams.getTimes() returns it. All are read at call time.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CHECK_VERSION.getUrl()).get().param("appid", String.valueOf(3130)).param("std_plat", String.valueOf(ApiParams.getPlatform())).param("times", ApiParams.getTimes()).param("curVersion", String.valueOf(AppHelper.getVersion())).param("cid", String.valueOf(AppHelper.getChannel())).execute(responseCallback);
    }

    /**
     * 检查昵称
     */
    public static void checkNickName(String nickName, final ResponseCallback<BaseResponseEntity<CheckNickNameEntity>> responseCallback) {
        // The nickname is posted unchanged under the lower-case key nickname. No length or
        // emptiness check happens here.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.NICKNAME_CHECK.getUrl()).post().param("nickname", nickName).execute(responseCallback);
    }

    /**
     * 获取邀请奖励
     */
    public static void queryShareAward(String shareKugouId, ResponseCallback<BaseResponseEntity<CalculateAwardEntity>> responseCallback) {
        // shareKugouId is a String here and is forwarded without parsing.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_RECEIVE_AWARD.getUrl()).post().param("shareKugouId", shareKugouId).execute(responseCallback);
    }

    /**
     * 获取活动配置信息
     */
    public static void queryActivitiesInfo(ResponseCallback<BaseResponseEntity<ActivitiesInfoEntity>> responseCallback) {
        // Posts with no parameters, so the SPRING_TASK_ENTER endpoint alone decides what comes
        // back.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.SPRING_TASK_ENTER.getUrl()).post().execute(responseCallback);
    }

    /**
     * 获取活动在直播间的信息
     */
    public static void querySpringActivity(ResponseCallback<BaseResponseEntity<SpringActEntity>> responseCallback) {
        // A parameterless POST to MATCHMAKER_SPRING_ACT, typed as SpringActEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MATCHMAKER_SPRING_ACT.getUrl()).post().execute(responseCallback);
    }

    /**
     * 确认弹窗已被用户查看
     */
    public static void confirmUserAction(ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // A parameterless GET to INVITE_SHOW. The payload type is Void.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_SHOW.getUrl()).get().execute(responseCallback);
    }

    /**
     * 查询弹邀请的类型
     */
    public static void queryFirstInvite(ResponseCallback<BaseResponseEntity<FirstInviteEntity>> responseCallback) {
        // enterSource is fixed to the string "2" and added before get(), so every call sends the
        // same source value.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_FIRST_POP_UP.getUrl()).param("enterSource", "2").get().execute(responseCallback);
    }

    /**
     * 领取初始现金红包
     */
    public static void queryReceiveInitCash(String shareKugouId, ResponseCallback<BaseResponseEntity<ReceiveInitCashEntity>> responseCallback) {
        // shareKugouId is added before post(). The result is a ReceiveInitCashEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.INVITE_RECEIVE_INIT_CASH.getUrl()).param("shareKugouId", shareKugouId).post().execute(responseCallback);
    }

    /**
     * 浇花
     */
    public static void queryWatering(long toKugouId, ResponseCallbacks.ResponseCallback<WateringEntity> responseCallback) {
        // The target travels as toKugouId. queryWateringInfo sends the same key to
        // WATERING_ENABLE.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.WATERING.getUrl()).post().param("toKugouId", toKugouId).execute(responseCallback);
    }

    /**
     * 前置查询
     */
    public static void queryTaskPreInfo(long kuGouId, ResponseCallbacks.ResponseCallback<UserTaskPreInfoEntity> responseCallback) {
        // The kuGouId argument is sent under the key kugouId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.COMPLETE_PRE_INFO.getUrl()).post().param("kugouId", kuGouId).execute(responseCallback);
    }

    /**
     * 查询任务信息以用于检查
     */
    public static void queryTaskTips(int taskType, long roomId, ResponseCallbacks.ResponseCallback<List<UserTaskTipEntity>> responseCallback) {
        // queryTaskTips and queryTaskTip both send taskType and roomId, but they differ in three
        // ways. This one uses a long room id and expects a list; the other uses a String room id
        // and expects a single entity. They also use different endpoints.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_TASK_TIPS.getUrl()).post().param("taskType", taskType).param("roomId", roomId).execute(responseCallback);
    }

    /**
     * 查询任务信息以显示
     */
    public static void queryTaskTip(int taskType, String roomId, ResponseCallbacks.ResponseCallback<UserTaskTipEntity> responseCallback) {
        // roomId is a String in this variant and goes out exactly as given, with no parsing.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_TASK_STATE_NOTIFY.getUrl()).post().param("roomId", roomId).param("taskType", taskType).execute(responseCallback);
    }

    /**
     * 查询任务中心数据
     */
    public static void queryTaskCenter(ResponseCallbacks.ResponseCallback<LongValueBox> responseCallback) {
        // No parameters are sent. The payload is wrapped in LongValueBox.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.TASK_RECOMMEND.getUrl()).post().execute(responseCallback);
    }


    /**
     * 查询代金券列表
     */
    public static void queryWalletCoupons(long kugouId, ResponseCallbacks.ResponseCallback<List<WalletCouponEntity>> responseCallback) {
        // kugouId is the only parameter, and the coupons come back typed as a List of
        // WalletCouponEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_COUPON_LIST.getUrl()).post().param("kugouId", kugouId).execute(responseCallback);
    }

    /**
     * 查询浇花信息
     */
    public static void queryWateringInfo(long toKugouId, ResponseCallbacks.ResponseCallback<WateringInfoEntity> responseCallback) {
        // Uses the same toKugouId key as queryWatering, sent to WATERING_ENABLE.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.WATERING_ENABLE.getUrl()).post().param("toKugouId", toKugouId).execute(responseCallback);
    }

    /**
     * 查看用户在线时间
     */
    public static void queryUserBonusInfo(ResponseCallbacks.ResponseCallback<UserIdHolder> responseCallback) {
        // A parameterless POST to TOP_TIME. The result type is UserIdHolder.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.TOP_TIME.getUrl()).post().execute(responseCallback);
    }

    /**
     * 关联账号请求
     */
    public static void unbindRelateAccount(String relaterId, int KugouIdFrom, ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // Sends the same keys as relateAccount, relateKugouId and source, but to FRIEND_APPLY_ADD.
        // KugouIdFrom becomes source.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_ADD.getUrl()).post().param("relateKugouId", relaterId).param("source", KugouIdFrom).execute(responseCallback);
    }

    /**
     * 查询一些str数据
     */
    public static void queryUserStringInfo(long kugouId, ResponseCallback<BaseResponseEntity<String>> responseCallback) {
        // A GET carrying std_kid. The payload is a plain String.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_COUNT.getUrl()).param("std_kid", kugouId).get().execute(responseCallback);
    }

    /**
     * 查询好友申请列表
     */
    public static void queryFriendApplyList(int page, int pageSize, ResponseCallback<BaseResponseEntity<ApplyFriendListEntity>> applyListEntity) {
        // page and pageSize pass through unchanged. queryFriendApplyRecords sends the same pair to
        // FRIEND_APPLY_RECORDS.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_LIST.getUrl()).param("page", page).param("pageSize", pageSize).post().execute(applyListEntity);
    }

    /**
     * 查询已处理申请记录
     */
    public static void queryFriendApplyRecords(int page, int pageSize, ResponseCallback<BaseResponseEntity<ApplyFriendListEntity>> applyListEntity) {
        // Uses the same paging keys as queryFriendApplyList.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_RECORDS.getUrl()).param("page", page).param("pageSize", pageSize).post().execute(applyListEntity);
    }

    /**
     * 提交好友申请，申请id以逗号拼接
     */
    public static <T extends HasFriendApplyId> void deleteFriendApplies(List<T> applyIds, ResponseCallback<BaseResponseEntity<String>> cpResponseEntityResponseCallback) {
        // Starts empty, so a list with no usable ids sends applyIds as an empty string.
        String idStr = "";
        // Iterating a null list throws NullPointerException before any request is built.
        for (HasFriendApplyId applyId : applyIds) {
            // Null entries and entries whose id is null or empty are skipped, so they add neither
            // an id nor a comma.
            if (applyId == null || TextUtils.isEmpty(applyId.getFriendApplyId())) {
                continue;
            }
            // Each kept id is followed by a comma. Entries "7", null and "9" yield "7,9," with a
            // trailing comma. The string is rebuilt by concatenation on every pass.
            idStr += (applyId.getFriendApplyId() + ",");
        }
        // The joined string is posted to FRIEND_APPLY_READ under the key applyIds.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_READ.getUrl()).param("applyIds", idStr).post().execute(cpResponseEntityResponseCallback);
    }

    /**
     * 通过好友申请
     */
    public static void acceptFriendApply(long applicationId, ResponseCallback<BaseResponseEntity<String>> responseCallback) {
        // operate is fixed to "1", so every call sends the same operation. applicationId goes out
        // under the key applyId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIEND_APPLY_DEAL.getUrl()).param("applyId", applicationId).param("operate", "1").post().execute(responseCallback);
    }

    /**
     * 上传个人照片
     */
    public static void uploadUserLogo(ResponseCallback<BaseResponseEntity<Void>> responseCallback, String token, String userLogo, String uploadPath) {
        // The URL is the BASE_API URL with uploadPath appended by plain string concatenation, so
        // uploadPath has to carry any separator it needs. Here url() is set after the parameters.
        FxHttpClient.getClientWithInterceptors().post()
                .param("token", token)
                .param("userLogo", userLogo)
                .url(ApiEndpoints.BASE_API.getUrl() + uploadPath).execute(responseCallback);
    }

    /**
     * 查询视频验证结果
     */
    public static void queryVideoInfo(ResponseCallback<BaseResponseEntity<Void>> responseCallback, String videoId) {
        // videoId is posted as given. The payload type is Void.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.VIDEO_VERIFY_RECHECK.getUrl()).post().param("videoId", videoId).execute(responseCallback);
    }

    /**
     * 删除好友
     */
    public static void removeFriend(String friendKugouId, ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // friendKugouId is a String and is posted unchanged.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIENDS_DELETE.getUrl()).post().param("friendKugouId", friendKugouId).execute(responseCallback);
    }

    /**
     * 获取首次登陆推荐信息
     */
    public static void queryRecommendInfo(ResponseCallbacks.ObjectCallback<RecommendInfoEntity> objectCallback) {
        // This is the first of the methods taking ResponseCallbacks.ObjectCallback. It posts no
        // parameters.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FIRST_LOGIN_RECOMMEND.getUrl()).post().execute(objectCallback);
    }

    /**
     * 查看是否显示登录开钱包
     */
    public static void queryLoginPackage(ResponseCallbacks.ObjectCallback<LoginPackageShowEntity> objectCallback) {
        // A GET carrying the device's imei and std_dev, both read from AppHelper when the request
        // is built.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GREET_LOGIN_PAGE_SHOW.getUrl()).get().param("imei", AppHelper.getImei()).param("std_dev", AppHelper.getDeviceId()).execute(objectCallback);
    }

    /**
     * 查询红包总金额
     */
    public static void queryPackageMoney(ResponseCallbacks.ObjectCallback<PackageMoneyEntity> objectCallback) {
        // A parameterless POST. The payload is a PackageMoneyEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GREET_RECEIVE_CASH_BEFORE_LOGIN.getUrl()).post().execute(objectCallback);
    }

    /**
     * 是否可以领取现金
     */
    public static void queryCanReceiveCash(ResponseCallbacks.ObjectCallback<CanReceviceCashEntity> objectCallback) {
        // A parameterless POST to GREET_CAN_RECEIVE_CASH.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GREET_CAN_RECEIVE_CASH.getUrl()).post().execute(objectCallback);
    }

    /**
     * 登录后领取红包
     */
    public static void queryReceiveCashAfterLogin(ResponseCallbacks.ObjectCallback<ReceiveCashAfterLoginEntity> objectCallback) {
        // A parameterless POST to GREET_RECEIVE_CASH_AFTER_LOGIN.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GREET_RECEIVE_CASH_AFTER_LOGIN.getUrl()).post().execute(objectCallback);
    }

    /**
     * 批量发送邀请
     */
    public static void batchInviteGuests(long roomId, String kugouIds, int sourceId, int isFree, ResponseCallbacks.ObjectCallback<BatchInviteResultEntity> objectCallback) {
        // kugouIds is a single String sent as guestKugouIds. This method does no joining, so the
        // caller passes the ids already combined into one string.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BATCH_INVITE_DATE.getUrl()).post().param("std_rid", roomId).param("guestKugouIds", kugouIds).param("inviteSource", sourceId).param("isFree", isFree).execute(objectCallback);
    }

    /**
     * 确认IM消息
     */
    public static void confirmImMessage(long roomId, String msgId, ResponseCallback<BaseResponseEntity<String>> responseCallback) {
        // roomId travels as std_rid and msgId under its own name. revokeImMessage sends the same
        // pair to MESSAGE_RECONNECT.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MESSAGE_LOGIN.getUrl()).post().param("std_rid", roomId).param("msgId", msgId).execute(responseCallback);
    }

    /**
     * 撤销IM消息
     */
    public static void revokeImMessage(long roomId, String msgId, ResponseCallback<BaseResponseEntity<String>> responseCallback) {
        // Same two keys as confirmImMessage, sent to MESSAGE_RECONNECT.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MESSAGE_RECONNECT.getUrl()).post().param("std_rid", roomId).param("msgId", msgId).execute(responseCallback);
    }

    /**
     * 群发心跳
     */
    public static void sendImHeart(long roomId, String groupId, String msg, ResponseCallback<BaseResponseEntity<IMHeartEntity>> responseCallback) {
        // groupId is sent under the key msgId, next to the message text msg. sendImHeartReply
        // posts the same three keys to MESSAGE_SEND.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MESSAGE_HEART.getUrl()).post().param("std_rid", roomId).param("msgId", groupId).param("msg", msg).execute(responseCallback);
    }

    /**
     * 群发回复
     */
    public static void sendImHeartReply(long roomId, String groupId, String msg, ResponseCallback<BaseResponseEntity<IMHeartEntity>> responseCallback) {
        // Same three keys as sendImHeart, with groupId again under msgId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MESSAGE_SEND.getUrl()).post().param("std_rid", roomId).param("msgId", groupId).param("msg", msg).execute(responseCallback);
    }

    /**
     * 查询是否显示嘉宾资料卡浮窗
     */
    public static void queryBlindDateInfo(long roomId, ResponseCallbacks.ObjectCallback<BlindDateInfoEntity> objectCallback) {
        // The room is sent under roomId here, not std_rid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MIC_ACTIVITY_SHOW.getUrl()).post().param("roomId", roomId).execute(objectCallback);
    }

    /**
     * 添加盲约记录
     */
    public static void startBlindDate(long kugouId, long roomId, ResponseCallbacks.ObjectCallback<BlindDateEntity> objectCallback) {
        // A GET with kugouId, roomId and the device id as std_dev. endBlindDate sends the same
        // three keys to MIC_ACTIVITY_U_DATA.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MIC_ACTIVITY_M_DATA.getUrl()).get().param("kugouId", kugouId).param("roomId", roomId).param("std_dev", AppHelper.getDeviceId()).execute(objectCallback);
    }

    /**
     * 更新盲约记录
     */
    public static void endBlindDate(long kugouId, long roomId, ResponseCallbacks.ObjectCallback<BlindDateEntity> objectCallback) {
        // Same three keys as startBlindDate, with the device id read again at call time.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MIC_ACTIVITY_U_DATA.getUrl()).get().param("kugouId", kugouId).param("roomId", roomId).param("std_dev", AppHelper.getDeviceId()).execute(objectCallback);
    }

    /**
     * 发送微信号
     */
    public static void sendWeixinAccount(String account, long toKugouId, ResponseCallbacks.ObjectCallback<SendWeixinEntity> objectCallback) {
        // The account text is posted as weixinAccount, with the recipient as toKugouId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.WEIXIN_SEND.getUrl()).post().param("weixinAccount", account).param("toKugouId", toKugouId).execute(objectCallback);
    }

    /**
     * 设置连麦竞价
     */
    public static void queryRoomMicCoin(long roomId, int coin, ResponseCallbacks.ResponseCallback<RoomMicCoinEntity> responseCallback) {
        // This method wraps the callback in an anonymous TypedCallback subclass instead of passing
        // it directly. The empty braces create a subclass whose generic superclass records
        // RoomMicCoinEntity, which Java reflection can read back at runtime despite erasure. coin
        // is sent as micCoin.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.SET_ROOM_MIC_COIN.getUrl()).post().param("std_rid", roomId).param("micCoin", coin).execute(new TypedCallback<RoomMicCoinEntity>(responseCallback) {});
    }

    /**
     * 竞价插入
     */
    public static void applyCutIn(long roomId, int coin, long applyId, ResponseCallbacks.ResponseCallback<CutinApplyEntity> responseCallback) {
        // coin goes out as cutInCoin and applyId as oldApplyId, alongside std_rid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CUT_IN_APPLY.getUrl()).post().param("std_rid", roomId).param("cutInCoin", coin).param("oldApplyId", applyId).execute(responseCallback);
    }

    /**
     * 查询盲约话题配置
     */
    public static void queryBlindDateTopic(SafeApiCallback<TopicEntity> cpResponseEntityCPSafeApiCallback) {
        // A parameterless GET to BECKONING_CONFIG, typed as TopicEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BECKONING_CONFIG.getUrl()).get().execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查询当前盲约环节
     */
    public static void queryDatePhase(long roomId, SafeApiCallback<DatePhaseEntity> cpResponseEntityCPSafeApiCallback) {
        // roomId is added before post(). The payload is a DatePhaseEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BECKONING_PHASE.getUrl()).param("roomId", roomId).post().execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 开始盲约房间
     */
    public static void startDateRoom(long roomId, long boyKugouId, long girlKugouId, SafeApiCallback<String> cpResponseEntityCPSafeApiCallback) {
        // boyKugouId maps to maleKugouId and girlKugouId to femaleKugouId. The String result comes
        // through the SafeApiCallback.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BECKONING_SUCCESS.getUrl()).param("maleKugouId", boyKugouId).param("femaleKugouId", girlKugouId).param("roomId", roomId).post().execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查询连麦竞币排名
     */
    public static void queryMicCoin(long roomId, ResponseCallbacks.ResponseCallback<MicCoinEntity> responseCallback) {
        // Only std_rid is sent. The ranking is typed as MicCoinEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.QUERY_ROOM_MIC_COIN.getUrl()).post().param("std_rid", roomId).execute(responseCallback);
    }

    /**
     * 统一提示：优先显示服务端返回的信息，否则显示传入的信息
     */
    public static <T> void showRequestError(HttpResponse<BaseResponseEntity<T>> response, String message) {
        // response itself is read directly, so it must be non-null. The server text is used only
        // when the body exists and its msg is non-empty. For example, msg "room full" is shown,
        // while a null body or msg "" falls back to message.
        if (response.body != null && !TextUtils.isEmpty(response.body.msg)) {
            ToastUtils.showShort(response.body.msg);
        } else {
            // message is handed to ToastUtils as passed; it is not checked for null or emptiness
            // here.
            ToastUtils.showShort(message);
        }
    }

    /**
     * 查询房间申请列表
     */
    public static void queryApplyList(ResponseCallback<BaseResponseEntity<ApplyListRepsonseEntity>> responseCallback, long rid, int page, int count, int gender) {
        // count is sent as pageNum and gender as userGender, next to page and std_rid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.QUERY_ROOM_APPLY_LIST.getUrl()).param("std_rid", rid).param("page", page).param("pageNum", count).param("userGender", gender).post().execute(responseCallback);
    }

    /**
     * 删除访客记录
     */
    public static void deleteVisitor(long kugouId, ResponseCallback<BaseResponseEntity<Void>> responseCallback) {
        // kugouId goes out under the key visitorKugouId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.VISITOR_DELETE.getUrl()).param("visitorKugouId", kugouId).post().execute(responseCallback);
    }


    /**
     * 查询聊天分组信息
     */
    public static void queryChatTagStatus(@NonNull String chatTag, ResponseCallback responseCallback) {
        // chatTag is the only parameter, posted to GROUP_QUIT. The raw ResponseCallback leaves
        // result typing to the caller.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_QUIT.getUrl()).param("chatTag", chatTag).post().execute(responseCallback);
    }

    /**
     * 按类型查询房间成员
     */
    public static void queryGroupMembersByType(ResponseCallback<BaseResponseEntity<GroupMembersEntity>> responseCallback, long rid, int nextPage, int pageCount, String gender) {
        // groupType is fixed at 2 here. queryGroupMembers uses the same endpoint with groupType 1
        // and pageNum fixed at 10. gender is a String.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_ONLINE_MEMBER_LIST.getUrl()).post().param("std_rid", rid).param("page", nextPage).param("groupType", 2).param("pageNum", pageCount).param("gender", gender).execute(responseCallback);
    }

    /**
     * 查询房间成员
     */
    public static void queryGroupMembersPage(ResponseCallback<BaseResponseEntity<GroupMembersEntity>> responseCallback, long rid, int page, int pageCount) {
        // GROUP_MEMBER_LIST pages with page and pageNum and, unlike the online-member variants,
        // sends no groupType or gender.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_MEMBER_LIST.getUrl()).post().param("std_rid", rid).param("page", page).param("pageNum", pageCount).execute(responseCallback);
    }

    /**
     * 查询用户信息
     */
    public static void queryUserInfo(ResponseCallback<BaseResponseEntity<UserInfoEntity>> responseCallback, long kugouId, long roomId) {
        // Sends both roomId and kugouId in one POST.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.USER_INFO.getUrl()).post().param("roomId", roomId).param("kugouId", kugouId).execute(responseCallback);
    }

    /**
     * 查询用户扩展信息
     */
    public static void queryExtUserInfo(ResponseCallback<BaseResponseEntity<List<ExtUserInfo>>> responseCallback, long kugouId) {
        // A single kugouId is sent under the plural key kugouIds. partnerId comes from UserSession
        // and clientType is 1, as in queryPartnerId. The payload is a list.
        FxHttpClient.getClientWithInterceptors().post().url(ApiEndpoints.EXT_USER_INFO.getUrl()).param("kugouIds", kugouId).param("partnerId", UserSession.getPartnerId()).param("clientType", 1).execute(responseCallback);
    }


    /**
     * 绑定婚恋/交友对应关系
     */
    public static void bindMasterRelation(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, String groupId, int userId) {
        // The groupId argument is sent as masterId and userId as source. bindGroupRelation uses
        // the same GROUP_JOIN endpoint but sends groupId instead of masterId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_JOIN.getUrl()).post().param("masterId", groupId).param("source", userId).execute(responseCallback);
    }

    /**
     * 按群id加入群
     */
    public static void bindGroupRelation(ResponseCallback<BaseResponseEntity<Integer>> responseCallback, String groupId, int source) {
        // Same endpoint as bindMasterRelation, with the id under groupId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_JOIN.getUrl()).post().param("groupId", groupId).param("source", source).execute(responseCallback);
    }

    /**
     * 查询房间麦位信息
     */
    public static void queryCurrentMicStatus(ResponseCallback<BaseResponseEntity<CurrentMicStatusEntity>> responseCallback, long rid) {
        // Only std_rid is sent. The mic state is typed as CurrentMicStatusEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CURRENT_MIC_STATUS.getUrl()).post().param("std_rid", rid).execute(responseCallback);
    }

    /**
     * 查询婚恋/交友关系
     */
    public static void queryMasterStatus(SafeApiCallback<Integer> cpResponseEntityCPSafeApiCallback, String masterId) {
        // masterId is the only key. The payload is an Integer.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.IS_GROUP_JOINED.getUrl()).post().param("masterId", masterId).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 婚恋/交友直播间
     * 邀请好友
     */
    public static void inviteToMasterRoom(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long inviterId, long inviteeId) {
        // inviterId is sent as masterId and inviteeId as inviteKugouId, on GROUP_INVITE, the same
        // endpoint updateGroupBinding uses.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_INVITE.getUrl()).post().param("masterId", inviterId).param("inviteKugouId", inviteeId).execute(responseCallback);
    }


    /**
     * 判断是否能开播
     */
    public static void checkCanStartLive(ResponseCallback<BaseResponseEntity<IsCanStarLiveEntity>> responseCallback, long kugouId) {
        // Only std_kid is sent. The answer is typed as IsCanStarLiveEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.IS_CAN_START_LIVE.getUrl()).post().param("std_kid", kugouId).execute(responseCallback);
    }

    /**
     * 判断是否可以领取新手红包
     */
    public static void queryNewUserInfo(ResponseCallback<BaseResponseEntity<NewUserEntity>> responseCallback) {
        // A parameterless POST to PROMOTION_TASK_ENTER.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.PROMOTION_TASK_ENTER.getUrl()).post().execute(responseCallback);
    }

    /**
     * 查优惠券
     */
    public static void queryGiftCoupons(int couponType, ResponseCallback<BaseResponseEntity<List<GiftCouponEntity>>> responseCallback) {
        // couponType is forwarded unchanged. The coupons come back as a List of GiftCouponEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GIFT_COUPON.getUrl()).post().param("couponType", couponType).execute(responseCallback);
    }


    /**
     * 查申请数
     */
    public static void queryApplyCount(SafeApiCallback<ApplyCountEntity> cpResponseEntityCPSafeApiCallback, long rid) {
        // Neither post() nor get() is called, so the builder's default method applies. Only
        // std_rid is sent.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.APPLY_COUNT.getUrl()).param("std_rid", rid).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查房间在线成员
     */
    public static void queryGroupMembers(ResponseCallback<BaseResponseEntity<GroupMembersEntity>> responseCallback, long rid, int nextPage, String gender) {
        // pageNum is fixed at 10 and groupType at 1. queryGroupMembersByType sends groupType 2 and
        // lets the caller set pageNum.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_ONLINE_MEMBER_LIST.getUrl()).post().param("std_rid", rid).param("page", nextPage).param("pageNum", 10).param("groupType", 1).param("gender", gender).execute(responseCallback);
    }


    /**
     * 查是否添加好友
     */
    public static void addFriendRequest(String kugouId, ResponseCallback<BaseResponseEntity<Integer>> responseCallback) {
        // A GET to IS_FRIEND with the id passed as a String. The payload is an Integer.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.IS_FRIEND.getUrl()).get().param("friendKugouId", kugouId).execute(responseCallback);
    }

    /**
     * 查在线状态
     */
    public static void queryChatUserInfo(String kugouId, ResponseCallback<BaseResponseEntity<RoomStatus>> responseCallback) {
        // kugouId is posted as queryKugouId. The payload is a RoomStatus.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.ONLINE_STATUS.getUrl()).post().param("queryKugouId", kugouId).execute(responseCallback);
    }

    /**
     * 查群聊信息列表
     */
    public static void queryGroupInfoList(ResponseCallback<BaseResponseEntity<List<GroupInfoItemEntity>>> responseCallback) {
        // A parameterless POST to MY_GROUP_LIST, typed as a List of GroupInfoItemEntity.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MY_GROUP_LIST.getUrl()).post().execute(responseCallback);
    }

    /**
     * 查群聊信息fenye
     */
    public static void queryGroupInfoPage(int page, int pageSize, ResponseCallback<BaseResponseEntity<List<GroupInfoItemEntity>>> responseCallback) {
        // Integer.valueOf boxes both ints before they are added. The request is a GET to
        // GROUP_RECOMMENDS.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_RECOMMENDS.getUrl()).param("pageSize", Integer.valueOf(pageSize)).param("page", Integer.valueOf(page)).get().execute(responseCallback);
    }

    /**
     * 查未加入分组列表
     */
    public static void queryChatList(ResponseCallback responseCallback, String chatTag, String kugouId, int pageSize) {
        // Sends an id as lastFriendKugouId plus size, with no page index, so paging is keyed on an
        // id here rather than a page number.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_UNJOIN_FRIENDS.getUrl()).param("chatTag", chatTag).param("lastFriendKugouId", kugouId).param("size", Integer.valueOf(pageSize)).post().execute(responseCallback);
    }

    /**
     * 查分组列表fenye
     */
    public static void queryPagedMessages(ResponseCallback responseCallback, int pageSize, int page) {
        // Posts page and pageSize to FRIENDS_LIST. The raw callback leaves result typing to the
        // caller.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.FRIENDS_LIST.getUrl()).param("pageSize", Integer.valueOf(pageSize)).param("page", Integer.valueOf(page)).post().execute(responseCallback);
    }


    /**
     * 邀请加入群聊，群id或主id为空时不提交
     */
    public static void updateGroupBinding(@Nullable String group_id, @Nullable String master_id, @NonNull String kugou_id, @NonNull ResponseCallback responseCallback) {
        // inviteKugouId is always added. The builder is held in a local so the two optional ids
        // can be appended.
        RequestBuilder req = FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_INVITE.getUrl()).param("inviteKugouId", kugou_id);
        // A null or empty master_id is omitted. When both ids are empty, only inviteKugouId is
        // sent.
        if (!TextUtils.isEmpty(master_id)) req.param("masterId", master_id);
        // The same rule applies to group_id. Both ids may be sent together, with masterId added
        // first.
        if (!TextUtils.isEmpty(group_id)) req.param("groupId", group_id);
        // post() is chosen only after all parameters are in place, and then the request runs.
        req.post().execute(responseCallback);

    }

    /**
     * 查群信息ALT
     */
    public static void queryGroupInfoByChatTag(SafeApiCallback<InviteEnterGroupMsg.GroupInfoEntity> cpResponseEntityCPSafeApiCallback, String chatTag) {
        // A GET to GROUP_INFO_ALT keyed by chatTag.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_INFO_ALT.getUrl()).get().param("chatTag", chatTag).execute(cpResponseEntityCPSafeApiCallback);
    }

    /**
     * 查分组详情
     */
    public static void queryChatTagPage(String chatTag, int pageSize, int page, ResponseCallback responseCallback) {
        // pageSize is boxed with Integer.valueOf, while page is passed as a plain int. Both go to
        // GROUP_MEMBERS by GET.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_MEMBERS.getUrl()).param("chatTag", chatTag).param("pageSize", Integer.valueOf(pageSize)).param("page", page).get().execute(responseCallback);
    }

    /**
     * 删除群成员
     */
    public static void deleteFriends(List<String> selectedFriends, String userId, ResponseCallback responseCallback) {
        // Relies on the list's usual toString format: ["11", "22"] prints as "[11, 22]" and
        // becomes "11,22". Spaces inside any element are stripped too. An empty list yields an
        // empty string, and a null list throws NullPointerException.
        String string = selectedFriends.toString().replace("[", "").replace("]", "").replace(" ", "");
        // The userId argument is sent under the key groupId.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.GROUP_MEMBER_DELETE.getUrl()).param("delKugouIds", string).param("groupId", userId).post().execute(responseCallback);
    }

    /**
     * 查好友状态
     */
    public static void queryFriendStatus(long kugouId, ResponseCallback responseCallback) {
        // toKugouId is posted to BLACK_ADD.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BLACK_ADD.getUrl()).param("toKugouId", kugouId).post().execute(responseCallback);
    }

    /**
     * 取消好友请求
     */
    public static void cancelFriendRequest(long kugouId, ResponseCallback responseCallback) {
        // toKugouId is posted to BLACK_DELETE.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BLACK_DELETE.getUrl()).param("toKugouId", kugouId).post().execute(responseCallback);
    }

    /**
     * 查好友分页
     */
    public static void queryFriendPage(int page, int pageSize, ResponseCallback responseCallback) {
        // page and pageSize are boxed and posted to BLACK_LIST.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BLACK_LIST.getUrl()).param("page", Integer.valueOf(page)).param("pageSize", Integer.valueOf(pageSize)).post().execute(responseCallback);
    }

    /**
     * 查chatTag详情
     */
    public static void queryChatTagDetail(String chatTag, ResponseCallback responseCallback) {
        // A GET to CHAT_TAG_DETAIL keyed by chatTag.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.CHAT_TAG_DETAIL.getUrl()).param("chatTag", chatTag).get().execute(responseCallback);
    }

    /**
     * 查列表中我赞过的
     */
    public static void queryLikedUsers(@NonNull List<String> likeList, ResponseCallback responseCallback) {
        // For a null list the guard logs under the tag CPNetworkManager and returns without
        // calling the callback, so a caller waiting on it receives nothing.
        if (likeList == null) {
            Log.e("CPNetworkManager", "queryWhoILiked() called with: queryUids = [" + likeList + "], callback = [" + responseCallback + "]");
            return;
        }
        // Joins the list the same way as deleteFriends: ["a", "b"] prints as "[a, b]" and becomes
        // "a,b".
        String listStr = likeList.toString().replace("[", "").replace("]", "").replace(" ", "");
        // The joined ids go to IS_MY_LIKE_LIST under the key likeList.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.IS_MY_LIKE_LIST.getUrl()).param("likeList", listStr).post().execute(responseCallback);
    }

    /**
     * 查赞了我的
     */
    public static void queryWhoLikedMe(@NonNull List<String> likeList, ResponseCallback responseCallback) {
        // Same null guard and log text as queryLikedUsers; the callback is not invoked for a null
        // list.
        if (likeList == null) {
            Log.e("CPNetworkManager", "queryWhoILiked() called with: queryUids = [" + likeList + "], callback = [" + responseCallback + "]");
            return;
        }
        // Same comma joining as queryLikedUsers, so an empty list sends an empty likeList.
        String listStr = likeList.toString().replace("[", "").replace("]", "").replace(" ", "");
        // Sent to IS_LIKE_ME_LIST with the same key as queryLikedUsers.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.IS_LIKE_ME_LIST.getUrl()).param("likeList", listStr).post().execute(responseCallback);
    }

    /**
     * 查访客列表，每页数量小于1时按20条查询
     */
    public static void queryVisitorList(int pageOfIndex, int numRequested, int source, ResponseCallback<BaseResponseEntity<VisitorBean>> responseCallback) {
        // Any count below 1 falls back to 20: 0 or -3 become 20, while 15 stays 15. pageOfIndex is
        // not checked.
        if (numRequested < 1) numRequested = 20;
        // All three values are boxed and posted. source is forwarded as given.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.MY_VISITOR_LIST.getUrl()).param("page", Integer.valueOf(pageOfIndex)).param("pageSize", Integer.valueOf(numRequested)).param("source", Integer.valueOf(source)).post().execute(responseCallback);
    }

    /**
     * 查用户盲约记录
     */
    public static void queryMatchDateRecords(int page, int pageSize, ResponseCallback<BaseResponseEntity<List<MatchDateRecordEntity>>> responseCallback) {
        // This endpoint uses curPage as the page key. queryUserDateRecords sends the same pair to
        // U_CONNECT_RECORDS.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.M_CONNECT_RECORDS.getUrl()).param("curPage", page).param("pageSize", pageSize).post().execute(responseCallback);
    }

    /**
     * 查牵线用户记录
     */
    public static void queryUserDateRecords(int page, int pageSize, ResponseCallback<BaseResponseEntity<List<UserDateRecordEntity>>> responseCallback) {
        // Same curPage and pageSize keys as queryMatchDateRecords.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.U_CONNECT_RECORDS.getUrl()).param("curPage", page).param("pageSize", pageSize).post().execute(responseCallback);
    }

    /**
     * 添加访问记录
     */
    public static void addVisitRecord(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long visit_kugou_id) {
        // visit_kugou_id is posted as visitKugouId. deleteVisitor uses a different key,
        // visitorKugouId, for VISITOR_DELETE.
        FxHttpClient.getClientWithInterceptors().post().url(ApiEndpoints.VISITOR_ADD.getUrl()).param("visitKugouId", visit_kugou_id).execute(responseCallback);
    }

    // ---- requests that the room pages call and that no method above sends ----

    /** The matchmaker puts the user out of the room (KICK_OUT). */
    public static void kickOutUser(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long kugouId, long rid) {
        // The user is sent under the plain key kugouId rather than std_kid, with the room as
        // std_rid.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.KICK_OUT.getUrl()).post().param("kugouId", kugouId).param("std_rid", rid).execute(responseCallback);
    }

    /** The matchmaker silences the user in the room (STAR_FORBIDDEN). */
    public static void muteUser(ResponseCallback<BaseResponseEntity<Void>> responseCallback, long kugouId, long rid) {
        // Same two keys as kickOutUser, sent to STAR_FORBIDDEN.
        FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.STAR_FORBIDDEN.getUrl()).post().param("kugouId", kugouId).param("std_rid", rid).execute(responseCallback);
    }
}
