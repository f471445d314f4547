/*
 * Holds the app's network addresses and a few runtime switches as public static fields that any
 * class reads directly. Most entries are ApiUrl objects built from two strings: a path appended to
 * PROD_HOST and the matching path appended to LOVE_HOST. Other entries pass one full address, and
 * the page links are plain strings. Java runs every initializer once, in textual order, when the
 * class is first used, so later entries that reuse an earlier field get that field's object. Every
 * field except LOG_QSP is non-final, so other code can replace any value at runtime.
 */
package com.dorvatia.love.core.network.api;

/**
 * API 端点
 */
public class ApiEndpoints {

    // Host URLs
    public static String PROD_HOST = "http://api.example";
    /**
     * TEST_HOST is joined into one entry only, PROMOTION_TASK_ENTER; every other two-string entry
     * starts its first string from PROD_HOST or from its own address.
     */
    public static String TEST_HOST = "http://api-test.example";
    /**
     * The endpoint strings below are concatenated while the class initializes. Assigning a new
     * value to PROD_HOST, TEST_HOST or LOVE_HOST afterwards does not rebuild the ApiUrl objects
     * already made; only entries created later would see it.
     */
    public static String LOVE_HOST = "https://app.example";

    /**
     * Starts false and, being a plain mutable static, can be flipped by any class at runtime; no
     * initializer in this class depends on it.
     */
    public static boolean isDebug = false;

    // ========== Room ==========
    public static ApiUrl BASE_API = new ApiUrl(PROD_HOST, LOVE_HOST);
    /**
     * Pattern for the entries below: the same path is appended to both hosts, e.g. PROD_HOST +
     * "/cupid/room/startLive" and LOVE_HOST + "/cupid/room/startLive". Keep both paths in step
     * when one changes, since the two strings are not derived from each other.
     */
    public static ApiUrl START_LIVE = new ApiUrl(PROD_HOST + "/cupid/room/startLive", LOVE_HOST + "/cupid/room/startLive");
    public static ApiUrl GET_ROOM_INFO = new ApiUrl(PROD_HOST + "/cupid/room/getRoomInfo", LOVE_HOST + "/cupid/room/getRoomInfo");
    public static ApiUrl GET_PARTICIPANT_STREAM_INFO = new ApiUrl(PROD_HOST + "/cupid/room/getParticipantStreamInfoApi", LOVE_HOST + "/cupid/room/getParticipantStreamInfoApi");
    public static ApiUrl APPLY_IN = new ApiUrl(PROD_HOST + "/cupid/room/applyIn", LOVE_HOST + "/cupid/room/applyIn");
    public static ApiUrl GET_MATCHMAKER_STREAM_INFO = new ApiUrl(PROD_HOST + "/cupid/room/getMatchmakerStreamInfoApi", LOVE_HOST + "/cupid/room/getMatchmakerStreamInfoApi");
    public static ApiUrl INVITE_BLIND_DATE = new ApiUrl(PROD_HOST + "/cupid/room/inviteBlindDate", LOVE_HOST + "/cupid/room/inviteBlindDate");
    public static ApiUrl ACCEPT_BLIND_DATE_INVITE = new ApiUrl(PROD_HOST + "/cupid/room/acceptBlindDateInvite", LOVE_HOST + "/cupid/room/acceptBlindDateInvite");
    public static ApiUrl ACCEPT_INVITE_OUTSIDE = new ApiUrl(PROD_HOST + "/cupid/room/acceptInviteOutside", LOVE_HOST + "/cupid/room/acceptInviteOutside");
    public static ApiUrl REFUSE_INVITE = new ApiUrl(PROD_HOST + "/cupid/room/refuseInvite", LOVE_HOST + "/cupid/room/refuseInvite");
    public static ApiUrl VERIFY_APPLY = new ApiUrl(PROD_HOST + "/cupid/room/verifyApply", LOVE_HOST + "/cupid/room/verifyApply");
    public static ApiUrl KICK_OUT = new ApiUrl(PROD_HOST + "/cupid/room/kickOut", LOVE_HOST + "/cupid/room/kickOut");
    public static ApiUrl QUERY_ROOM_APPLY_LIST = new ApiUrl(PROD_HOST + "/cupid/room/queryRoomApplyList", LOVE_HOST + "/cupid/room/queryRoomApplyList");
    public static ApiUrl BECKONING = new ApiUrl(PROD_HOST + "/cupid/room/beckoning", LOVE_HOST + "/cupid/room/beckoning");
    /**
     * The success, config and phase entries extend the beckoning path by one segment each, so they
     * are separate endpoints rather than query variants of BECKONING.
     */
    public static ApiUrl BECKONING_SUCCESS = new ApiUrl(PROD_HOST + "/cupid/room/beckoning/success", LOVE_HOST + "/cupid/room/beckoning/success");
    public static ApiUrl BECKONING_CONFIG = new ApiUrl(PROD_HOST + "/cupid/room/beckoning/config", LOVE_HOST + "/cupid/room/beckoning/config");
    public static ApiUrl BECKONING_PHASE = new ApiUrl(PROD_HOST + "/cupid/room/beckoning/phase", LOVE_HOST + "/cupid/room/beckoning/phase");
    public static ApiUrl LEAVE_ROOM = new ApiUrl(PROD_HOST + "/cupid/room/leaveRoom", LOVE_HOST + "/cupid/room/leaveRoom");
    public static ApiUrl LEAVE_MIC = new ApiUrl(PROD_HOST + "/cupid/room/leaveMic", LOVE_HOST + "/cupid/room/leaveMic");
    public static ApiUrl OPERATE_MIC = new ApiUrl(PROD_HOST + "/cupid/room/operateMic", LOVE_HOST + "/cupid/room/operateMic");
    public static ApiUrl IS_CAN_START_LIVE = new ApiUrl(PROD_HOST + "/cupid/room/isCanStartLive", LOVE_HOST + "/cupid/room/isCanStartLive");
    public static ApiUrl SONG_INVITE = new ApiUrl(PROD_HOST + "/cupid/song/invite", LOVE_HOST + "/cupid/song/invite");
    public static ApiUrl SONG_ACCEPT_INVITATION = new ApiUrl(PROD_HOST + "/cupid/song/acceptInvitation", LOVE_HOST + "/cupid/song/acceptInvitation");
    public static ApiUrl SONG_ACCEPT_APPLICATION = new ApiUrl(PROD_HOST + "/cupid/song/acceptApplication", LOVE_HOST + "/cupid/song/acceptApplication");
    public static ApiUrl SONG_REFUSE_INVITATION = new ApiUrl(PROD_HOST + "/cupid/song/refuseInvitation", LOVE_HOST + "/cupid/song/refuseInvitation");
    public static ApiUrl SONG_REFUSE_APPLICATION = new ApiUrl(PROD_HOST + "/cupid/song/refuseApplication", LOVE_HOST + "/cupid/song/refuseApplication");
    /**
     * Its first string is joined to TEST_HOST while its second uses LOVE_HOST like its neighbours,
     * so the two strings point at different base hosts.
     */
    public static ApiUrl PROMOTION_TASK_ENTER = new ApiUrl(TEST_HOST + "/cupid/promotion/task/user/enter", LOVE_HOST + "/cupid/promotion/task/user/enter");
    public static ApiUrl GIFT_COUPON = new ApiUrl(PROD_HOST + "/cupid/gift/coupon", LOVE_HOST + "/cupid/gift/coupon");

