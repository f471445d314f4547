/*
 * Process-wide static store for the current live room: stream and room ids, stream info, chat id,
 * the uids and actor entities of anchor, audience and guest, lists of recent follow and guest ids,
 * and a set of flags. Callers use static accessors; the classify methods map a stream id to a seat
 * number by its trailing "_uid", and resolveRole works out this account's seat when no role was
 * set. reset clears most room fields between rooms, while switchIndex, ownerId, roomStatus, muted,
 * retryCount, pushStreamInfo and some others keep their values. Nothing is synchronized.
 */
package com.dorvatia.love.modul.liveroom;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.data.entity.ViewerRoomInfoResponseEntity;
import com.dorvatia.love.modul.liveroom.entity.PushStreamInfo;
import com.dorvatia.love.modul.liveroom.entity.StreamInfo;
import com.dorvatia.love.modul.user.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @类描述：直播状态数据
 */
public class RoomState {

    /**
     * Read and written by getStreamId and setStreamId; the field named streamId belongs to
     * getRoomId and setRoomId.
     */
    public static String streamKey;
    //直播间状态：房间号
    public static String streamId;
    private static String sessionTag;

    //直播间状态：流地址
    private static StreamInfo streamInfo;

    //直播间状态：流地址
    public static PushStreamInfo pushStreamInfo;

    /**
     * Starts at -1 but reset sets it to 0; buildChatKey treats any value of 0 or below as no chat.
     */
    private static long chatId = -1;
    //直播间状态：是否是直播
    private static int liveStatus = 0;
    //直播间状态：更新状态是时间
    private static long lastUpdateTime = 0;
    //直播间状态：最新修改时间
    private static long lastOpTime = 0;

    //直播间状态：场景-个数
    private static int sceneCount = 0;
    //直播间状态：场景-索引
    private static int sceneIndex = 0;

    //直播间切换
    private static int switchIndex = 0;

    private static String pendingKey = "";
    private static boolean forceVisible = false;

    //直播间角色
    private static int role = 0;
    /**
     * "-1" is the starting cursor, and reset restores it.
     */
    private static String cursor = "-1";

    private static boolean resetFlag = false;

    private static long anchorUid = 0;
    private static long audienceUid = 0;
    private static long guestUid = 0;
    /**
     * Initial capacity is 4, but addRecentFollow trims only above 10, so each list holds up to 10
     * ids.
     */
    private static final List<Long> recentFollowIds = new ArrayList<>(4);
    private static final List<Long> recentGuestIds = new ArrayList<>(4);

    public static String ownerId;

    private static int pendingState;
    private static String pendingTag;
    //房间状态
    public static int roomStatus;

    //主播
    private static ViewerRoomInfoResponseEntity.RoomActorEntity anchorActor;
    //连麦用户
    private static ViewerRoomInfoResponseEntity.RoomActorEntity guestActor;
    //观众
    private static ViewerRoomInfoResponseEntity.RoomActorEntity viewerActor;

    //房间模式
    private static int roomMode;

    public static Set<String> knownIds = new HashSet<>();

    private static int pendingCount = 0;

    public static boolean roomFlag = false;

    private static int retryCount = 0;

    private static boolean muted;

    /**
     * True while a LiveRoomActivity is open.
     */
    public static boolean anchorMode = false;

    //连麦状态：0 未连麦，1 连麦中，2 被拒绝
    private static int micStatus = 0;

    //是否已加入房间的群
    private static boolean joinedGroup;

    public static int getSwitchIndex() {
        return switchIndex;
    }

    public static void setSwitchIndex(int switchIndex) {
        RoomState.switchIndex = switchIndex;
    }


    public static int getRoomMode() {
        return roomMode;
    }


    public static void setRoomMode(int mode) {
        roomMode = mode;
    }


    public static String getStreamId() {
        return streamKey;
    }

    public static void setStreamId(String id) {
        streamKey = id;
    }


    public static void setStreamInfo(StreamInfo streamInfo) {
        RoomState.streamInfo = streamInfo;
    }

    public static StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public static long getChatId() {
        return chatId;
    }


    public static void setChatId(long chatId) {
        RoomState.chatId = chatId;
    }


    /**
     * Always false here, as is isReplayMode.
     */
    public static boolean isPlaybackOnly() {
        return false;
    }

    public static boolean isLive() {
        // Only liveStatus 1 counts as live; reset returns it to 0.
        return liveStatus == 1;
    }


    public static int getMicStatus() {
        return micStatus;
    }

    public static void setMicStatus(int micStatus) {
        RoomState.micStatus = micStatus;
    }

