package com.dorvatia.love.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server endpoints of the area "live room, mic, blind date, the room socket" (modul/liveroom root, delegate, dateprocess, blinddate, lovers, websocket...).
 * Rooms: a matchmaker opens one (applyIn with a room name) and sits on seat 1; users who enter
 * become viewers; a viewer applies for the mic (applyIn with the room id; a paid seat costs the
 * room's mic coin, refused when the coin is short), the matchmaker verifies the apply (the
 * applicant takes seat 2 when male, seat 3 when female), a guest leaves the mic or the
 * matchmaker kicks a user out. Every answer reads the room as it is now, and each change of the
 * seats is pushed to everyone in the room (they read the room again), so the seats change for
 * every user in the room. The room socket "/websocket" answers login, ping and sent messages and
 * closes an older socket of the same user in the same room with the kick-and-close notice.
 * Also: the matchmaker's invites (the invited user hears of them), the date of the two guests
 * (beckoning, its phases and config, joined hands), lovers, the user card, the matchmaker's
 * group members, the room's share page and a WeChat account sent to a guest. Commands reach the
 * room's users as the push socket's "friendcmd" messages.
 * Answers are computed from the request and the state.
 */
public final class RoomHandler {
    /** The room has ended (or never was). */
    static final int CODE_ROOM_ENDED = 200017;
    static final int CODE_NOT_LOGGED_IN = 100001;
    static final int CODE_COIN_SHORT = 200005;
    static final int CODE_ALREADY_APPLIED = 20018;
    static final int CODE_NOT_ALLOWED = 100003;

    private static Map<String, Object> roomEnded() {
        return Json.fail(CODE_ROOM_ENDED, "直播已结束");
    }

    private static Map<String, Object> notLoggedIn() {
        return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
    }

    static final long CMD_LOGIN = 100100;
    static final long CMD_RELOGIN = 100101;
    static final long CMD_PING = 200100;
    static final long CMD_SEND = 300100;
    static final long CMD_KICK_AND_CLOSE = 400100;

    /** A live room: its owner on seat 1, guests on seats 2 (male) and 3 (female). */
    static final class Room {
        final long id;
        final long ownerId;
        String name;
        String notice = "";
        int liveStatus = 1;
        int micCoin;
        final String groupId;
        /** Seat position (1..3) -> user id; 0 is an empty seat. */
        final long[] seats = new long[4];
        /** Mic state of each seat: 0 open, 1 closed. */
        final int[] micClosed = new int[4];
        final Set<Long> viewers = new LinkedHashSet<>();
        /** Applies in order: apply id -> user id. */
        final Map<Long, Long> applies = new LinkedHashMap<>();
        /** The guests who have sat on a seat in this live (a new live is a new room). */
        final Set<Long> seated = new LinkedHashSet<>();
        /** Invites of the owner not yet answered: log id -> invited user id. */
        final Map<Long, Long> invites = new LinkedHashMap<>();
        final Set<Long> muted = new LinkedHashSet<>();
        /** Beckonings of one guest to the other: "from>to". */
        final Set<String> beckons = new LinkedHashSet<>();
        /** The matchmaker saw both guests beckon each other through: their hands are joined. */
        boolean handsJoined;
        /** The room's messages sent over HTTP, in order. */
        final List<Map<String, Object>> messages = new ArrayList<>();

        Room(long id, long ownerId, String name, String groupId) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.groupId = groupId;
            seats[1] = ownerId;
        }