    // ========== Sns ==========
    public static ApiUrl FRIENDS_ADD = new ApiUrl(PROD_HOST + "/sns/friends/add", LOVE_HOST + "/sns/friends/add");
    public static ApiUrl FRIEND_APPLY_ADD = new ApiUrl(PROD_HOST + "/sns/friends/apply/add", LOVE_HOST + "/sns/friends/apply/add");
    public static ApiUrl FRIEND_APPLY_COUNT = new ApiUrl(PROD_HOST + "/sns/friends/apply/count", LOVE_HOST + "/sns/friends/apply/count");
    public static ApiUrl FRIEND_APPLY_LIST = new ApiUrl(PROD_HOST + "/sns/friends/apply/list", LOVE_HOST + "/sns/friends/apply/list");
    public static ApiUrl FRIEND_APPLY_RECORDS = new ApiUrl(PROD_HOST + "/sns/friends/apply/records", LOVE_HOST + "/sns/friends/apply/records");
    public static ApiUrl FRIEND_APPLY_READ = new ApiUrl(PROD_HOST + "/sns/friends/apply/read", LOVE_HOST + "/sns/friends/apply/read");
    public static ApiUrl FRIEND_APPLY_DEAL = new ApiUrl(PROD_HOST + "/sns/friends/apply/deal", LOVE_HOST + "/sns/friends/apply/deal");