    public static void setJoinedGroup(boolean joinedGroup) {
        RoomState.joinedGroup = joinedGroup;
    }

    public static void setLiveStatus(int liveStatus) {
        RoomState.liveStatus = liveStatus;
    }


    public static void setRoomId(String id) {
        streamId = id;
    }

    public static long getLastOpTime() {
        return lastOpTime;
    }

    public static void setLastOpTime(long lastOpTime) {
        RoomState.lastOpTime = lastOpTime;
    }

    /**
     * For chatId 42 this returns "chat_42"; 0 or -1 return "".
     */
    public static String buildChatKey() {
        if (chatId <= 0) return "";
        return "chat_" + chatId;
    }

    public static int getSceneCount() {
        return sceneCount;
    }

    public static void setSceneCount(int sceneCount) {
        RoomState.sceneCount = sceneCount;
    }

    public static int getSceneIndex() {
        return sceneIndex;
    }

    public static void setSceneIndex(int sceneIndex) {
        RoomState.sceneIndex = sceneIndex;
    }


    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static long getCurrentChatId() {
        return chatId;
    }

    public static boolean isReplayMode() {
        return false;
    }

    public static String getAnchorName() {
        // With no anchor actor set, name and avatar are "" and gender is 1; gender is cast to int.
        return anchorActor == null ? "" : anchorActor.name;
    }

    public static int getAnchorGender() {
        return anchorActor == null ? 1 : (int) anchorActor.gender;
    }

    public static String getAnchorAvatar() {
        return anchorActor == null ? "" : anchorActor.userLogo;
    }

    public static PushStreamInfo getPushStreamInfo() {
        return pushStreamInfo;
    }

    public static void setPushStreamInfo(PushStreamInfo pushStreamInfo) {
        RoomState.pushStreamInfo = pushStreamInfo;
    }

    /**
     * Checks audience, then guest, then anchor, and the first match wins; a uid of 0 or below
     * never matches. With audienceUid 1001, "room_1001" gives 2, and "room_1001x" gives 0.
     */
    public static int classifyAudienceMessage(String roomId) {
        if (TextUtils.isEmpty(roomId)) return 0;
        if (endsWithId(audienceUid, roomId)) return 2;
        if (endsWithId(guestUid, roomId)) return 3;
        if (anchorUid > 0 && roomId.endsWith("_" + anchorUid)) return 1;
        return 0;
    }

    /**
     * Same suffix test against the recent lists: follows are checked before guests, and the anchor
     * comes last.
     */
    public static int classifyRecentMessage(String roomId) {
        if (TextUtils.isEmpty(roomId)) return 0;

        if (endsWithAnyId(recentFollowIds, roomId)) {
            return 2;
        }

        if (endsWithAnyId(recentGuestIds, roomId)) {
            return 3;
        }

        if (anchorUid > 0 && roomId.endsWith("_" + anchorUid)) {
            return 1;
        }


        return 0;
    }


    private static boolean endsWithId(long uid, String roomId) {
        return uid > 0 && roomId.endsWith("_" + uid);
    }


    /**
     * Ids of 0 or below are skipped; returns true on the first id that ends roomId as "_id".
     */
    private static boolean endsWithAnyId(List<Long> consumers, String roomId) {
        for (Long consumer : consumers) {
            long id = consumer;
            if (id <= 0) continue;
            if (roomId.endsWith("_" + id)) return true;
        }
        return false;
    }

    /**
     * 未设置角色时，根据当前账号与主播/普通用户/连麦用户的uid匹配推导角色。
     */
    public static int resolveRole() {
        // Derives a seat only while role is 0, checking anchor, then audience, then guest; if none
        // equals the account id, 0 is returned.
        if (role == 0) {
            if (getAnchorUid() == UserSession.getAccountId()) return 1;
            if (getAudienceUid() == UserSession.getAccountId()) return 2;
            if (getGuestUid() == UserSession.getAccountId()) return 3;
        }
        return role;
    }

    /**
     * The role of this account in the room, as resolveRole gives it.
     */
    public static int getRole() {
        return resolveRole();
    }

    /**
     * The seat (1 matchmaker, 2 and 3 the guests, 0 none) of the user whose id ends the stream id,
     * as classifyAudienceMessage gives it.
     */
    public static int getRole(String streamId) {
        return classifyAudienceMessage(streamId);
    }

    public static void setRole(int resetTagId) {
        role = resetTagId;
    }

    public static long getAnchorUid() {
        return anchorUid;
    }

    public static void setAnchorUid(long anchorUid) {
        RoomState.anchorUid = anchorUid;
    }