        int seatOf(long userId) {
            for (int p = 1; p <= 3; p++) {
                if (userId > 0 && seats[p] == userId) {
                    return p;
                }
            }
            return 0;
        }
    }

    private final State state;
    private final StubServer server;
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** The open room sockets: socket -> (room id, user id). */
    private final Map<WebSocket, long[]> sockets = new LinkedHashMap<>();

    RoomHandler(StubServer server) {
        this.state = server.state;
        this.server = server;
        server.on("/cupid/room/applyIn", this::applyIn);
        server.on("/cupid/room/couponApply", this::couponApply);
        server.on("/cupid/room/inviteBlindDate", this::invite);
        server.on("/cupid/room/acceptBlindDateInvite", this::acceptInvite);
        server.on("/cupid/room/inviteLog/confirm", req -> inviteLog(req, true));
        server.on("/cupid/room/inviteLog/cancel", req -> inviteLog(req, false));
        server.on("/cupid/room/refuseInvite", this::refuseInvite);
        server.on("/cupid/room/star/kickOut", this::banOut);
        server.on("/cupid/room/star/forbidden", this::mute);
        server.on("/cupid/user/action", this::userAction);
        server.on("/cupid/message/login", req -> imSession(req, true));
        server.on("/cupid/message/reconnect", req -> imSession(req, true));
        server.on("/cupid/message/heart", req -> imSession(req, false));
        server.on("/cupid/message/send", this::imSend);
        server.on("/cupid/room/getRoomInfo", this::roomInfo);
        server.on("/cupid/room/leaveRoom", this::leaveRoom);
        server.on("/cupid/room/isCanStartLive", this::isCanStartLive);
        server.on("/cupid/room/startLive", this::pushStreamInfo);
        server.on("/cupid/room/getMatchmakerStreamInfoApi", this::pushStreamInfo);
        server.on("/cupid/room/getParticipantStreamInfoApi", this::pushStreamInfo);
        server.on("/cupid/room/getCurrentMicStatus", this::micStatus);
        server.on("/cupid/room/getApplyCount", this::applyCount);
        server.on("/cupid/room/getApplyAndViewerCount", this::applyAndViewerCount);
        server.on("/cupid/room/queryRoomApplyList", this::applyList);
        server.on("/cupid/room/verifyApply", this::verifyApply);
        server.on("/cupid/room/leaveMic", this::leaveMic);
        server.on("/cupid/room/kickOut", this::kickOut);
        server.on("/cupid/room/queryRoomMicCoin", this::queryMicCoin);
        server.on("/cupid/room/setRoomMicCoin", this::setMicCoin);
        server.on("/cupid/mic/activity/show", this::blindDateInfo);
        // The pendant's poll (BlindDateEntity, the same fields) while the activity is of type 1.
        server.on("/cupid/mic/activity/m/data", this::blindDateInfo);
        server.on("/cupid/room/beckoning", this::beckon);
        server.on("/cupid/room/beckoning/phase", req -> {
            Room r = room(req);
            return r == null ? roomEnded() : Json.ok(phaseOf(r));
        });
        server.on("/cupid/room/beckoning/success", this::joinHands);
        server.on("/cupid/room/beckoning/config", req -> Json.ok(dateConfig()));
        server.on("/cupid/v1/user/weixin/send", this::sendWeixin);
        server.on("/cupid/room/share", this::share);
        server.on("/cupid/room/getGroupMemberList", this::groupMembers);
        server.on("/sns/loves/values", this::loversValues);
        server.on("/sns/loves/register", this::loversRegister);
        server.on("/sns/loves/broken", this::loversBroken);
        server.on("/cupid/rank/cdn/getCurrentRank", this::currentRank);
        server.on("/cupid/room/getGroupOnlineMemberList", this::onlineMembers);
        server.socket("/websocket", new RoomSocket());
        server.on("/cupid/room/getOnlineStatus", this::onlineStatus);
    }

    // ---- who asks, and which room

    private State.User user(Req req) {
        State.User u = state.userOf(req);
        if (u == null) {
            long id = req.longParam("std_kid", -1);
            u = state.users.get(id);
        }
        return u;
    }

    private Room room(Req req) {
        long id = req.longParam("std_rid", req.longParam("roomId", -1));
        Room r = rooms.get(id);
        return r != null && r.liveStatus == 1 ? r : null;
    }

    private static int sex(State.User u) {
        return u == null ? 0 : u.sex;
    }

    private Map<String, Object> actor(Room r, int position) {
        State.User u = state.users.get(r.seats[position]);
        return Json.map("position", position, "kugouId", u == null ? 0 : u.id,
                "name", u == null ? "" : u.nickName, "userLogo", u == null ? "" : u.userLogo,
                "gender", sex(u), "age", own(u, "age", 0), "height", own(u, "height", 0),
                "provinceName", own(u, "provinceName", ""), "userType", position,
                "micStatus", r.micClosed[position]);
    }

    private Map<String, Object> roomEntity(Room r) {
        List<Object> users = new ArrayList<>();
        for (int p = 1; p <= 3; p++) {
            users.add(actor(r, p));
        }
        String stream = "rtmp://cdn.example/live/room" + r.id;
        return Json.map("roomId", r.id, "roomName", r.name, "liveStatus", r.liveStatus,
                "streamUrl", stream,
                "pullStreamInfoVO", Json.map("rtmp", List.of(stream), "httpflv", List.of("http://cdn.example/live/room" + r.id + ".flv"),
                        "kugouId", r.ownerId, "status", 1, "expire", System.currentTimeMillis() + 3600_000L),
                "groupId", r.groupId, "users", users, "chatRoomId", String.valueOf(r.id),
                "roomNotice", r.notice, "cutInMicPlusCoin", r.micCoin, "micCoin", r.micCoin, "useNewIm", 1);
    }

    // ---- rooms

    /**
     * With a room id: the asker applies for a seat of that room. Without: the asker (a
     * matchmaker) opens a room of the given name, or finds the one already open.
     */
    private Object applyIn(Req req) {
        State.User u = user(req);
        if (u == null) {
            return notLoggedIn();
        }
        Room r = room(req);
        if (r != null) {
            return applyMic(r, u);
        }
        for (Room open : rooms.values()) {
            if (open.ownerId == u.id && open.liveStatus == 1) {
                return Json.ok(roomEntity(open));
            }
        }
        String name = req.param("roomName", u.nickName + "的相亲房");
        Room created = new Room(state.newId(), u.id, name, "chat_" + u.id);
        rooms.put(created.id, created);
        return Json.ok(roomEntity(created));
    }

    /** A seat applied for with a coupon (couponId above 0) costs no coin. */
    private Object couponApply(Req req) {
        State.User u = user(req);
        Room r = room(req);
        if (u == null) {
            return notLoggedIn();
        }
        if (r == null) {
            return roomEnded();
        }
        return applyMic(r, u, req.longParam("couponId", 0) > 0);
    }

    private Object applyMic(Room r, State.User u) {
        return applyMic(r, u, false);
    }

    private Object applyMic(Room r, State.User u, boolean withCoupon) {
        if (r.seatOf(u.id) != 0) {
            return Json.fail(CODE_NOT_ALLOWED, "你已在麦上");
        }
        if (r.applies.containsValue(u.id)) {
            return Json.fail(CODE_ALREADY_APPLIED, "已申请上麦");
        }
        if (!withCoupon && r.micCoin > 0 && u.coin < r.micCoin) {
            return Json.fail(CODE_COIN_SHORT, "星币不足");
        }
        long applyId = state.newId();
        r.applies.put(applyId, u.id);
        tellAll(r, 1016, viewerCounts(r));
        return Json.ok(r.applies.size());
    }

    private Object roomInfo(Req req) {
        Room r = rooms.get(req.longParam("std_rid", -1));
        if (r == null || r.liveStatus == 0) {
            return roomEnded();
        }
        State.User u = user(req);
        if (u != null && r.seatOf(u.id) == 0 && r.viewers.add(u.id)) {
            entered(r, u);
        }
        return Json.ok(roomEntity(r));
    }

    /**
     * A user came into the room: the others in it see him come in (EnterRoomMsg, command 1015 of
     * the room's chat group "chat_" + room id) and the room's counts (command 1016).
     */
    private void entered(Room r, State.User u) {
        String command = Json.write(Json.map("cmd", 1015, "groupId", "chat_" + r.id, "content", Json.map("kugouId", u.id,
                "userLogo", u.userLogo == null ? "" : u.userLogo, "notice", "进来了", "nickName", u.nickName,
                "gender", u.sex, "groupId", "chat_" + r.id, "firstLogin", 0, "enterRoomPlatform", 1)));
        Set<Long> others = new LinkedHashSet<>(r.viewers);
        for (long id : r.seats) {
            others.add(id);
        }
        others.remove(u.id);
        others.remove(0L);
        for (long id : others) {
            server.area(ChatHandler.class).push.push(id, "friend", Json.write(Json.map("tag", "friendcmd",
                    "msgid", "r" + state.newId(), "message", Json.map("data", command))));
        }
        tellAll(r, 1016, viewerCounts(r));
    }

    /** Leaving frees the asker's seat; the owner leaving ends the live. */
    private Object leaveRoom(Req req) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null || u == null) {
            return roomEnded();
        }
        boolean applied = r.applies.values().remove(u.id);
        if (r.viewers.remove(u.id) || applied) {
            tellAll(r, 1016, viewerCounts(r));
        }
        int seat = r.seatOf(u.id);
        if (seat == 1) {
            r.liveStatus = 0;
        } else if (seat > 1) {
            r.seats[seat] = 0;
        }
        if (seat > 0) {
            seatsChanged(r);
        }
        return Json.ok(Json.map("kugouId", u.id));
    }

    /**
     * Whether the asker may start live, from their state: a bound mobile, the real name and the
     * video verified (1), the matchmaker's task done; and their room: the one they have open, else
     * a new one with an id of its own, which opens when all four are done.
     */
    private Object isCanStartLive(Req req) {
        State.User u = user(req);
        if (u == null) {
            return notLoggedIn();
        }
        long roomId = 0;
        for (Room r : rooms.values()) {
            if (r.ownerId == u.id && r.liveStatus == 1) {
                roomId = r.id;
            }
        }
        int name = done(u, "verifiedName");
        int mobile = u.phone == null || u.phone.isEmpty() ? 0 : 1;
        int video = done(u, "videoVerifyStatus");
        int task = done(u, "hasFinishedTask");
        if (roomId == 0) {
            // A room id of its own, as applyIn gives: the room's chat group ("chat_" + room id)
            // is then not her 相亲群 ("chat_" + her id).
            roomId = state.newId();
            if (name + mobile + video + task == 4) {
                rooms.put(roomId, new Room(roomId, u.id, u.nickName + "的相亲房", "chat_" + u.id));
            }
        }
        return Json.ok(Json.map("roomId", roomId, "verifiedName", name, "verifiedMobile", mobile,
                "verifyVideo", video, "hasFinishedTask", task));
    }

    /** 1 when the user's state holds 1 under the key, else 0. */
    private static int done(State.User u, String key) {
        return Integer.valueOf(1).equals(u.extra.get(key)) ? 1 : 0;
    }

    /** The stream that a user on a seat publishes; nobody else may publish. */
    private Object pushStreamInfo(Req req) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null) {
            return roomEnded();
        }
        int seat = u == null ? 0 : r.seatOf(u.id);
        if (seat == 0) {
            return Json.fail(CODE_NOT_ALLOWED, "不在麦上");
        }
        String name = "room" + r.id + "_seat" + seat + "_" + u.id;
        return Json.ok(Json.map("sid", 1, "forwardAddr", List.of("rtmp://cdn.example/push/" + name),
                "forwardId", name, "mixStreamName", "room" + r.id, "brideStreamName", name,
                "streamName", name, "soloStreamName", name, "channelId", "room" + r.id,
                "signKey", hex(("sign" + u.id).getBytes(java.nio.charset.StandardCharsets.UTF_8)), "appId", 3130, "extraData", "{}", "streamNameExt", ""));
    }

    /** The key the stream is signed with, in hex as the SDK reads it. */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- the mic

    /** 0: not on the mic, 1: applying, 2: on the mic (the values of the join button). */
    private Object micStatus(Req req) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null || u == null) {
            return roomEnded();
        }
        int status = r.seatOf(u.id) > 1 ? 2 : r.applies.containsValue(u.id) ? 1 : 0;
        return Json.ok(Json.map("micStatus", status));
    }

    private Object applyCount(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        return Json.ok(Json.map("roomId", r.id, "applyCount", r.applies.size()));
    }

    private Object applyAndViewerCount(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        return Json.ok(viewerCounts(r));
    }

    /** ApplyAndViewerCountEntity: the room's applies, and its viewers by sex. */
    private Map<String, Object> viewerCounts(Room r) {
        int men = 0;
        int women = 0;
        for (long id : r.viewers) {
            int s = sex(state.users.get(id));
            if (s == 1) {
                men++;
            } else if (s == 2) {
                women++;
            }
        }
        return Json.map("applyCount", r.applies.size(), "menViewerCount", men, "womenViewerCount", women);
    }

    private Map<String, Object> member(State.User u, long applyId, int joinStatus, int coin) {
        return Json.map("kugouId", u.id, "name", u.nickName, "userLogo", u.userLogo, "gender", u.sex,
                "applyId", applyId, "joinStatus", joinStatus, "coin", coin, "age", own(u, "age", 0),
                "height", own(u, "height", 0), "provinceName", own(u, "provinceName", ""), "cityName", own(u, "cityName", ""));
    }

    /** The user's own value of his profile (as his card reads it), else the given one. */
    private static Object own(State.User u, String key, Object otherwise) {
        return u == null ? otherwise : u.extra.getOrDefault(key, otherwise);
    }

    /** The applies of one gender (userGender 1 male, 2 female) and who sits on that seat now. */
    private Object applyList(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        int gender = req.intParam("userGender", 0);
        int page = Math.max(1, req.intParam("page", 1));
        int pageSize = Math.max(1, req.intParam("pageNum", 30));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : r.applies.entrySet()) {
            State.User u = state.users.get(e.getValue());
            if (u != null && (gender == 0 || u.sex == gender)) {
                list.add(member(u, e.getKey(), 0, r.micCoin));
            }
        }
        int from = Math.min(list.size(), (page - 1) * pageSize);
        int to = Math.min(list.size(), from + pageSize);
        int seat = gender == 2 ? 3 : 2;
        State.User living = state.users.get(r.seats[seat]);
        return Json.ok(Json.map("roomId", r.id, "page", page, "hasMore", to < list.size() ? 1 : 0,
                "livingUser", living == null ? null : member(living, 0, 1, 0),
                "applyList", new ArrayList<>(list.subList(from, to))));
    }

    /**
     * The owner verifies an apply: verifyType 1 seats the applicant (male on seat 2, female on
     * seat 3, taking the coin of a paid seat), any other value refuses it.
     */
    private Object verifyApply(Req req) {
        State.User owner = user(req);
        long applyId = req.longParam("applyId", -1);
        Room r = null;
        for (Room each : rooms.values()) {
            if (each.applies.containsKey(applyId)) {
                r = each;
            }
        }
        if (r == null) {
            return Json.fail(CODE_NOT_ALLOWED, "申请已失效");
        }
        if (owner == null || owner.id != r.ownerId) {
            return Json.fail(CODE_NOT_ALLOWED, "只有红娘可以审核");
        }
        long applicantId = r.applies.remove(applyId);
        State.User applicant = state.users.get(applicantId);
        if (req.intParam("verifyType", 0) != 1 || applicant == null) {
            tellAll(r, 1016, viewerCounts(r));
            return Json.ok(Json.map("kugouId", applicantId));
        }
        if (applicant.coin < r.micCoin) {
            tellAll(r, 1016, viewerCounts(r));
            return Json.fail(CODE_COIN_SHORT, "对方星币不足");
        }
        int seat = applicant.sex == 2 ? 3 : 2;
        applicant.coin -= r.micCoin;
        r.viewers.remove(applicantId);
        r.seats[seat] = applicantId;
        r.seated.add(applicantId);
        r.micClosed[seat] = 0;
        seatsChanged(r);
        return Json.ok(Json.map("kugouId", applicantId));
    }

    /** The owner invites a user of the room onto the seat of the user's gender. */
    private Object invite(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        State.User guest = state.users.get(req.longParam("guestKugouId", -1));
        if (r == null) {
            return roomEnded();
        }
        if (owner == null || owner.id != r.ownerId || guest == null || r.seatOf(guest.id) != 0) {
            return Json.fail(CODE_NOT_ALLOWED, "邀请失败");
        }
        long logId = state.newId();
        r.invites.put(logId, guest.id);
        // The invited user's phone hears of it (OutSideInviteJoinMsg) and may accept or refuse: in
        // the room over the push socket, elsewhere as an IM command from the matchmaker.
        Object content = Json.map("roomId", r.id, "logId", logId, "roomName", r.name, "ownerKugouId", owner.id,
                "ownerNickName", owner.nickName, "ownerUserLogo", owner.userLogo, "ownerGender", owner.sex,
                "guestKugouId", guest.id, "micCoin", r.micCoin, "inviteType", 1,
                "inviteMsg", owner.nickName + "邀请你上麦相亲");
        if (r.viewers.contains(guest.id)) {
            tell(guest.id, 1007, content);
        } else {
            server.area(ChatHandler.class).im.command(String.valueOf(owner.id), String.valueOf(guest.id), 1007, content);
        }
        return Json.ok(Json.map("guestKugouId", guest.id, "logId", logId, "micCoin", r.micCoin));
    }

    /** The invited user accepts: the seat is theirs (a coupon or a free invite costs no coin). */
    private Object acceptInvite(Req req) {
        Room r = room(req);
        State.User u = user(req);
        long logId = req.longParam("logId", -1);
        if (r == null) {
            return roomEnded();
        }
        if (u == null || !Long.valueOf(u.id).equals(r.invites.get(logId))) {
            return Json.fail(CODE_NOT_ALLOWED, "邀请已失效");
        }
        boolean free = req.longParam("couponId", 0) > 0;
        if (!free && u.coin < r.micCoin) {
            return Json.fail(CODE_COIN_SHORT, "星币不足");
        }
        int seat = u.sex == 2 ? 3 : 2;
        if (r.seats[seat] != 0) {
            return Json.fail(CODE_NOT_ALLOWED, "麦位已满");
        }
        r.invites.remove(logId);
        if (!free) {
            u.coin -= r.micCoin;
        }
        r.applies.values().remove(u.id);
        r.viewers.remove(u.id);
        r.seats[seat] = u.id;
        r.seated.add(u.id);
        // Everyone is told, the new guest too: his room reads itself again and seats him.
        seatsChanged(r);
        return Json.ok(seat);
    }

    /** Confirming an invite keeps it open; cancelling drops it. */
    private Object inviteLog(Req req, boolean confirm) {
        Room r = room(req);
        long logId = req.longParam("logId", -1);
        if (r == null || !r.invites.containsKey(logId)) {
            return Json.fail(CODE_NOT_ALLOWED, "邀请已失效");
        }
        if (!confirm) {
            r.invites.remove(logId);
        }
        return Json.ok(1);
    }

    /** The invited user refuses: the invite is dropped. */
    private Object refuseInvite(Req req) {
        Room r = room(req);
        State.User u = user(req);
        long logId = req.longParam("logId", -1);
        if (r == null || u == null || !Long.valueOf(u.id).equals(r.invites.get(logId))) {
            return Json.fail(CODE_NOT_ALLOWED, "邀请已失效");
        }
        r.invites.remove(logId);
        return Json.ok(1);
    }

    /** The owner takes a guest off the mic; the guest stays in the room. */
    private Object banOut(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        long guest = req.longParam("guestKugouId", -1);
        if (r == null) {
            return roomEnded();
        }
        int seat = r.seatOf(guest);
        if (owner == null || owner.id != r.ownerId || seat < 2) {
            return Json.fail(CODE_NOT_ALLOWED, "操作失败");
        }
        r.seats[seat] = 0;
        r.viewers.add(guest);
        tell(guest, 1012, Json.map("kugouId", guest, "roomId", r.id, "kickOutMsg", "你已被红娘请下麦"));
        seatsChanged(r);
        return Json.ok(Json.map("guestKugouId", guest));
    }

    /** The owner mutes a user of the room: their messages are refused. */
    private Object mute(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        long target = req.longParam("targetKugouId", req.longParam("kugouId", -1));
        if (r == null) {
            return roomEnded();
        }
        if (owner == null || owner.id != r.ownerId || target == r.ownerId || !state.users.containsKey(target)) {
            return Json.fail(CODE_NOT_ALLOWED, "禁言失败");
        }
        r.muted.add(target);
        return Json.ok(null);
    }

    /**
     * A user on a seat opens (action 0) or closes (action 1) their own mic; the room's owner that
     * of the seat of targetKugouId. The room hears of it (command 1019, CloseMikeMsg).
     */
    private Object userAction(Req req) {
        State.User u = user(req);
        int action = req.intParam("action", -1);
        if (u == null) {
            return notLoggedIn();
        }
        for (Room r : rooms.values()) {
            long target = r.ownerId == u.id ? req.longParam("targetKugouId", u.id) : u.id;
            int seat = r.seatOf(target);
            if (r.liveStatus == 1 && r.seatOf(u.id) > 0 && seat > 0 && (action == 0 || action == 1)) {
                r.micClosed[seat] = action;
                tellAll(r, 1019, Json.map("operateKugouId", u.id, "targetKugouId", target, "action", action));
                return Json.ok(null);
            }
        }
        return Json.fail(CODE_NOT_ALLOWED, "不在麦上");
    }

    /** The room's messages over HTTP (when no socket address is left): a session of a user in the room. */
    private Object imSession(Req req, boolean login) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null) {
            return roomEnded();
        }
        if (u == null || (r.seatOf(u.id) == 0 && !r.viewers.contains(u.id))) {
            return Json.fail(6, "请重新登录");
        }
        return login ? Json.ok(String.valueOf(r.id)) : Json.ok(Json.map("kugouId", u.id, "msgId", req.param("msgId", "")));
    }

    private Object imSend(Req req) {
        Room r = room(req);
        State.User u = user(req);
        String msg = req.param("msg", "");
        if (r == null) {
            return roomEnded();
        }
        if (u == null || (r.seatOf(u.id) == 0 && !r.viewers.contains(u.id))) {
            return Json.fail(6, "请重新登录");
        }
        if (r.muted.contains(u.id) || msg.isEmpty()) {
            return Json.fail(CODE_NOT_ALLOWED, "发送失败");
        }
        r.messages.add(Json.map("kugouId", u.id, "msgId", req.param("msgId", ""), "msg", msg));
        server.area(GiftHandler.class).tellRoomChat(r, u.id, msg);
        return Json.ok(Json.map("kugouId", u.id, "msgId", req.param("msgId", "")));
    }

    private Object leaveMic(Req req) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null || u == null) {
            return roomEnded();
        }
        int seat = r.seatOf(u.id);
        if (seat < 2) {
            if (r.applies.values().remove(u.id)) {
                tellAll(r, 1016, viewerCounts(r));
            }
            return Json.fail(CODE_NOT_ALLOWED, "不在麦上");
        }
        r.seats[seat] = 0;
        r.viewers.add(u.id);
        // The leaver too: their room waits for 1009 to read its seats again.
        seatsChanged(r);
        return Json.ok(Json.map("kugouId", u.id));
    }

    /** The owner puts a user out of the room (off a seat too). */
    private Object kickOut(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        long target = req.longParam("targetKugouId", req.longParam("kugouId", -1));
        if (r == null) {
            return roomEnded();
        }
        if (owner == null || owner.id != r.ownerId || target == r.ownerId) {
            return Json.fail(CODE_NOT_ALLOWED, "不能踢出该用户");
        }
        int seat = r.seatOf(target);
        tell(target, 1017, Json.map("kugouId", target, "roomId", r.id, "msg", "你已被踢出房间"));
        r.viewers.remove(target);
        r.applies.values().remove(target);
        if (seat > 1) {
            r.seats[seat] = 0;
            seatsChanged(r);
        } else {
            tellAll(r, 1016, viewerCounts(r));
        }
        return Json.ok(null);
    }

    private Object queryMicCoin(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        return Json.ok(Json.map("micCoin", r.micCoin));
    }

    /** The owner sets the price of a seat (0: free; a negative price is refused); the room is told (1021). */
    private Object setMicCoin(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        int coin = req.intParam("micCoin", req.intParam("coin", -1));
        if (r == null) {
            return roomEnded();
        }
        if (owner == null || owner.id != r.ownerId || coin < 0) {
            return Json.fail(CODE_NOT_ALLOWED, "设置失败");
        }
        r.micCoin = coin;
        tellAll(r, 1021, Json.map("micCoin", coin));
        return Json.ok(Json.map("micCoin", coin));
    }

    /**
     * The blind date activity of the room: the asker's rank among the applicants, and how many
     * went on the mic in this live (micCount).
     */
    private Object blindDateInfo(Req req) {
        Room r = room(req);
        State.User u = user(req);
        if (r == null) {
            return roomEnded();
        }
        int rank = 0;
        int i = 0;
        for (long id : r.applies.values()) {
            i++;
            if (u != null && id == u.id) {
                rank = i;
            }
        }
        State.User owner = state.users.get(r.ownerId);
        return Json.ok(Json.map("activityName", "连连看相亲", "activityType", 1, "status", 1,
                "rank", rank, "micCount", r.seated.size(), "maxRank", r.applies.size(),
                "userLogo", owner == null ? "" : owner.userLogo, "activityRule", new ArrayList<>(),
                "startTime", 0, "endTime", 0, "refreshIntervalTime", 30));
    }

    /**
     * UserInfoEntity of a user (kugouId) for the user card of a room (roomId): UserHandler's
     * "/cupid/v1/user/info" hands such a request here. isFriend: the asker and the user are friends;
     * isInGroup: the user is in the group of the room's matchmaker, or, on her own card, the asker is.
     */
    static Object userCard(State state, Req req) {
        State.User u = state.users.get(req.longParam("kugouId", -1));
        if (u == null) {
            return Json.fail(CODE_NOT_ALLOWED, "用户不存在");
        }
        StubServer server = StubServer.get();
        String token = req.param("token", req.header("token"));
        State.User asker = token == null ? null : state.byToken.get(token);
        Room r = server.area(RoomHandler.class).rooms.get(req.longParam("roomId", -1));
        ChatHandler.Im.Group g = r == null ? null : server.area(ChatHandler.class).im.groups.get(r.groupId);
        long member = r != null && u.id == r.ownerId ? (asker == null ? 0 : asker.id) : u.id;
        int inGroup = g != null && g.members.contains(String.valueOf(member)) ? 1 : 0;
        int friend = asker != null && server.area(MainFrameHandler.class).areFriends(asker.id, u.id) ? 1 : 0;
        State.User lover = state.users.get((Long) u.extra.getOrDefault(LOVER, 0L));
        return Json.ok(Json.map("kugouId", u.id, "nickName", u.nickName, "sex", u.sex, "userLogo", u.userLogo,
                "age", u.extra.getOrDefault("age", 0), "cityName", u.extra.getOrDefault("cityName", ""),
                "provinceName", u.extra.getOrDefault("provinceName", ""), "isFriend", friend, "isInGroup", inGroup,
                "lover", lover == null ? null : Json.map("kugouId", lover.id, "nickName", lover.nickName, "userLogo", lover.userLogo)));
    }

    /**
     * GroupMembersEntity: a page (page, pageNum) of the members of the matchmaker's group (the IM
     * group "chat_" + her id, which ChatHandler keeps), the owner first, each with whether they sit
     * on a seat of the room (joinStatus) or are invited (inviteStatus).
     */
    private Object groupMembers(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        ChatHandler.Im im = server.area(ChatHandler.class).im;
        State.User owner = state.users.get(r.ownerId);
        ChatHandler.Im.Group g = im.groups.get("chat_" + r.ownerId);
        List<Long> members = new ArrayList<>();
        members.add(r.ownerId);
        for (String m : g == null ? new ArrayList<String>() : g.members) {
            if (!m.equals(String.valueOf(r.ownerId))) {
                members.add(Long.parseLong(m));
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageNum", 30));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < members.size() && i < page * size; i++) {
            State.User u = state.users.get(members.get(i));
            if (u != null) {
                list.add(Json.map("kugouId", u.id, "name", u.nickName, "userLogo", u.userLogo, "gender", u.sex,
                        "age", u.extra.getOrDefault("age", 0), "joinStatus", r.seatOf(u.id) > 0 ? 1 : 0,
                        "inviteStatus", r.invites.containsValue(u.id) ? 1 : 0, "totalCount", members.size()));
            }
        }
        return Json.ok(Json.map("roomId", r.id, "groupName", g == null ? owner.nickName + "的群" : g.name,
                "page", page, "hasMore", page * size < members.size() ? 1 : 0, "totalCount", members.size(), "memberInfo", list));
    }

    /** ShareEntity of a live room: its name, its matchmaker, and the room's page. */
    private Object share(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        State.User owner = state.users.get(r.ownerId);
        return Json.ok(Json.map("title", r.name, "content", owner.nickName + "正在相亲房等你",
                "link", "https://h5.example/cupid/room?roomId=" + r.id, "logo", owner.userLogo, "pic", owner.userLogo));
    }

    /**
     * A user sends their WeChat account (weixinAccount: letters, digits, "_" and "-") to another
     * (toKugouId): it reaches the other as a text message of the IM service.
     */
    private Object sendWeixin(Req req) {
        State.User u = user(req);
        State.User to = state.users.get(req.longParam("toKugouId", -1));
        String account = req.param("weixinAccount", "");
        if (u == null) {
            return notLoggedIn();
        }
        if (to == null || to.id == u.id || !account.matches("[A-Za-z0-9_-]+")) {
            return Json.fail(CODE_NOT_ALLOWED, "发送失败");
        }
        JsonObject text = new JsonObject();
        text.addProperty("type", "Text");
        text.addProperty("text", "我的微信号：" + account);
        JsonArray elems = new JsonArray();
        elems.add(text);
        JsonObject msg = new JsonObject();
        msg.add("elems", elems);
        server.area(ChatHandler.class).im.notify(String.valueOf(u.id), String.valueOf(to.id), msg);
        return Json.ok(Json.map());
    }

    // ---- lovers

    /** The key of a user's lover (his id) among the user's extras. */
    static final String LOVER = "loverId";

    /** The live room whose male and female seats these two hold. */
    private Room roomOfGuests(long boy, long girl) {
        for (Room r : rooms.values()) {
            if (r.liveStatus == 1 && boy > 0 && girl > 0 && r.seats[2] == boy && r.seats[3] == girl) {
                return r;
            }
        }
        return null;
    }

    /** Two guests may be bound once they beckoned each other, while neither has a lover. */
    private boolean canBind(Room r) {
        return r != null && phase(r) >= 4 && !state.users.get(r.seats[2]).extra.containsKey(LOVER)
                && !state.users.get(r.seats[3]).extra.containsKey(LOVER);
    }

    private static Map<String, Object> loverInfo(State.User u) {
        return Json.map("kugouId", u.id, "logo", u.userLogo, "nickName", u.nickName,
                "descp", u.extra.getOrDefault("descp", ""), "age", u.extra.getOrDefault("age", 0));
    }

    /** LoversInfoEntity of the two guests (boyKugouId, girlKugouId): whether they may be bound. */
    private Object loversValues(Req req) {
        Room r = roomOfGuests(req.longParam("boyKugouId", -1), req.longParam("girlKugouId", -1));
        if (r == null) {
            return Json.fail(CODE_NOT_ALLOWED, "两位嘉宾需都在麦上");
        }
        return Json.ok(Json.map("isEligible", canBind(r) ? 1 : 0,
                "boy", loverInfo(state.users.get(r.seats[2])), "girl", loverInfo(state.users.get(r.seats[3]))));
    }

    /** The matchmaker binds her two guests as lovers; the room hears of it (BindLoversSucMsg). */
    private Object loversRegister(Req req) {
        State.User owner = user(req);
        Room r = roomOfGuests(req.longParam("boyKugouId", -1), req.longParam("girlKugouId", -1));
        if (owner == null || r == null || owner.id != r.ownerId || !canBind(r)) {
            return Json.fail(CODE_NOT_ALLOWED, "暂时不能绑定情侣");
        }
        State.User boy = state.users.get(r.seats[2]);
        State.User girl = state.users.get(r.seats[3]);
        boy.extra.put(LOVER, girl.id);
        girl.extra.put(LOVER, boy.id);
        tellAll(r, 5002, Json.map("roomId", r.id, "boyKugouId", boy.id, "boyNickName", boy.nickName, "boyImg", boy.userLogo,
                "girlKugouId", girl.id, "girlNickName", girl.nickName, "girlImg", girl.userLogo));
        return Json.ok(1);
    }

    /** The asker ends the bond with their lover. */
    private Object loversBroken(Req req) {
        State.User u = user(req);
        State.User lover = u == null ? null : state.users.get((Long) u.extra.getOrDefault(LOVER, 0L));
        if (lover == null) {
            return Json.fail(CODE_NOT_ALLOWED, "你还没有情侣");
        }
        u.extra.remove(LOVER);
        lover.extra.remove(LOVER);
        return Json.ok(1);
    }

    // ---- a seat's gift rank, and whom the matchmaker may invite

    /**
     * MagicRankResponseEntity: who gave the receiver (receiverKugouId) gifts in this live of the
     * room, most first, at most pageSize of them; coin and totalCoin are 爱慕值 (10 coins = 1).
     */
    private Object currentRank(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        long receiver = req.longParam("receiverKugouId", -1);
        GiftHandler giftArea = server.area(GiftHandler.class);
        Map<Long, Long> coins = new LinkedHashMap<>();
        long total = 0;
        for (Map<String, Object> sent : giftArea.sent) {
            if ((Long) sent.get("roomId") == r.id && (Long) sent.get("to") == receiver) {
                long value = (long) (Integer) giftArea.gifts.get(sent.get("giftId")).get("price") * (Integer) sent.get("num");
                coins.merge((Long) sent.get("from"), value, Long::sum);
                total += value;
            }
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(coins.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : ranked.subList(0, Math.min(ranked.size(), Math.max(1, req.intParam("pageSize", 10))))) {
            State.User u = state.users.get(e.getKey());
            if (u != null) {
                list.add(Json.map("kugouId", u.id, "nickName", u.nickName, "userLogo", u.userLogo, "sex", u.sex,
                        "age", own(u, "age", 0), "location", own(u, "location", ""), "coin", e.getValue() / 10));
            }
        }
        return Json.ok(Json.map("totalCoin", total / 10, "rankVOList", list));
    }

    /**
     * GroupMembersEntity of those the matchmaker may invite to a seat, of one sex (gender 1 male,
     * 2 female): groupType 1 the room's viewers, the latest in first; groupType 2 the online
     * members of the room's group who are not in the room's seats. Paged by page and pageNum.
     */
    private Object onlineMembers(Req req) {
        Room r = room(req);
        if (r == null) {
            return roomEnded();
        }
        List<Long> ids = new ArrayList<>();
        if (req.intParam("groupType", 1) == 1) {
            ids.addAll(r.viewers);
            java.util.Collections.reverse(ids);
        } else {
            ChatHandler.Im.Group g = server.area(ChatHandler.class).im.groups.get(r.groupId);
            for (String m : g == null ? new ArrayList<String>() : g.members) {
                State.User u = state.users.get(Long.parseLong(m));
                if (u != null && u.token != null && r.seatOf(u.id) == 0) {
                    ids.add(u.id);
                }
            }
        }
        int gender = req.intParam("gender", 0);
        List<State.User> users = new ArrayList<>();
        for (long id : ids) {
            State.User u = state.users.get(id);
            if (u != null && (gender == 0 || u.sex == gender)) {
                users.add(u);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageNum", 10));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < users.size() && i < page * size; i++) {
            State.User u = users.get(i);
            Map<String, Object> m = member(u, 0, 0, r.micCoin);
            m.put("inviteStatus", r.invites.containsValue(u.id) ? 1 : 0);
            m.put("totalCount", users.size());
            list.add(m);
        }
        return Json.ok(Json.map("roomId", r.id, "page", page, "hasMore", page * size < users.size() ? 1 : 0,
                "totalCount", users.size(), "memberInfo", list));
    }

    // ---- the date of the two guests

    /** Seconds from both guests' beckoning to the joining of hands; seconds an invite stands. */
    static final int BECKONING_SUC_TIME = 10;
    static final int INVITATION_TIME = 60;
    /** Tip roles (bits): 1 viewers, 2 guests, 4 the matchmaker. */
    static final int TIP_ALL = 7;
    static final int TIP_MATCHMAKER = 4;

    /**
     * The date's phase: 0 no date (a guest seat is empty), 1 the two guests talk, 2 the man
     * beckoned, 3 the woman beckoned, 4 both did (the countdown runs), 5 hands joined.
     */
    private static int phase(Room r) {
        if (r.seats[2] == 0 || r.seats[3] == 0) {
            return 0;
        }
        boolean man = r.beckons.contains(r.seats[2] + ">" + r.seats[3]);
        boolean woman = r.beckons.contains(r.seats[3] + ">" + r.seats[2]);
        return man && woman ? (r.handsJoined ? 5 : 4) : man ? 2 : woman ? 3 : 1;
    }

    /** DatePhaseEntity: the phase, the guests, its tip for everyone in the room and the matchmaker's helper tip (what she does now). */
    private Map<String, Object> phaseOf(Room r) {
        State.User man = state.users.get(r.seats[2]);
        State.User woman = state.users.get(r.seats[3]);
        int phase = phase(r);
        String[] tips = {"", "相亲进行中", "%maleName%对%femaleName%心动了", "%femaleName%对%maleName%心动了",
                "%maleName%和%femaleName%互相心动", "%maleName%和%femaleName%牵手成功"};
        List<Object> tipList = new ArrayList<>();
        if (phase > 0) {
            tipList.add(Json.map("role", TIP_ALL, "showObj", phase == 5 ? "notify" : "tips", "content", tips[phase]));
        }
        String[] helper = {"邀请一位男嘉宾和一位女嘉宾上麦，开始相亲", "相亲开始了，用话题引导两位嘉宾互相了解", "男嘉宾心动了，问问女嘉宾的感觉",
                "女嘉宾心动了，问问男嘉宾的感觉", "两人互相心动，等倒计时结束为他们牵手", "牵手成功，祝福他们，再邀请新的嘉宾上麦"};
        tipList.add(Json.map("role", TIP_MATCHMAKER, "showObj", "mmHelper", "content", helper[phase]));
        return Json.map("roomId", r.id, "maleKugouId", r.seats[2], "femaleKugouId", r.seats[3],
                "maleName", man == null ? "" : man.nickName, "femaleName", woman == null ? "" : woman.nickName,
                "maleLogo", man == null ? "" : man.userLogo, "femaleLogo", woman == null ? "" : woman.userLogo,
                "phase", phase, "phaseTime", 0, "countdownTime", phase == 4 ? BECKONING_SUC_TIME : 0,
                "value", String.valueOf(BECKONING_SUC_TIME), "tips", tipList);
    }

    /** A guest beckons the guest on the other seat (beckoningId); the room hears the new phase. */
    private Object beckon(Req req) {
        Room r = room(req);
        State.User u = user(req);
        long target = req.longParam("beckoningId", -1);
        if (r == null) {
            return roomEnded();
        }
        int seat = u == null ? 0 : r.seatOf(u.id);
        if (seat < 2 || target <= 0 || r.seats[5 - seat] != target) {
            return Json.fail(CODE_NOT_ALLOWED, "只能对另一位嘉宾心动");
        }
        if (r.beckons.add(u.id + ">" + target)) {
            tellAll(r, 9999, phaseOf(r));
            if (phase(r) == 4) {
                // The matchmaker hears that the two may now be bound as lovers.
                tell(r.ownerId, 5003, Json.map("roomId", r.id, "boyKugouId", r.seats[2], "girlKugouId", r.seats[3],
                        "boyNickName", state.users.get(r.seats[2]).nickName, "girlNickName", state.users.get(r.seats[3]).nickName));
            }
        }
        return Json.ok(String.valueOf(phase(r)));
    }

    /** The matchmaker's phone, when the countdown ends: the two guests who beckoned each other join hands. */
    private Object joinHands(Req req) {
        Room r = room(req);
        State.User owner = user(req);
        if (r == null) {
            return roomEnded();
        }
        if (owner == null || owner.id != r.ownerId || phase(r) < 4
                || req.longParam("maleKugouId", -1) != r.seats[2] || req.longParam("femaleKugouId", -1) != r.seats[3]) {
            return Json.fail(CODE_NOT_ALLOWED, "还没有互相心动");
        }
        if (!r.handsJoined) {
            r.handsJoined = true;
            tellAll(r, 9999, phaseOf(r));
        }
        return Json.ok("");
    }

    /** TopicEntity: the countdown and invite times, and a topic for each talking phase. */
    private static Map<String, Object> dateConfig() {
        String[] topics = {"聊聊各自的兴趣爱好", "说说理想中的另一半", "周末一般怎么过"};
        List<Object> guest = new ArrayList<>();
        for (int i = 0; i < topics.length; i++) {
            guest.add(Json.map("value", topics[i], "phase", String.valueOf(i + 1)));
        }
        return Json.map("beckoningSucTime", BECKONING_SUC_TIME, "invitationTime", INVITATION_TIME,
                "commonTopics", Json.map("guest", guest, "matchMaker", guest));
    }

    // ---- what the others in the room are told

    /** A command to everyone in the room. */
    void tellAll(Room r, int cmd, Object content) {
        Set<Long> users = new LinkedHashSet<>(r.viewers);
        for (long id : r.seats) {
            if (id > 0) {
                users.add(id);
            }
        }
        for (long id : users) {
            tell(id, cmd, content);
        }
    }

    /**
     * The seats changed (or the live ended): everyone in the room, the one who acted too, is told
     * with command 1009 (EndLiveMsg of the room and its owner), on which a room reads itself again
     * and shows the seats as they are now, or its end; and the room's counts follow (command 1016).
     */
    private void seatsChanged(Room r) {
        r.beckons.removeIf(b -> !b.equals(r.seats[2] + ">" + r.seats[3]) && !b.equals(r.seats[3] + ">" + r.seats[2]));
        r.handsJoined &= r.beckons.size() == 2;
        tellAll(r, 1009, Json.map("roomId", r.id, "ownerKugouId", r.ownerId));
        tellAll(r, 1016, viewerCounts(r));
    }

    /** A command to one user, pushed as a live room takes its commands: a "friendcmd" of the push socket. */
    private void tell(long userId, int cmd, Object content) {
        String command = Json.write(Json.map("cmd", cmd, "content", content));
        server.area(ChatHandler.class).push.push(userId, "friend", Json.write(Json.map("tag", "friendcmd",
                "msgid", "r" + state.newId(), "message", Json.map("data", command))));
    }

    // ---- online status (a chat's peer, a user page)

    /** The live room the user is in: as its owner, a guest on a seat or a viewer; or null. */
    Room roomOf(long userId) {
        for (Room r : rooms.values()) {
            if (r.liveStatus == 1 && (r.seatOf(userId) != 0 || r.viewers.contains(userId))) {
                return r;
            }
        }
        return null;
    }

    /** RoomStatus of queryKugouId: onlineStatus 2 in a live room (livingRoomId), 1 logged in, 0 offline. */
    private Object onlineStatus(Req req) {
        State.User u = state.users.get(req.longParam("queryKugouId", -1));
        if (u == null) {
            return Json.fail(CODE_NOT_ALLOWED, "用户不存在");
        }
        Room r = roomOf(u.id);
        return Json.ok(Json.map("onlineStatus", r != null ? 2 : u.token != null ? 1 : 0, "livingRoomId", r != null ? r.id : 0));
    }

    // ---- the room socket

    private final class RoomSocket implements SocketEndpoint {
        @Override
        public void onOpen(WebSocket conn, Req open) {
            long roomId = open.longParam("std_rid", -1);
            long userId = open.longParam("std_kid", -1);
            for (Map.Entry<WebSocket, long[]> e : new ArrayList<>(sockets.entrySet())) {
                if (e.getValue()[0] == roomId && e.getValue()[1] == userId && e.getKey() != conn) {
                    e.getKey().send(Json.write(Json.map("cmd", CMD_KICK_AND_CLOSE, "code", 0,
                            "msg", "你的账号在其他地方登陆了,是否切换", "roomId", roomId, "kickOutType", 2)));
                    e.getKey().close();
                    sockets.remove(e.getKey());
                }
            }
            sockets.put(conn, new long[] {roomId, userId});
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject m = Json.parse(text).getAsJsonObject();
            long cmd = m.has("cmd") ? m.get("cmd").getAsLong() : 0;
            String msgId = m.has("msgId") ? m.get("msgId").getAsString() : "";
            long[] who = sockets.get(conn);
            boolean inRoom = who != null && rooms.containsKey(who[0]) && rooms.get(who[0]).liveStatus == 1;
            int code;
            if (cmd == CMD_LOGIN || cmd == CMD_RELOGIN) {
                code = inRoom && state.users.containsKey(who[1]) ? 0 : CODE_NOT_LOGGED_IN;
            } else if (cmd == CMD_PING) {
                code = inRoom ? 0 : 6;
            } else if (cmd == CMD_SEND) {
                String content = m.has("msg") ? m.get("msg").getAsString() : "";
                code = inRoom && !content.isEmpty() && !rooms.get(who[0]).muted.contains(who[1]) ? 0 : CODE_NOT_ALLOWED;
                if (code == 0) {
                    server.area(GiftHandler.class).tellRoomChat(rooms.get(who[0]), who[1], content);
                }
            } else {
                code = CODE_NOT_ALLOWED;
            }
            conn.send(Json.write(Json.map("cmd", cmd, "msgId", msgId, "code", code, "msg", code == 0 ? "" : "失败")));
        }

        @Override
        public void onClose(WebSocket conn) {
            sockets.remove(conn);
        }
    }
}