    /**
     * These two sit under the Sns header but use /cupid/room paths; the header groups them by
     * feature, not by path prefix.
     */
    public static ApiUrl GROUP_ONLINE_MEMBER_LIST = new ApiUrl(PROD_HOST + "/cupid/room/getGroupOnlineMemberList", LOVE_HOST + "/cupid/room/getGroupOnlineMemberList");
    public static ApiUrl ONLINE_STATUS = new ApiUrl(PROD_HOST + "/cupid/room/getOnlineStatus", LOVE_HOST + "/cupid/room/getOnlineStatus");
    public static ApiUrl FRIENDS_LIST = new ApiUrl(PROD_HOST + "/sns/friends/list", LOVE_HOST + "/sns/friends/list");
    public static ApiUrl GROUP_UNJOIN_FRIENDS = new ApiUrl(PROD_HOST + "/sns/group/unjoin/friends", LOVE_HOST + "/sns/group/unjoin/friends");
    public static ApiUrl GROUP_INFO = new ApiUrl(PROD_HOST + "/sns/group/info", LOVE_HOST + "/sns/group/info");
    public static ApiUrl GROUP_MEMBERS = new ApiUrl(PROD_HOST + "/sns/group/members", LOVE_HOST + "/sns/group/members");
    public static ApiUrl GROUP_MEMBER_DELETE = new ApiUrl(PROD_HOST + "/sns/group/member/del", LOVE_HOST + "/sns/group/member/del");
    public static ApiUrl BLACK_ADD = new ApiUrl(PROD_HOST + "/sns/friends/black/add", LOVE_HOST + "/sns/friends/black/add");
    public static ApiUrl BLACK_LIST = new ApiUrl(PROD_HOST + "/sns/friends/black/list", LOVE_HOST + "/sns/friends/black/list");
    public static ApiUrl BLACK_DELETE = new ApiUrl(PROD_HOST + "/sns/friends/black/del", LOVE_HOST + "/sns/friends/black/del");
    public static ApiUrl IS_FRIEND = new ApiUrl(PROD_HOST + "/sns/friends/isfriend", LOVE_HOST + "/sns/friends/isfriend");
    public static ApiUrl MY_GROUP_LIST = new ApiUrl(PROD_HOST + "/sns/group/mylist", LOVE_HOST + "/sns/group/mylist");
    public static ApiUrl GROUP_RECOMMENDS = new ApiUrl(PROD_HOST + "/sns/group/recommends", LOVE_HOST + "/sns/group/recommends");
    /**
     * The path carries a cdn segment, as RECOMMEND_CDN_INDEX, FRIEND_CDN_CONFIG and BANNER_GET
     * also do.
     */
    public static ApiUrl CURRENT_RANK = new ApiUrl(PROD_HOST + "/cupid/rank/cdn/getCurrentRank", LOVE_HOST + "/cupid/rank/cdn/getCurrentRank");
    /**
     * Unlike most entries, the two strings carry different paths: /friends_user_base/v1/... on
     * PROD_HOST and /cupid/v1/... on LOVE_HOST. Edit each path on its own, not by copying one to
     * the other.
     */
    public static ApiUrl ROOM_CARD = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/room/card", LOVE_HOST + "/cupid/v1/user/room/card");
    public static ApiUrl GROUP_MEMBER_LIST = new ApiUrl(PROD_HOST + "/cupid/room/getGroupMemberList", LOVE_HOST + "/cupid/room/getGroupMemberList");
    public static ApiUrl CURRENT_MIC_STATUS = new ApiUrl(PROD_HOST + "/cupid/room/getCurrentMicStatus", LOVE_HOST + "/cupid/room/getCurrentMicStatus");
    public static ApiUrl APPLY_COUNT = new ApiUrl(PROD_HOST + "/cupid/room/getApplyCount", LOVE_HOST + "/cupid/room/getApplyCount");
    public static ApiUrl GROUP_INVITE = new ApiUrl(PROD_HOST + "/sns/group/invite", LOVE_HOST + "/sns/group/invite");
    public static ApiUrl GROUP_JOIN = new ApiUrl(PROD_HOST + "/sns/group/join", LOVE_HOST + "/sns/group/join");
    public static ApiUrl IS_GROUP_JOINED = new ApiUrl(PROD_HOST + "/sns/group/isjoin", LOVE_HOST + "/sns/group/isjoin");
    /**
     * Built from the same two strings as GROUP_INFO but as a separate object, so GROUP_INFO_ALT ==
     * GROUP_INFO is false even though the addresses match.
     */
    public static ApiUrl GROUP_INFO_ALT = new ApiUrl(PROD_HOST + "/sns/group/info", LOVE_HOST + "/sns/group/info");
    public static ApiUrl GROUP_QUIT = new ApiUrl(PROD_HOST + "/sns/group/quit", LOVE_HOST + "/sns/group/quit");
    public static ApiUrl IS_MY_LIKE_LIST = new ApiUrl(PROD_HOST + "/sns/like/isMyLikeList", LOVE_HOST + "/sns/like/isMyLikeList");
    public static ApiUrl IS_LIKE_ME_LIST = new ApiUrl(PROD_HOST + "/sns/like/isLikeMeList", LOVE_HOST + "/sns/like/isLikeMeList");
    public static ApiUrl MY_LIKE_LIST = new ApiUrl(PROD_HOST + "/sns/like/mylike/list", LOVE_HOST + "/sns/like/mylike/list");
    public static ApiUrl LIKE_ME_LIST = new ApiUrl(PROD_HOST + "/sns/like/likeme/list", LOVE_HOST + "/sns/like/likeme/list");
    public static ApiUrl MY_VISITOR_LIST = new ApiUrl(PROD_HOST + "/sns/visitor/myVisitorList", LOVE_HOST + "/sns/visitor/myVisitorList");
    /**
     * The two entries differ only in the m or u path segment before connect/records.
     */
    public static ApiUrl M_CONNECT_RECORDS = new ApiUrl(PROD_HOST + "/cupid/room/m/connect/records", LOVE_HOST + "/cupid/room/m/connect/records");
    public static ApiUrl U_CONNECT_RECORDS = new ApiUrl(PROD_HOST + "/cupid/room/u/connect/records", LOVE_HOST + "/cupid/room/u/connect/records");
    public static ApiUrl VISITOR_DELETE = new ApiUrl(PROD_HOST + "/sns/visitor/del", LOVE_HOST + "/sns/visitor/del");
    public static ApiUrl LIKE_DELETE = new ApiUrl(PROD_HOST + "/sns/like/del", LOVE_HOST + "/sns/like/del");
    /**
     * Passes a single string, the LOVE_HOST address, where its neighbours pass a PROD_HOST address
     * and a LOVE_HOST address; the one-string constructor is also used by the login, update and
     * certification entries further down.
     */
    public static ApiUrl IS_LIKE_BY_LIST = new ApiUrl(LOVE_HOST + "/sns/like/islikeByList");
    public static ApiUrl RECEIVE_ALL_GIFTS = new ApiUrl(PROD_HOST + "/cupid/gift/receive/all", LOVE_HOST + "/cupid/gift/receive/all");
    public static ApiUrl GROUP_BY_ID = new ApiUrl(PROD_HOST + "/sns/group/byid", LOVE_HOST + "/sns/group/byid");
    public static ApiUrl GROUP_UPDATE = new ApiUrl(PROD_HOST + "/sns/group/update", LOVE_HOST + "/sns/group/update");
    public static ApiUrl REPORT_LOCATION_INFO = new ApiUrl(PROD_HOST + "/cupid/room/reportLocationInfo", LOVE_HOST + "/cupid/room/reportLocationInfo");
    public static ApiUrl FRIENDS_RELATION = new ApiUrl(PROD_HOST + "/sns/friends/relation", LOVE_HOST + "/sns/friends/relation");
    public static ApiUrl FRIENDS_DELETE = new ApiUrl(PROD_HOST + "/sns/friends/del", LOVE_HOST + "/sns/friends/del");
    /**
     * The weixin, alipay and cancel paths share the /sns/recharge prefix and differ only in the
     * last segment.
     */
    public static ApiUrl RECHARGE_WEIXIN = new ApiUrl(PROD_HOST + "/sns/recharge/weixin", LOVE_HOST + "/sns/recharge/weixin");
    public static ApiUrl RECHARGE_ALIPAY = new ApiUrl(PROD_HOST + "/sns/recharge/alipay", LOVE_HOST + "/sns/recharge/alipay");
    public static ApiUrl RECHARGE_CANCEL = new ApiUrl(PROD_HOST + "/sns/recharge/cancel", LOVE_HOST + "/sns/recharge/cancel");
    public static ApiUrl LIKE_ADD = new ApiUrl(PROD_HOST + "/sns/like/add", LOVE_HOST + "/sns/like/add");