    /**
     * A long argument reaches this overload; an int argument picks the int overload below, which
     * sets sceneCount instead.
     */
    public static void setAudienceUid(long audienceUid) {
        RoomState.audienceUid = audienceUid;
    }

    /** The room info hands its seat price (micCoin, an int) on under this name: the scene count that the seats read. */
    public static void setAudienceUid(int micCoin) {
        RoomState.sceneCount = micCoin;
    }

    public static long getAudienceUid() {
        return audienceUid;
    }

    public static void setGuestUid(long guestUid) {
        RoomState.guestUid = guestUid;
    }

    public static long getGuestUid() {
        return guestUid;
    }

    public static void addRecentFollow(long consumer) {
        // Duplicates are allowed; the 11th add removes the oldest entry at index 0, keeping at
        // most 10.
        recentFollowIds.add(consumer);
        if (recentFollowIds.size() > 10) recentFollowIds.remove(0);
    }

    public static void removeRecentFollow(long consumer) {
        // The long argument is boxed to Long, so this removes the first equal element, not the
        // element at that index.
        recentFollowIds.remove(consumer);
    }

    public static void addRecentGuest(long consumer) {
        // Same trimming as the follow list: at most 10, with the oldest dropped first.
        recentGuestIds.add(consumer);
        if (recentGuestIds.size() > 10) recentGuestIds.remove(0);
    }

    public static void removeRecentGuest(long consumer) {
        // Boxed like removeRecentFollow, so it removes by value.
        recentGuestIds.remove(consumer);
    }

    public static String getRoomId() {
        return streamId;
    }

    public static void setPendingState(int pendingState) {
        RoomState.pendingState = pendingState;
    }

    public static void setPendingTag(String pendingTag) {
        RoomState.pendingTag = pendingTag;
    }

    public static ViewerRoomInfoResponseEntity.RoomActorEntity getAnchorActor() {
        return anchorActor;
    }

    public static void setAnchorActor(ViewerRoomInfoResponseEntity.RoomActorEntity anchorActor) {
        RoomState.anchorActor = anchorActor;
    }

    public static ViewerRoomInfoResponseEntity.RoomActorEntity getGuestActor() {
        return guestActor;
    }

    public static void setGuestActor(ViewerRoomInfoResponseEntity.RoomActorEntity guestActor) {
        RoomState.guestActor = guestActor;
    }

    public static ViewerRoomInfoResponseEntity.RoomActorEntity getViewerActor() {
        return viewerActor;
    }

    public static void setViewerActor(ViewerRoomInfoResponseEntity.RoomActorEntity viewerActor) {
        RoomState.viewerActor = viewerActor;
    }

    public static String getOwnerId() {
        // A null owner id comes back as "".
        return ownerId == null ? "" : ownerId;
    }

    public static void setOwnerId(String ownerId) {
        RoomState.ownerId = ownerId;
    }

    public static int getRoomStatus() {
        return roomStatus;
    }

    public static void setRoomStatus(int roomStatus) {
        RoomState.roomStatus = roomStatus;
    }

    public static boolean isForceVisible() {
        return forceVisible;
    }

    public static void setForceVisible(boolean forceVisible) {
        RoomState.forceVisible = forceVisible;
    }

    public static String getCursor() {
        return cursor;
    }

    public static void setCursor(String cursor) {
        RoomState.cursor = cursor;
    }

    public static void setResetFlag(boolean resetFlag) {
        RoomState.resetFlag = resetFlag;
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void setMuted(boolean muted) {
        RoomState.muted = muted;
    }

    public static void setSessionTag(String sessionTag) {
        RoomState.sessionTag = sessionTag;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        RoomState.retryCount = retryCount;
    }

    /**
     * Sets chatId to 0, not -1; pushStreamInfo, ownerId, roomStatus, switchIndex, muted,
     * retryCount, knownIds, sceneIndex and the time fields are left unchanged.
     */
    public static void reset() {
        streamInfo = null;
        chatId = 0;
        anchorUid = 0;
        streamId = null;
        viewerActor = null;
        anchorActor = null;
        guestActor = null;
        pendingState = 0;
        pendingTag = null;
        role = 0;
        audienceUid = 0;
        guestUid = 0;
        recentFollowIds.clear();
        recentGuestIds.clear();
        roomMode = 0;
        forceVisible = false;
        cursor = "-1";
        resetFlag = false;
        streamKey = null;
        sessionTag = null;
        liveStatus = 0;
        sceneCount = 0;
        micStatus = 0;

    }

}