    // ========== Gift ==========
    public static ApiUrl GIFT_LIST = new ApiUrl(PROD_HOST + "/cupid/gift/giftList", LOVE_HOST + "/cupid/gift/giftList");
    public static ApiUrl SEND_GIFT = new ApiUrl(PROD_HOST + "/cupid/gift/sendGift", LOVE_HOST + "/cupid/gift/sendGift");
    public static ApiUrl USER_COIN = new ApiUrl(PROD_HOST + "/cupid/consume/getUserCoin", LOVE_HOST + "/cupid/consume/getUserCoin");
    public static ApiUrl BIG_GIFT_VERSION = new ApiUrl(PROD_HOST + "/cupid/gift/bigGiftVersion", LOVE_HOST + "/cupid/gift/bigGiftVersion");
    public static ApiUrl REPORT_BIG_GIFT_GRAY = new ApiUrl(PROD_HOST + "/cupid/gift/reportBigGiftGray", LOVE_HOST + "/cupid/gift/reportBigGiftGray");

    // ========== Recommend ==========
    public static ApiUrl RECOMMEND_INDEX = new ApiUrl(PROD_HOST + "/cupid/recommend/index", LOVE_HOST + "/cupid/recommend/index");
    public static ApiUrl RECOMMEND_CDN_INDEX = new ApiUrl(PROD_HOST + "/cupid/recommend/cdn/index", LOVE_HOST + "/cupid/recommend/cdn/index");
    public static ApiUrl LIVE_ROOM_INDEX = new ApiUrl(PROD_HOST + "/cupid/live/room/index", LOVE_HOST + "/cupid/live/room/index");

    // ========== User ==========
    public static ApiUrl USER_LOGIN = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/login", LOVE_HOST + "/cupid/v1/user/login");
    /**
     * The same host-dependent split as ROOM_CARD applies to this group of user entries, from
     * USER_LOGIN through USER_INFO_PIC: /friends_user_base/... on PROD_HOST and /cupid/... on
     * LOVE_HOST. FRIEND_CDN_CONFIG's second path also adds /v1/user.
     */
    public static ApiUrl USER_FOR_MOBILE_LOGIN = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/getUserForMobileLogin", LOVE_HOST + "/cupid/v1/user/getUserForMobileLogin");
    public static ApiUrl USER_COMBINE_INFO_LIST = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/combine/info/list", LOVE_HOST + "/cupid/v1/user/combine/info/list");
    public static ApiUrl VISITOR_ADD = new ApiUrl(PROD_HOST + "/sns/visitor/add", LOVE_HOST + "/sns/visitor/add");
    public static ApiUrl USER_INFO = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/info", LOVE_HOST + "/cupid/v1/user/info");
    public static ApiUrl FRIEND_SET_CONDITION = new ApiUrl(PROD_HOST + "/friends_user_base/friend/setCondition", LOVE_HOST + "/cupid/friend/setCondition");
    public static ApiUrl FRIEND_CDN_CONFIG = new ApiUrl(PROD_HOST + "/friends_user_base/friend/cdn/config", LOVE_HOST + "/cupid/v1/user/friend/cdn/config");
    public static ApiUrl USER_INFO_PIC = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/info/pic", LOVE_HOST + "/cupid/v1/user/info/pic");
    public static ApiUrl APP_CONFIG = new ApiUrl(PROD_HOST + "/cupid/operation/getAppConfig", LOVE_HOST + "/cupid/operation/getAppConfig");
    /**
     * From here down to APPLY_AND_VIEWER_COUNT the two paths match again.
     */
    public static ApiUrl REPORT_LOGIN = new ApiUrl(PROD_HOST + "/cupid/v1/user/reportLogin", LOVE_HOST + "/cupid/v1/user/reportLogin");
    /**
     * The path starts at /v1 with no /cupid prefix, as VIDEO_VERIFY_RECHECK does.
     */
    public static ApiUrl VIDEO_VERIFY_APPLY = new ApiUrl(PROD_HOST + "/v1/user/verify/video/apply", LOVE_HOST + "/v1/user/verify/video/apply");
    /**
     * Listed under User but uses a /cupid/room path.
     */
    public static ApiUrl APPLY_AND_VIEWER_COUNT = new ApiUrl(PROD_HOST + "/cupid/room/getApplyAndViewerCount", LOVE_HOST + "/cupid/room/getApplyAndViewerCount");

    // ========== Room management ==========
    public static ApiUrl STAR_KICK_OUT = new ApiUrl(PROD_HOST + "/cupid/room/star/kickOut", LOVE_HOST + "/cupid/room/star/kickOut");
    public static ApiUrl STAR_FORBIDDEN = new ApiUrl(PROD_HOST + "/cupid/room/star/forbidden", LOVE_HOST + "/cupid/room/star/forbidden");
    public static ApiUrl STAR_RECOMMEND_USERS = new ApiUrl(PROD_HOST + "/cupid/room/star/recommendUsers", LOVE_HOST + "/cupid/room/star/recommendUsers");

    // ========== Spring activity ==========
    public static ApiUrl SPRING_TASK_ENTER = new ApiUrl(PROD_HOST + "/cupid/promotion/task/spring/enter", LOVE_HOST + "/cupid/promotion/task/spring/enter");
    public static ApiUrl MATCHMAKER_SPRING_ACT = new ApiUrl(PROD_HOST + "/cupid/room/matchmakerSpringAct", LOVE_HOST + "/cupid/room/matchmakerSpringAct");

    // ========== Invite ==========
    public static ApiUrl INVITE_SHOW = new ApiUrl(PROD_HOST + "/cupid/promotion/invite/show", LOVE_HOST + "/cupid/promotion/invite/show");
    public static ApiUrl INVITE_FIRST_POP_UP = new ApiUrl(PROD_HOST + "/cupid/promotion/invite/firstPopUp", LOVE_HOST + "/cupid/promotion/invite/firstPopUp");
    public static ApiUrl INVITE_RECEIVE_INIT_CASH = new ApiUrl(PROD_HOST + "/cupid/promotion/invite/receiveInitCash", LOVE_HOST + "/cupid/promotion/invite/receiveInitCash");

    // ========== Love register ==========
    public static ApiUrl LOVES_REGISTER = new ApiUrl(PROD_HOST + "/sns/loves/register", LOVE_HOST + "/sns/loves/register");
    public static ApiUrl LOVES_BROKEN = new ApiUrl(PROD_HOST + "/sns/loves/broken", LOVE_HOST + "/sns/loves/broken");
    public static ApiUrl LOVES_VALUES = new ApiUrl(PROD_HOST + "/sns/loves/values", LOVE_HOST + "/sns/loves/values");

    // ========== Version check ==========
    // ========== Requests of LiveApiRequests that had no address here ==========
    public static ApiUrl RELATE_ACCOUNT = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/relateAccount", LOVE_HOST + "/friends_user_base/v1/user/relateAccount");
    public static ApiUrl CHAT_TAG_UPDATE = new ApiUrl(PROD_HOST + "/cupid/chatTag/update", LOVE_HOST + "/cupid/chatTag/update");
    public static ApiUrl CHAT_TAG_DETAIL = new ApiUrl(PROD_HOST + "/cupid/chatTag/detail", LOVE_HOST + "/cupid/chatTag/detail");
    /**
     * This and the other alias fields below are assigned an already initialized entry, so both
     * names hold the same object. This works only because the source field is declared earlier.
     * Moving an alias above its source would leave it null, since static initializers run top to
     * bottom.
     */
    public static ApiUrl PUSH_STREAM = GET_PARTICIPANT_STREAM_INFO;
    public static ApiUrl COUPON_APPLY = new ApiUrl(PROD_HOST + "/cupid/room/couponApply", LOVE_HOST + "/cupid/room/couponApply");
    /**
     * INVITE_JOIN and INVITE_ACCEPT reuse the blind-date invite objects, so any == comparison
     * against INVITE_BLIND_DATE or ACCEPT_BLIND_DATE_INVITE holds. Reassigning either field later
     * does not update the other.
     */
    public static ApiUrl INVITE_JOIN = INVITE_BLIND_DATE;
    public static ApiUrl INVITE_ACCEPT = ACCEPT_BLIND_DATE_INVITE;
    public static ApiUrl INVITE_LOG_CONFIRM = new ApiUrl(PROD_HOST + "/cupid/room/inviteLog/confirm", LOVE_HOST + "/cupid/room/inviteLog/confirm");
    public static ApiUrl INVITE_LOG_CANCEL = new ApiUrl(PROD_HOST + "/cupid/room/inviteLog/cancel", LOVE_HOST + "/cupid/room/inviteLog/cancel");
    /**
     * BAN_OUT shares STAR_KICK_OUT's object, not KICK_OUT's, so it resolves to the
     * /cupid/room/star/kickOut path.
     */
    public static ApiUrl BAN_OUT = STAR_KICK_OUT;
    /**
     * The room invite and apply aliases map onto the song entries: invite to SONG_INVITE, apply to
     * SONG_ACCEPT_INVITATION, agree to SONG_ACCEPT_APPLICATION, refuse to SONG_REFUSE_APPLICATION,
     * and cancel to SONG_REFUSE_INVITATION.
     */
    public static ApiUrl ROOM_INVITE = SONG_INVITE;
    public static ApiUrl ROOM_APPLY = SONG_ACCEPT_INVITATION;
    public static ApiUrl ROOM_APPLY_AGREE = SONG_ACCEPT_APPLICATION;
    /**
     * Refuse and cancel are crossed relative to the names: ROOM_APPLY_REFUSE takes the
     * refuseApplication path and ROOM_APPLY_CANCEL the refuseInvitation path.
     */
    public static ApiUrl ROOM_APPLY_REFUSE = SONG_REFUSE_APPLICATION;
    public static ApiUrl ROOM_APPLY_CANCEL = SONG_REFUSE_INVITATION;
    public static ApiUrl USER_ACTION = new ApiUrl(PROD_HOST + "/cupid/user/action", LOVE_HOST + "/cupid/user/action");
    /**
     * The on and off switches are two separate endpoints whose paths differ only in the final
     * segment.
     */
    public static ApiUrl AUTH_CHECK_ON = new ApiUrl(PROD_HOST + "/cupid/room/authCheck/on", LOVE_HOST + "/cupid/room/authCheck/on");
    public static ApiUrl AUTH_CHECK_OFF = new ApiUrl(PROD_HOST + "/cupid/room/authCheck/off", LOVE_HOST + "/cupid/room/authCheck/off");
    public static ApiUrl EXT_USER_INFO = new ApiUrl(PROD_HOST + "/friends_user_base/v1/user/ext/info", LOVE_HOST + "/friends_user_base/v1/user/ext/info");

    /**
     * Declared well below the version-check header, after the alias group.
     */
    public static ApiUrl CHECK_VERSION = new ApiUrl(PROD_HOST + "/cupid/operation/checkVersion", LOVE_HOST + "/cupid/operation/checkVersion");

    public static ApiUrl INVITE_RECEIVE_AWARD = new ApiUrl(PROD_HOST + "/cupid/promotion/invite/receiveAward", LOVE_HOST + "/cupid/promotion/invite/receiveAward");
    public static ApiUrl ROOM_SHARE = new ApiUrl(PROD_HOST + "/cupid/room/share", LOVE_HOST + "/cupid/room/share");

    // ========== Banner & push frame report ==========
    public static ApiUrl BANNER_GET = new ApiUrl(PROD_HOST + "/cupid/promotion/cdn/banner/get_banner", LOVE_HOST + "/cupid/promotion/cdn/banner/get_banner");
    /**
     * Like BANNER_GET, a plain two-host entry that is not tied to the login or certification
     * services below.
     */
    public static ApiUrl REPORT_PUSH_FRAME = new ApiUrl(PROD_HOST + "/cupid/room/reportPushFrame", LOVE_HOST + "/cupid/room/reportPushFrame");

    // Logging
    public static final ApiUrl LOG_QSP = new ApiUrl("http://log.example/qsp", "https://logs.example/qsp");

    // Config fields
    public static int RETRY_COUNT = 3;
    /**
     * These song entries sit under the config-fields header but are ordinary two-host ApiUrl
     * entries.
     */
    public static ApiUrl VISITOR_SONG_LIST = new ApiUrl(PROD_HOST + "/cupid/song/visitorSongList", LOVE_HOST + "/cupid/song/visitorSongList");
    public static ApiUrl RECOMMENDED_SONG_LIST = new ApiUrl(PROD_HOST + "/cupid/song/recommendedSongList", LOVE_HOST + "/cupid/song/recommendedSongList");
    public static ApiUrl SONG_APPLY = new ApiUrl(PROD_HOST + "/cupid/song/apply", LOVE_HOST + "/cupid/song/apply");
    public static ApiUrl SONG_START_SING = new ApiUrl(PROD_HOST + "/cupid/song/startSing", LOVE_HOST + "/cupid/song/startSing");
    public static ApiUrl SONG_PAUSE_SING = new ApiUrl(PROD_HOST + "/cupid/song/pauseSing", LOVE_HOST + "/cupid/song/pauseSing");
    public static ApiUrl SONG_STOP_SING = new ApiUrl(PROD_HOST + "/cupid/song/stopSing", LOVE_HOST + "/cupid/song/stopSing");
    public static ApiUrl ROOM_SING_STATUS = new ApiUrl(PROD_HOST + "/cupid/song/roomSingStatus", LOVE_HOST + "/cupid/song/roomSingStatus");
    public static ApiUrl SONG_TIPS = new ApiUrl(PROD_HOST + "/cupid/song/songTips", LOVE_HOST + "/cupid/song/songTips");
    /**
     * Uses its own two addresses rather than PROD_HOST and LOVE_HOST, so changing those host
     * fields has no effect on it.
     */
    public static ApiUrl AD_ADD = new ApiUrl("http://ad-test.example/mfx/ad/android/add", "https://service.example/mobile/logic/mfx/ad/android/add");
    public static ApiUrl FIRST_LOGIN_RECOMMEND = new ApiUrl(PROD_HOST + "/cupid/live/room/first/login/recommend", LOVE_HOST + "/cupid/live/room/first/login/recommend");
    public static ApiUrl VIDEO_VERIFY_RECHECK = new ApiUrl(PROD_HOST + "/v1/user/verify/video/recheck", LOVE_HOST + "/v1/user/verify/video/recheck");
    public static ApiUrl GREET_LOGIN_PAGE_SHOW = new ApiUrl(PROD_HOST + "/cupid/promotion/greet/loginPageShow", LOVE_HOST + "/cupid/promotion/greet/loginPageShow");
    public static ApiUrl GREET_RECEIVE_CASH_BEFORE_LOGIN = new ApiUrl(PROD_HOST + "/cupid/promotion/greet/receiveCashBeforeLogin", LOVE_HOST + "/cupid/promotion/greet/receiveCashBeforeLogin");
    public static ApiUrl GREET_CAN_RECEIVE_CASH = new ApiUrl(PROD_HOST + "/cupid/promotion/greet/canReceiveCash", LOVE_HOST + "/cupid/promotion/greet/canReceiveCash");
    public static ApiUrl GREET_RECEIVE_CASH_AFTER_LOGIN = new ApiUrl(PROD_HOST + "/cupid/promotion/greet/receiveCashAfterLogin", LOVE_HOST + "/cupid/promotion/greet/receiveCashAfterLogin");
    /**
     * Same two strings as BECKONING but a distinct object, so code that compares endpoints with ==
     * treats them as different.
     */
    public static ApiUrl BECKONING_ALT = new ApiUrl(PROD_HOST + "/cupid/room/beckoning", LOVE_HOST + "/cupid/room/beckoning");
    /**
     * This run of single-string entries, down to CHECK_UPDATE, points at separate login, update,
     * user-info and certification services. Each holds one complete address, with no host field
     * joined in.
     */
    public static ApiUrl LOGIN_BY_PWD = new ApiUrl("https://login.example/v7/login_by_pwd");
    public static ApiUrl UPDATE_LOGIN_MOBILE = new ApiUrl("https://update.example/v1/update_login_mobile");
    public static ApiUrl UPDATE_LOGIN_MOBILE_YK = new ApiUrl("https://update.example/v1/update_login_mobile_yk");
    public static ApiUrl GET_BIND = new ApiUrl("https://userinfo.example/get_bind");
    public static ApiUrl GET_USER_INFO = new ApiUrl("https://userinfo.example/get_user_info");
    /**
     * The v4 path sits before get_user_info, whereas GET_USER_INFO has none, so the two are
     * separate endpoints.
     */
    public static ApiUrl GET_USER_INFO_V4 = new ApiUrl("https://userinfo.example/v4/get_user_info");
    public static ApiUrl REGISTER_DEVICE = new ApiUrl("https://user.example/risk/v1/r_register_dev");
    public static ApiUrl LOGIN_BY_TOKEN = new ApiUrl("https://login.example/v1/login_by_token");
    public static ApiUrl SEND_MOBILE_CODE = new ApiUrl("https://login.example/v3/send_mobile_code");
    public static ApiUrl CHECK_MOBILE_CODE = new ApiUrl("https://login.example/v1/check_mobile_code");
    public static ApiUrl GET_IMG_CODE = new ApiUrl("https://login.example/v2/get_img_code_ex");
    public static ApiUrl LOGIN_BY_VERIFY_CODE = new ApiUrl("https://login.example/v4/login_by_verifycode");
    public static ApiUrl LOGIN_BY_OPEN_PLATFORM = new ApiUrl("https://login.example/v1/login_by_openplat");
    public static ApiUrl REGISTER_BY_MOBILE_CODE = new ApiUrl("https://login.example/v3/reg_by_mobile_code");
    /**
     * The v2 counterpart of UPDATE_LOGIN_MOBILE; only the version segment differs.
     */
    public static ApiUrl UPDATE_LOGIN_MOBILE_V2 = new ApiUrl("https://update.example/v2/update_login_mobile");
    public static ApiUrl USER_CERTIFICATION = new ApiUrl("https://service.example/platform/certificationService/userCertification");
    public static ApiUrl MODIFY_PWD = new ApiUrl("https://update.example/v1/modify_pwd");
    public static ApiUrl SET_PWD = new ApiUrl("https://update.example/v1/set_pwd");
    public static ApiUrl CHECK_UPDATE = new ApiUrl("https://userinfo.example/check_update");
    /**
     * The usertask entries from here down share the /cupid/usertask prefix on both hosts.
     */
    public static ApiUrl WATERING = new ApiUrl(PROD_HOST + "/cupid/usertask/watering", LOVE_HOST + "/cupid/usertask/watering");
    public static ApiUrl STORAGE_GIFT_LIST = new ApiUrl(PROD_HOST + "/cupid/gift/storageGiftList", LOVE_HOST + "/cupid/gift/storageGiftList");
    public static ApiUrl SEND_STORAGE_GIFT = new ApiUrl(PROD_HOST + "/cupid/gift/sendStorageGift", LOVE_HOST + "/cupid/gift/sendStorageGift");
    public static ApiUrl COMPLETE_PRE_INFO = new ApiUrl(PROD_HOST + "/cupid/usertask/complete/preInfo", LOVE_HOST + "/cupid/usertask/complete/preInfo");
    public static ApiUrl USER_TASK_TIPS = new ApiUrl(PROD_HOST + "/cupid/usertask/tips", LOVE_HOST + "/cupid/usertask/tips");
    public static ApiUrl USER_TASK_STATE_NOTIFY = new ApiUrl(PROD_HOST + "/cupid/usertask/state/notity", LOVE_HOST + "/cupid/usertask/state/notity");
    public static ApiUrl TASK_RECOMMEND = new ApiUrl(PROD_HOST + "/cupid/live/room/task/recommend", LOVE_HOST + "/cupid/live/room/task/recommend");
    public static ApiUrl USER_COUPON_LIST = new ApiUrl(PROD_HOST + "/cupid/gift/userCouponList", LOVE_HOST + "/cupid/gift/userCouponList");
    public static ApiUrl WATERING_ENABLE = new ApiUrl(PROD_HOST + "/cupid/usertask/watering/enable", LOVE_HOST + "/cupid/usertask/watering/enable");
    public static ApiUrl TOP_TIME = new ApiUrl(PROD_HOST + "/cupid/recommend/user/getTopTime", LOVE_HOST + "/cupid/recommend/user/getTopTime");
    public static ApiUrl BATCH_INVITE_DATE = new ApiUrl(PROD_HOST + "/cupid/room/batchInviteDate", LOVE_HOST + "/cupid/room/batchInviteDate");
    public static ApiUrl MIC_ACTIVITY_SHOW = new ApiUrl(PROD_HOST + "/cupid/mic/activity/show", LOVE_HOST + "/cupid/mic/activity/show");
    public static ApiUrl MIC_ACTIVITY_M_DATA = new ApiUrl(PROD_HOST + "/cupid/mic/activity/m/data", LOVE_HOST + "/cupid/mic/activity/m/data");
    public static ApiUrl MIC_ACTIVITY_U_DATA = new ApiUrl(PROD_HOST + "/cupid/mic/activity/u/data", LOVE_HOST + "/cupid/mic/activity/u/data");
    /**
     * The login, reconnect, heart and send entries for /cupid/message form one group under the
     * same prefix.
     */
    public static ApiUrl MESSAGE_LOGIN = new ApiUrl(PROD_HOST + "/cupid/message/login", LOVE_HOST + "/cupid/message/login");
    public static ApiUrl MESSAGE_RECONNECT = new ApiUrl(PROD_HOST + "/cupid/message/reconnect", LOVE_HOST + "/cupid/message/reconnect");
    public static ApiUrl MESSAGE_HEART = new ApiUrl(PROD_HOST + "/cupid/message/heart", LOVE_HOST + "/cupid/message/heart");
    public static ApiUrl MESSAGE_SEND = new ApiUrl(PROD_HOST + "/cupid/message/send", LOVE_HOST + "/cupid/message/send");
    public static ApiUrl NICKNAME_CHECK = new ApiUrl(PROD_HOST + "/cupid/v1/user/nickname/check", LOVE_HOST + "/cupid/v1/user/nickname/check");
    public static ApiUrl WEIXIN_SEND = new ApiUrl(PROD_HOST + "/cupid/v1/user/weixin/send", LOVE_HOST + "/cupid/v1/user/weixin/send");
    public static ApiUrl GUEST_DATE_RECORD_LIST = new ApiUrl(PROD_HOST + "/cupid/room/guest/dateRecordList", LOVE_HOST + "/cupid/room/guest/dateRecordList");
    public static ApiUrl ANCHOR_DATE_RECORD_LIST = new ApiUrl(PROD_HOST + "/cupid/room/anchor/dateRecordList", LOVE_HOST + "/cupid/room/anchor/dateRecordList");
    /**
     * The set and query mic-coin entries, with cutInApply between them, all use /cupid/room paths.
     */
    public static ApiUrl SET_ROOM_MIC_COIN = new ApiUrl(PROD_HOST + "/cupid/room/setRoomMicCoin", LOVE_HOST + "/cupid/room/setRoomMicCoin");
    public static ApiUrl CUT_IN_APPLY = new ApiUrl(PROD_HOST + "/cupid/room/cutInApply", LOVE_HOST + "/cupid/room/cutInApply");
    public static ApiUrl QUERY_ROOM_MIC_COIN = new ApiUrl(PROD_HOST + "/cupid/room/queryRoomMicCoin", LOVE_HOST + "/cupid/room/queryRoomMicCoin");
    /**
     * The path starts at /patch rather than /cupid or /sns, and it is joined to both hosts.
     */
    public static ApiUrl PATCH_VERSION_UPGRADE = new ApiUrl(PROD_HOST + "/patch/version/upgrade", LOVE_HOST + "/patch/version/upgrade");

    // ========== H5 urls (string fields) ==========
    public static String SAFETY_ADVICE_URL = "https://m.example/cterm/cupid/m/views/safety_advice.html";
    /**
     * Page links are plain strings with one address each, so unlike the ApiUrl entries they have
     * no second variant for the other host.
     */
    public static String FAQ_URL = "https://m.example/cterm/cupid/m/views/faq.html";
    public static String FEEDBACK_URL = "https://m.example/cterm/cupid/m/views/feedback.html";
    public static String ABOUT_URL = "https://m.example/cterm/cupid/m/views/about.html";
    public static String ANCHOR_PROTOCOL_URL = "https://m.example/cterm/cupid/m/views/anchor_protocol.html";
    public static String PRIVACY_POLICY_URL = "https://m.example/cterm/cupid/m/views/privacy_policy.html";
    public static String RECHARGE_URL = "https://m.example/cterm/cupid/m/views/recharge.html";
    public static String REGIST_AGREEMENT_URL = "https://m.example/cterm/cupid/m/views/regist_agreement.html";
    public static String THIRD_SERVICE_URL = "https://m.example/cterm/cupid/m/views/third_service.html";
    public static String RECRUIT_URL = "https://m.example/cterm/cupid/m/views/recruit.html";
    public static String CASH_URL = "https://m.example/cterm/cupid/m/views/cash.html";
    public static String TASK_URL = "https://m.example/cterm/cupid/m/views/task.html";
    public static String CANCEL_ACCOUNT_URL = "https://account.example/webapp/account/static/cancel_account_v2.html";
    /**
     * The route follows a '#', so query parameters appended to the end of this string end up in
     * the fragment rather than the query part of the URL.
     */
    public static String RESET_PWD_URL = "https://h5.example/apps/reset-pwd/dist/#/index";
    public static String REG_PACKAGE_URL = "https://m.example/cterm/cupid/m/views/reg_package.html";
    public static String USER_TASK_MALE_URL = "https://m.example/cterm/cupid/m/views/user_task_male.html";
    public static String USER_TASK_FEMALE_URL = "https://m.example/cterm/cupid/m/views/user_task_female.htm";
    public static String REPORT_MATCH_MAKER_URL = "https://m.example/cterm/cupid/m/views/report_match_maker.html";
    public static String REPORT_USER_URL = "https://m.example/cterm/cupid/m/views/report_user.html";
    public static String INVITE_AWARD_ACTIVITY_URL = "https://m.example/cterm/cupid/m/views/invite_award_activity.html";
    /**
     * Hosted outside the app's own page hosts, unlike the other H5 links in this group.
     */
    public static String CONTRACT_URL = "https://wap.cmpassport.com/resources/html/contract.html";

    /**
     * Both start empty and are ordinary mutable statics that other code may assign.
     */
    public static String EXTRA_TEXT = "";
    public static String SPARE_TEXT = "";
    /**
     * These single-string entries use full addresses and do not follow PROD_HOST or LOVE_HOST.
     */
    public static ApiUrl USER_VERIFY_APPLY = new ApiUrl("https://app.example/v1/user/verify/apply");
    public static ApiUrl CERTIFICATION_TOKEN = new ApiUrl("https://service.example/platform/certificationService/getCertificationToken");
    public static ApiUrl NOTIFY_CERTIFY_STATUS = new ApiUrl("https://service.example/platform/certificationService/notifyCertifyStatus");
    public static ApiUrl VERIFY_NAME_RESULT = new ApiUrl("https://app.example/v1/user/verify/name/result");
    public static ApiUrl UPLOAD = new ApiUrl("https://upload.example/upload");
    /**
     * These ints are static but not final, so they are not compile-time constants and cannot be
     * used as case labels in a switch.
     */
    public static int MODE_DEFAULT = 0;
    public static int FLAG_ON = 1;
    public static int STATE_DEFAULT = 0;
    // Server address lists (host:port, separated by ';')
    public static ApiUrl CHAT_SERVERS = new ApiUrl("203.0.113.1:8091;10.17.6.15:16903", "203.0.113.2:16905;203.0.113.3:16905;203.0.113.4:16905;203.0.113.5:16905");
    /**
     * Both start empty, like the spare texts above, until other code assigns them.
     */
    public static String SERVER_CONFIG_TEXT = "";
    public static String SERVER_EXTRA_TEXT = "";
    /**
     * With Java's String.split(";"), the trailing separator adds no empty piece, so the second
     * string yields seven entries. One of them has no ':port' part, so code reading the list
     * cannot assume every entry splits into host and port.
     */
    public static ApiUrl ONLINE_SERVERS = new ApiUrl("10.16.4.147:1028", "online.example:1028;online-retry.example:1028;online.example;203.0.113:1028;203.0.113.6:1028;203.0.113.7:1028;203.0.113.8:1028;");

    /**
     * A plain int set to 60 that any class may change. Nothing in this class converts or applies
     * it.
     */
    public static int TIMEOUT_SECONDS = 60;

    // Switches and texts of the app config (SplashConfig) that the pages read; 0 and "" until it
    // arrives.
    /** Show the bad-network tips (isShowBadNetTips). */
    public static int SETTING_A = 0;
    /** Log in through the new login service (useNewLoginEnable). */
    public static int SETTING_B = 0;
    /** Pictures may be sent in messages (messageSendPicsOpen). */
    public static int SETTING_C = 0;
    /** 1: an existing user logs in with the SMS code as well. */
    public static int CODE_LOGIN_MODE = 0;
    /** 1: the live room switches its publish quality with the network. */
    public static int PUBLISH_QUALITY_SWITCH = 0;
    /** The activity pop-up's cover (activity_cover_url) and page (activity_h5_url). */
    public static String SPARE_TEXT_A = "";
    /**
     * Second string of the activity pop-up pair documented on SPARE_TEXT_A; it starts empty like
     * its neighbours.
     */
    public static String SPARE_TEXT_B = "";
    /** The room and push socket address lists (mfWebsocketAckList, kgWebsocketAckList). */
    public static String SPARE_TEXT_C = "";
    /**
     * Second list of the socket address pair documented on SPARE_TEXT_C; it stays empty until the
     * app config assigns it.
     */
    public static String SPARE_TEXT_D = "";
}
