/*
 * Answers the app's group endpoints, an IM service and a push socket from in-memory state shared
 * through State. A chatTag, groupId or masterId resolves to the owner's single group "chat_<id>",
 * which the nested Im creates on first lookup. Join, quit and delete go through Im, so their tips
 * and notices land in members' inboxes. Im needs a login first: it issues a session and marks the
 * user's earlier session kicked. It stores each message in history and conversation counts and
 * queues copies that the receiver's next poll removes. Push maps each socket to its uid and sends
 * a push only to that uid's open sockets.
 */
package com.dorvatia.love.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in server endpoints of the area "chat, friends, groups, IM delivery, the push socket" (im/**, modul/chat, modul/group, modul/immessage); the push socket (com.zaltatro push).
 * What belongs here: friends and applies, black list, groups and members, IM send/receive between users (the IM stand-in delivers through here), push socket "/mobile".
 * Add an endpoint in the constructor, its answer in a method below, its state in fields here
 * (see stubs/server/README.md). Answers are computed from the request and the state.
 */
public final class ChatHandler {
    private final State state;

    /** The IM service that the IM SDK stand-in (stubs/java/com/tencent/imsdk) talks to. */
    final Im im;

    /** The push socket "/mobile" (com.zaltatro's PushImpl): the app's users connected, and what is pushed to them. */
    public final Push push = new Push();

    ChatHandler(StubServer server) {
        this.state = server.state;
        this.im = new Im(server);
        server.on("/cupid/chatTag/detail", this::groupDetail);
        server.on("/cupid/chatTag/update", this::groupUpdate);
        server.on("/sns/group/info", this::groupInfo);
        server.on("/sns/group/byid", this::groupsOfUser);
        server.on("/sns/group/members", this::groupMembers);
        server.on("/sns/group/isjoin", this::groupIsJoined);
        server.on("/sns/group/join", this::groupJoin);
        server.on("/sns/group/quit", this::groupQuit);
        server.on("/sns/group/member/del", this::groupDeleteMembers);
        server.on("/sns/group/invite", this::groupInvite);
        server.on("/sns/group/mylist", req -> groupList(req, true));
        server.on("/sns/group/recommends", req -> groupList(req, false));
        server.on("/sns/group/unjoin/friends", req -> groupUnjoinedFriends(server, req));
        server.socket("/mobile", push);
        server.on("online.push.example/v1/report_device", push::reportDevice);
    }

    // ---- groups: every user owns one group (chatTag "chat_<his id>"), whose IM group is made
    // the first time the group is asked for; members join, quit and are deleted by the owner.

    static final int CODE_NOT_LOGGED_IN = 100035;
    static final int CODE_NO_GROUP = 300001;
    static final int CODE_NOT_OWNER = 300002;
    static final int CODE_NOT_MEMBER = 300003;
    static final int CODE_ALREADY_MEMBER = 300004;

    /** The group of the request's chatTag, groupId or masterId (a chatTag or an owner's id). */
    private Im.Group group(Req req) {
        for (String name : new String[] {"chatTag", "groupId", "masterId"}) {
            String v = req.param(name, "");
            String owner = v.startsWith("chat_") ? v.substring(5) : v.startsWith("g") ? v.substring(1) : v;
            State.User master;
            try {
                master = state.users.get(Long.parseLong(owner));
            } catch (NumberFormatException e) {
                continue;
            }
            if (master != null) {
                Im.Group g = im.groups.get("chat_" + master.id);
                if (g == null) {
                    g = im.group("chat_" + master.id, master.nickName + "的群", String.valueOf(master.id), new ArrayList<>());
                    g.faceUrl = master.userLogo;
                }
                return g;
            }
        }
        return null;
    }

    /** The answer for a caller who is not logged in, or for a group that is not there; null when both are. */
    private static Object loggedInWithGroup(State.User u, Im.Group g) {
        if (u == null) {
            return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
        }
        if (g == null) {
            return Json.fail(CODE_NO_GROUP, "群不存在");
        }
        return null;
    }

    private Map<String, Object> groupEntity(Im.Group g) {
        int boys = 0;
        int girls = 0;
        for (String m : g.members) {
            State.User u = state.users.get(Long.parseLong(m));
            if (u != null && u.sex == 1) boys++;
            if (u != null && u.sex == 2) girls++;
        }
        State.User owner = state.users.get(Long.parseLong(g.owner));
        return Json.map("masterId", g.owner, "groupId", "g" + g.owner, "groupName", g.name, "chatTag", g.id,
                "location", g.location, "locationCode", g.locationCode, "memberSize", g.members.size(),
                "boySize", boys, "girlSize", girls, "introduction", g.introduction,
                "userLogo", owner == null ? "" : owner.userLogo);
    }

    private Object groupDetail(Req req) {
        Im.Group g = group(req);
        return g == null ? Json.fail(CODE_NO_GROUP, "群不存在") : Json.ok(groupEntity(g));
    }

    /** InviteEnterGroupMsg.GroupInfoEntity. */
    private Map<String, Object> groupInfoEntity(Im.Group g, State.User viewer) {
        State.User owner = state.users.get(Long.parseLong(g.owner));
        Map<String, Object> e = groupEntity(g);
        return Json.map("groupId", g.id, "groupName", g.name, "memberSize", e.get("memberSize"),
                "girlSize", e.get("girlSize"), "masterId", Long.parseLong(g.owner),
                "masterName", owner == null ? "" : owner.nickName, "masterSex", owner == null ? 0 : owner.sex,
                "userLogo", e.get("userLogo"), "introduction", g.introduction, "location", g.location,
                "ext", Json.map("isMyGroup", viewer != null && g.owner.equals(String.valueOf(viewer.id)) ? 1 : 0));
    }

    private Object groupInfo(Req req) {
        Im.Group g = group(req);
        return g == null ? Json.fail(CODE_NO_GROUP, "群不存在") : Json.ok(groupInfoEntity(g, state.userOf(req)));
    }

    /** A user's 相亲群 ("chat_" + his id), not a live room's chat group ("chat_" + room id, GiftHandler). */
    private static boolean isUsersGroup(Im.Group g) {
        return g.id.equals("chat_" + g.owner);
    }

    /**
     * The groups the user kugouId is in (GroupInfoEntity list, for his page); ext.isMyGroup tells
     * whether the viewer (the session's user) is in each.
     */
    private Object groupsOfUser(Req req) {
        String user = String.valueOf(req.longParam("kugouId", -1));
        String token = req.param("token", req.header("token"));
        State.User viewer = token == null ? null : state.byToken.get(token);
        List<Object> list = new ArrayList<>();
        for (Im.Group g : im.groups.values()) {
            if (isUsersGroup(g) && g.members.contains(user)) {
                Map<String, Object> e = groupInfoEntity(g, viewer);
                e.put("ext", Json.map("isMyGroup", viewer != null && g.members.contains(String.valueOf(viewer.id)) ? 1 : 0));
                list.add(e);
            }
        }
        return Json.ok(list);
    }

    /** The groups I am in (mine), or a page of the others (GroupInfoItemEntity list). */
    private Object groupList(Req req, boolean mine) {
        State.User u = state.userOf(req);
        if (u == null) {
            return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
        }
        List<Object> all = new ArrayList<>();
        for (Im.Group g : im.groups.values()) {
            if (isUsersGroup(g) && g.members.contains(String.valueOf(u.id)) == mine) {
                all.add(groupEntity(g));
            }
        }
        int size = Math.max(1, req.intParam("pageSize", all.size() + 1));
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * size;
        return Json.ok(from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object groupUpdate(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        if (!g.owner.equals(String.valueOf(u.id))) {
            return Json.fail(CODE_NOT_OWNER, "只有群主可以修改");
        }
        if (req.param("introduction") != null) {
            g.introduction = req.param("introduction");
            im.groupInfoTips(g, g.owner, "ModifyIntroduction", g.introduction);
        }
        if (req.param("location") != null && req.param("locationCode") != null) {
            g.location = req.param("location");
            g.locationCode = req.param("locationCode");
        }
        return Json.ok(1);
    }

    /** GroupMemberBean: the owner first, then the others in the order they joined. */
    private Object groupMembers(Req req) {
        Im.Group g = group(req);
        if (g == null) {
            return Json.fail(CODE_NO_GROUP, "群不存在");
        }
        int size = Math.max(1, req.intParam("pageSize", 30));
        int page = Math.max(1, req.intParam("page", 1));
        List<String> ordered = new ArrayList<>();
        ordered.add(g.owner);
        for (String m : g.members) {
            if (!m.equals(g.owner)) ordered.add(m);
        }
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < ordered.size() && i < page * size; i++) {
            State.User u = state.users.get(Long.parseLong(ordered.get(i)));
            if (u == null) continue;
            Object age = u.extra.getOrDefault("age", 0);
            list.add(Json.map("kugouId", String.valueOf(u.id), "nickName", u.nickName, "userLogo", u.userLogo,
                    "sex", u.sex, "age", age, "location", String.valueOf(u.extra.getOrDefault("location", "")),
                    "descp", String.valueOf(u.extra.getOrDefault("descp", "")),
                    "identity", g.owner.equals(ordered.get(i)) ? 1 : 0));
        }
        return Json.ok(list);
    }

    private Object groupIsJoined(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        if (u == null) {
            return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
        }
        return g == null ? Json.fail(CODE_NO_GROUP, "群不存在") : Json.ok(g.members.contains(String.valueOf(u.id)) ? 1 : 0);
    }

    private Object groupJoin(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        if (!im.join(g, String.valueOf(u.id))) {
            return Json.fail(CODE_ALREADY_MEMBER, "你已在群里");
        }
        // Everyone in the owner's live room sees the join in its public chat (UserEnterGroundMsg, 4002).
        State.User owner = state.users.get(Long.parseLong(g.owner));
        Map<String, Object> joined = Json.map("invite", 1, "sex", u.sex,
                "groupManager", owner == null ? "" : owner.nickName, "memberSize", g.members.size(), "groupName", g.name,
                "kugouId", u.id, "nickName", u.nickName, "userLogo", u.userLogo);
        RoomHandler rooms = StubServer.get().area(RoomHandler.class);
        for (RoomHandler.Room r : rooms.rooms.values()) {
            if (r.liveStatus == 1 && g.owner.equals(String.valueOf(r.ownerId))) {
                rooms.tellAll(r, 4002, joined);
            }
        }
        return Json.ok(1);
    }

    private Object groupQuit(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        if (g.owner.equals(String.valueOf(u.id))) {
            return Json.fail(CODE_NOT_OWNER, "群主不能退群");
        }
        if (!im.quit(g, String.valueOf(u.id))) {
            return Json.fail(CODE_NOT_MEMBER, "你不在群里");
        }
        return Json.ok(1);
    }

    private Object groupDeleteMembers(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        if (!g.owner.equals(String.valueOf(u.id))) {
            return Json.fail(CODE_NOT_OWNER, "只有群主可以删除成员");
        }
        int deleted = 0;
        for (String id : req.param("delKugouIds", "").split(",")) {
            id = id.trim();
            if (!id.isEmpty() && !id.equals(g.owner) && im.kick(g, g.owner, id)) {
                deleted++;
            }
        }
        return deleted == 0 ? Json.fail(CODE_NOT_MEMBER, "没有可删除的成员") : Json.ok(null);
    }

    /**
     * InviteFriendGroupItem list: the caller's friends who are not in the group, in the order the
     * users were made, after lastFriendKugouId when that is one of them, at most size.
     */
    private Object groupUnjoinedFriends(StubServer server, Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        MainFrameHandler friends = server.area(MainFrameHandler.class);
        List<State.User> out = new ArrayList<>();
        for (State.User f : state.users.values()) {
            if (f.id != u.id && friends.areFriends(u.id, f.id) && !g.members.contains(String.valueOf(f.id))) {
                out.add(f);
            }
        }
        String after = req.param("lastFriendKugouId", "");
        int from = 0;
        for (int i = 0; i < out.size(); i++) {
            if (String.valueOf(out.get(i).id).equals(after)) from = i + 1;
        }
        List<Object> list = new ArrayList<>();
        for (int i = from; i < out.size() && list.size() < Math.max(1, req.intParam("size", 30)); i++) {
            State.User f = out.get(i);
            list.add(Json.map("kugouId", f.id, "nickName", f.nickName, "userLogo", f.userLogo, "sex", f.sex,
                    "age", f.extra.getOrDefault("age", 0), "location", String.valueOf(f.extra.getOrDefault("location", "")),
                    "onlineStatus", f.token != null ? 1 : 0));
        }
        return Json.ok(list);
    }

    /** Sends each invitee the group invitation (IM command 4001, InviteEnterGroupMsg); no data (Void). */
    private Object groupInvite(Req req) {
        State.User u = state.userOf(req);
        Im.Group g = group(req);
        Object failure = loggedInWithGroup(u, g);
        if (failure != null) {
            return failure;
        }
        int sent = 0;
        for (String id : req.param("inviteKugouId", "").split(",")) {
            id = id.trim();
            State.User invitee;
            try {
                invitee = state.users.get(Long.parseLong(id));
            } catch (NumberFormatException e) {
                continue;
            }
            if (invitee == null || g.members.contains(id)) {
                continue;
            }
            im.command(String.valueOf(u.id), id, 4001,
                    Json.map("kugouId", u.id, "groupInfoVO", groupInfoEntity(g, invitee)));
            sent++;
        }
        return sent == 0 ? Json.fail(CODE_ALREADY_MEMBER, "没有可邀请的好友") : Json.ok(null);
    }

    /**
     * The IM service on http://im.example/im/...: log-in sessions (a second log-in of the same
     * user ends the first: the old session's next poll answers kicked), one-to-one and group
     * messages kept per conversation and queued per receiver until his next poll (one to a user
     * who blacked the sender is refused with 20007 and kept nowhere), the
     * conversation list with unread counts, profiles, groups and their members (join and quit
     * put tips into the group and a system notice to the one who quit), and the files of image
     * and sound messages. Answers are JSON objects with "code" (0: success) and "msg".
     */
    static final class Im {
        /** A group of the IM service; the app's server creates them ({@link #group}). */
        static final class Group {
            final String id;
            String name;
            String faceUrl = "";
            String owner;
            String introduction = "";
            String notification = "";
            String location = "";
            String locationCode = "";
            final Set<String> members = new LinkedHashSet<>();

            Group(String id, String name, String owner) {
                this.id = id;
                this.name = name;
                this.owner = owner;
            }
        }

        /** One conversation in one user's list. */
        static final class Conv {
            final String convType;
            final String peer;
            long unread;
            long readSeq;
            JsonObject lastMsg;

            Conv(String convType, String peer) {
                this.convType = convType;
                this.peer = peer;
            }
        }

        private final StubServer server;
        private final State state;
        /** user -> his current session. */
        final Map<String, String> sessions = new LinkedHashMap<>();
        /** Sessions ended by a later log-in of the same user. */
        final Set<String> kicked = new LinkedHashSet<>();
        /** user -> messages waiting for his next poll. */
        final Map<String, List<JsonObject>> inbox = new LinkedHashMap<>();
        /** conversation key -> its messages, oldest first. */
        final Map<String, List<JsonObject>> history = new LinkedHashMap<>();
        /** user -> "type/peer" -> conversation. */
        final Map<String, Map<String, Conv>> convs = new LinkedHashMap<>();
        /** user -> profile fields (Tag_Profile_IM_Nick, ...). */
        final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        /** user -> whether his app is in the background, and its badge count. */
        final Map<String, Object[]> appState = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Im(StubServer server) {
            this.server = server;
            this.state = server.state;
            server.on("im.example/im/login", this::login);
            server.on("im.example/im/logout", this::logout);
            server.on("im.example/im/poll", this::poll);
            server.on("im.example/im/send", this::send);
            server.on("im.example/im/history", this::history);
            server.on("im.example/im/read", this::read);
            server.on("im.example/im/conv/delete", this::deleteConversation);
            server.on("im.example/im/state", this::appState);
            server.on("im.example/im/profile/get", this::getProfiles);
            server.on("im.example/im/profile/set", this::setProfile);
            server.on("im.example/im/group/info", this::groupInfo);
            server.on("im.example/im/group/join", this::joinGroup);
            server.on("im.example/im/group/quit", this::quitGroup);
            server.on("im.example/im/file/upload", this::upload);
            server.on("im.example/im/file/*", this::download);
        }

        /** Creates the group (or renames it) with these members; the owner is one of them. */
        Group group(String id, String name, String owner, Collection<String> members) {
            Group g = groups.get(id);
            if (g == null) {
                g = new Group(id, name, owner);
                groups.put(id, g);
            }
            g.name = name;
            g.owner = owner;
            g.members.add(owner);
            g.members.addAll(members);
            return g;
        }

        /** Puts a message from the system account (the app's notices) to one user. */
        JsonObject notify(String from, String to, JsonObject msg) {
            return deliverC2C(from, to, msg);
        }

        // ---- log-in

        private Object login(Req req) {
            JsonObject b = req.json();
            String user = str(b, "user");
            String sig = str(b, "sig");
            if (user.isEmpty() || sig.isEmpty()) {
                return fail(70001, "user and sig are required");
            }
            State.User u = userOf(user);
            // a user the app's server knows logs in with the userSig its log-in gave him ("sig-" + token)
            if (u != null && u.token != null && !sig.equals("sig-" + u.token)) {
                return fail(70013, "sig does not match the user's session");
            }
            String old = sessions.get(user);
            if (old != null) {
                kicked.add(old);
            }
            String session = "im" + state.newId();
            sessions.put(user, session);
            inbox.remove(user);
            List<Object> list = new ArrayList<>();
            for (Conv c : convsOf(user).values()) {
                list.add(Json.map("convType", c.convType, "peer", c.peer, "unread", c.unread, "lastMsg", c.lastMsg));
            }
            return ok("session", session, "conversations", list);
        }

        private Object logout(Req req) {
            JsonObject b = req.json();
            String user = str(b, "user");
            if (str(b, "session").equals(sessions.get(user))) {
                sessions.remove(user);
                return ok();
            }
            return fail(6014, "not logged in");
        }

        private Object poll(Req req) {
            JsonObject b = req.json();
            String user = str(b, "user");
            String session = str(b, "session");
            if (kicked.contains(session)) {
                return ok("kicked", true);
            }
            if (!session.equals(sessions.get(user))) {
                return fail(6014, "not logged in");
            }
            List<JsonObject> msgs = inbox.remove(user);
            return ok("kicked", false, "msgs", msgs == null ? new ArrayList<>() : msgs);
        }

        // ---- messages

        private Object send(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            String type = str(b, "convType");
            String peer = str(b, "peer");
            JsonObject msg = b.has("msg") && b.get("msg").isJsonObject() ? b.getAsJsonObject("msg") : null;
            if (msg == null || !msg.has("elems") || msg.getAsJsonArray("elems").size() == 0) {
                return fail(6001, "empty message");
            }
            if (peer.isEmpty()) {
                return fail(6017, "no receiver");
            }
            JsonObject stored;
            if ("C2C".equals(type)) {
                State.User from = userOf(user);
                State.User to = userOf(peer);
                if (from != null && to != null && server.area(MainFrameHandler.class).isBlacked(to.id, from.id)) {
                    return fail(20007, peer + " has blacked " + user);
                }
                stored = deliverC2C(user, peer, msg);
            } else if ("Group".equals(type)) {
                Group g = groups.get(peer);
                if (g == null) {
                    return fail(10010, "group " + peer + " does not exist");
                }
                if (!g.members.contains(user)) {
                    return fail(10007, "not a member of group " + peer);
                }
                stored = deliverGroup(user, g, msg);
            } else {
                return fail(6017, "cannot send to a " + type + " conversation");
            }
            return ok("msgId", str(stored, "msgId"), "seq", stored.get("seq").getAsLong(), "time", stored.get("time").getAsLong());
        }

        private JsonObject deliverC2C(String from, String to, JsonObject msg) {
            JsonObject m = stamp(from, msg);
            history.computeIfAbsent(c2cKey(from, to), k -> new ArrayList<>()).add(m);
            touch(from, "C2C", to, m, false);
            if (!from.equals(to)) {
                touch(to, "C2C", from, m, true);
                queue(to, m, "C2C", from);
            }
            return m;
        }

        private JsonObject deliverGroup(String from, Group g, JsonObject msg) {
            JsonObject m = stamp(from, msg);
            history.computeIfAbsent("Group/" + g.id, k -> new ArrayList<>()).add(m);
            for (String member : g.members) {
                boolean other = !member.equals(from);
                touch(member, "Group", g.id, m, other);
                if (other) {
                    queue(member, m, "Group", g.id);
                }
            }
            return m;
        }

        /** The stored form: the sender's message with the server's id, sequence and time. */
        private JsonObject stamp(String from, JsonObject msg) {
            JsonObject m = msg.deepCopy();
            if (!m.has("msgId") || str(m, "msgId").isEmpty()) {
                m.addProperty("msgId", "m" + state.newId());
            }
            m.addProperty("seq", state.newId());
            m.addProperty("time", System.currentTimeMillis() / 1000);
            m.addProperty("sender", from);
            return m;
        }

        private void touch(String user, String type, String peer, JsonObject m, boolean unread) {
            Conv c = convsOf(user).computeIfAbsent(type + "/" + peer, k -> new Conv(type, peer));
            c.lastMsg = m;
            if (unread) {
                c.unread++;
            } else {
                c.readSeq = m.get("seq").getAsLong();
            }
        }

        private void queue(String user, JsonObject m, String type, String peer) {
            JsonObject copy = m.deepCopy();
            copy.addProperty("convType", type);
            copy.addProperty("peer", peer);
            inbox.computeIfAbsent(user, k -> new ArrayList<>()).add(copy);
        }

        private Object history(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            String type = str(b, "convType");
            String peer = str(b, "peer");
            int count = b.has("count") ? b.get("count").getAsInt() : 20;
            long before = b.has("beforeSeq") ? b.get("beforeSeq").getAsLong() : 0;
            String key = "C2C".equals(type) ? c2cKey(user, peer) : type + "/" + peer;
            if ("Group".equals(type) && (!groups.containsKey(peer) || !groups.get(peer).members.contains(user))) {
                return fail(10007, "not a member of group " + peer);
            }
            Conv c = convsOf(user).get(type + "/" + peer);
            long readSeq = c == null ? 0 : c.readSeq;
            List<JsonObject> all = history.getOrDefault(key, new ArrayList<>());
            List<JsonObject> page = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                JsonObject m = all.get(i);
                long seq = m.get("seq").getAsLong();
                if (before > 0 && seq >= before) {
                    continue;
                }
                JsonObject copy = m.deepCopy();
                copy.addProperty("read", user.equals(str(m, "sender")) || seq <= readSeq);
                page.add(copy);
            }
            return ok("msgs", page);
        }

        private Object read(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            Conv c = convsOf(user).get(str(b, "convType") + "/" + str(b, "peer"));
            if (c != null) {
                c.unread = 0;
                if (c.lastMsg != null) {
                    c.readSeq = c.lastMsg.get("seq").getAsLong();
                }
            }
            return ok();
        }

        private Object deleteConversation(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            Conv c = convsOf(user).remove(str(b, "convType") + "/" + str(b, "peer"));
            return c == null ? fail(6004, "no such conversation") : ok();
        }

        private Object appState(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            boolean background = b.has("background") && b.get("background").getAsBoolean();
            appState.put(user, new Object[] {background, b.has("unread") ? b.get("unread").getAsInt() : 0});
            return ok();
        }

        // ---- profiles

        private Object getProfiles(Req req) {
            JsonObject b = req.json();
            if (loggedIn(b) == null) {
                return fail(6014, "not logged in");
            }
            List<Object> list = new ArrayList<>();
            if (b.has("ids") && b.get("ids").isJsonArray()) {
                for (JsonElement id : b.getAsJsonArray("ids")) {
                    Map<String, Object> p = profile(id.getAsString());
                    if (p != null) {
                        list.add(p);
                    }
                }
            }
            return ok("profiles", list);
        }

        private Object setProfile(Req req) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            Map<String, Object> p = profiles.computeIfAbsent(user, k -> new LinkedHashMap<>());
            if (b.has("fields") && b.get("fields").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("fields").entrySet()) {
                    if (!e.getKey().startsWith("Tag_Profile_IM_")) {
                        return fail(40001, "unknown profile field " + e.getKey());
                    }
                    JsonElement v = e.getValue();
                    p.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
                }
            }
            return ok("profile", profile(user));
        }

        /** The IM profile of a user: the fields he set, else what the app's server knows of him. */
        private Map<String, Object> profile(String id) {
            Map<String, Object> set = profiles.get(id);
            State.User u = userOf(id);
            if (set == null && u == null) {
                return null;
            }
            Map<String, Object> p = Json.map("id", id);
            if (u != null) {
                p.put("Tag_Profile_IM_Nick", u.nickName);
                p.put("Tag_Profile_IM_Image", u.userLogo);
                p.put("Tag_Profile_IM_Gender", u.sex);
            }
            if (set != null) {
                p.putAll(set);
            }
            return p;
        }

        // ---- groups

        private Object groupInfo(Req req) {
            JsonObject b = req.json();
            if (loggedIn(b) == null) {
                return fail(6014, "not logged in");
            }
            List<Object> list = new ArrayList<>();
            if (b.has("ids") && b.get("ids").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("ids")) {
                    Group g = groups.get(e.getAsString());
                    if (g == null) {
                        list.add(Json.map("groupId", e.getAsString(), "code", 10010, "desc", "group does not exist"));
                    } else {
                        list.add(Json.map("groupId", g.id, "code", 0, "name", g.name, "type", "Public",
                                "faceUrl", g.faceUrl, "owner", g.owner, "introduction", g.introduction,
                                "notification", g.notification, "memberNum", g.members.size()));
                    }
                }
            }
            return ok("groups", list);
        }

        private Object joinGroup(Req req) {
            return joinOrQuitGroup(req, true);
        }

        private Object quitGroup(Req req) {
            return joinOrQuitGroup(req, false);
        }

        /** The logged-in user joins (or quits) the request's groupId, which must exist. */
        private Object joinOrQuitGroup(Req req, boolean joining) {
            JsonObject b = req.json();
            String user = loggedIn(b);
            if (user == null) {
                return fail(6014, "not logged in");
            }
            Group g = groups.get(str(b, "groupId"));
            if (g == null) {
                return fail(10010, "group does not exist");
            }
            if (joining) {
                return join(g, user) ? ok() : fail(10013, "already a member");
            }
            return quit(g, user) ? ok() : fail(10007, "not a member");
        }

        /** Adds user to the group with a Join tip; false when he is a member already. */
        boolean join(Group g, String user) {
            if (!g.members.add(user)) {
                return false;
            }
            tips(g, user, "Join");
            return true;
        }

        /** Takes user out of the group: a Quit tip to the others, a notice to him. */
        boolean quit(Group g, String user) {
            if (!g.members.remove(user)) {
                return false;
            }
            tips(g, user, "Quit");
            systemNotice(user, g, "TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE", user, "");
            return true;
        }

        /** The owner deletes user: a Kick tip to the others, a kick notice (leaveType 1) to him. */
        boolean kick(Group g, String owner, String user) {
            if (!g.members.remove(user)) {
                return false;
            }
            tips(g, user, "Kick");
            systemNotice(user, g, "TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE", owner, "{\"leaveType\":1}");
            return true;
        }

        private void systemNotice(String user, Group g, String subtype, String opUser, String opReason) {
            JsonObject elem = new JsonObject();
            elem.addProperty("type", "GroupSystem");
            elem.addProperty("subtype", subtype);
            elem.addProperty("groupId", g.id);
            elem.addProperty("opUser", opUser);
            elem.addProperty("opReason", opReason);
            queue(user, stamp("@TIM#SYSTEM", message(elem)), "System", "@TIM#SYSTEM");
        }

        /** A command (custom elem {"cmd":cmd,"content":content}) from one user to another. */
        void command(String from, String to, int cmd, Object content) {
            deliverC2C(from, to, commandMessage(cmd, content));
        }

        /** The same command from a user to every other member of a group. */
        void groupCommand(String from, Group g, int cmd, Object content) {
            deliverGroup(from, g, commandMessage(cmd, content));
        }

        private static JsonObject commandMessage(int cmd, Object content) {
            JsonObject elem = new JsonObject();
            elem.addProperty("type", "Custom");
            elem.addProperty("desc", "");
            String data = Json.write(Json.map("cmd", cmd, "content", content));
            elem.addProperty("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)));
            return message(elem);
        }

        /** A tip in the group that its owner changed a group field. */
        void groupInfoTips(Group g, String owner, String field, String content) {
            JsonObject info = new JsonObject();
            info.addProperty("type", field);
            info.addProperty("content", content);
            JsonArray infos = new JsonArray();
            infos.add(info);
            JsonObject elem = new JsonObject();
            elem.addProperty("type", "GroupTips");
            elem.addProperty("tipsType", "ModifyGroupInfo");
            elem.addProperty("opUser", owner);
            elem.addProperty("groupId", g.id);
            elem.addProperty("groupName", g.name);
            elem.add("groupInfo", infos);
            deliverGroup(owner, g, message(elem));
        }

        private static JsonObject message(JsonObject elem) {
            JsonArray elems = new JsonArray();
            elems.add(elem);
            JsonObject msg = new JsonObject();
            msg.add("elems", elems);
            return msg;
        }

        /** A tip in the group that user joined or quit, with his profile. */
        private void tips(Group g, String user, String tipsType) {
            JsonObject elem = new JsonObject();
            elem.addProperty("type", "GroupTips");
            elem.addProperty("tipsType", tipsType);
            elem.addProperty("opUser", user);
            elem.addProperty("groupId", g.id);
            elem.addProperty("groupName", g.name);
            JsonArray users = new JsonArray();
            Map<String, Object> p = profile(user);
            users.add(Json.GSON.toJsonTree(p == null ? Json.map("id", user) : p));
            elem.add("users", users);
            JsonObject m = stamp(user, message(elem));
            history.computeIfAbsent("Group/" + g.id, k -> new ArrayList<>()).add(m);
            for (String member : g.members) {
                touch(member, "Group", g.id, m, !member.equals(user));
                queue(member, m, "Group", g.id);
            }
        }

        // ---- files

        private Object upload(Req req) throws Exception {
            String user = req.param("user", "");
            if (user.isEmpty() || !req.param("session", "").equals(sessions.get(user))) {
                return fail(6014, "not logged in");
            }
            if (req.body.length == 0) {
                return fail(6004, "empty file");
            }
            String kind = req.param("kind", "file");
            String uuid = kind + state.newId();
            files.put(uuid, req.body);
            if (!"image".equals(kind)) {
                return ok("uuid", uuid, "size", req.body.length);
            }
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(req.body));
            if (img == null) {
                files.remove(uuid);
                return fail(6005, "not an image");
            }
            List<Object> images = new ArrayList<>();
            images.add(image("Original", uuid, img.getWidth(), img.getHeight(), req.body.length));
            images.add(scaled("Large", uuid + "_large", img, 720, req.body));
            images.add(scaled("Thumb", uuid + "_thumb", img, 198, req.body));
            return ok("uuid", uuid, "images", images);
        }

        /** An entry of the image list: the same file, with the size it is shown at (at most max). */
        private Map<String, Object> scaled(String type, String uuid, BufferedImage img, int max, byte[] data) {
            files.put(uuid, data);
            double f = Math.min(1.0, max / (double) Math.max(img.getWidth(), img.getHeight()));
            return image(type, uuid, Math.round(img.getWidth() * f), Math.round(img.getHeight() * f), data.length);
        }

        private static Map<String, Object> image(String type, String uuid, long w, long h, long size) {
            return Json.map("type", type, "uuid", uuid, "width", w, "height", h, "size", size);
        }

        private Object download(Req req) {
            byte[] data = files.get(req.path.substring(req.path.lastIndexOf('/') + 1));
            return data == null ? null : new Res(200, "application/octet-stream", data);
        }

        // ---- helpers

        private String loggedIn(JsonObject b) {
            String user = str(b, "user");
            String session = str(b, "session");
            return !user.isEmpty() && session.equals(sessions.get(user)) ? user : null;
        }

        private Map<String, Conv> convsOf(String user) {
            return convs.computeIfAbsent(user, k -> new LinkedHashMap<>());
        }

        private State.User userOf(String id) {
            try {
                return state.users.get(Long.parseLong(id));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        static String c2cKey(String a, String b) {
            return a.compareTo(b) < 0 ? "C2C/" + a + "/" + b : "C2C/" + b + "/" + a;
        }

        private static String str(JsonObject o, String name) {
            JsonElement e = o.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        private static Map<String, Object> ok(Object... pairs) {
            Map<String, Object> m = Json.map("code", 0, "msg", "success");
            m.putAll(Json.map(pairs));
            return m;
        }

        private static Map<String, Object> fail(int code, String msg) {
            return Json.map("code", code, "msg", msg);
        }
    }

    /**
     * The push socket (com.zaltatro push): a client connects with its uid (0 when logged out)
     * and token in the query and is answered with the connection command (_t 1: status, the
     * heartbeat in seconds, its address); a user change (_t 1 with uid and token) is answered the
     * same way; a tag subscription (_t 3) is answered with its status; pushes (_t 2) carry
     * messages ({"id","md","m"}) to one user's connections, and the client acks them (_t 2).
     * A token that does not belong to the uid is refused with "token error".
     */
    public final class Push implements SocketEndpoint {
        /** Each open connection and the user it belongs to (0: none). */
        public final Map<org.java_websocket.WebSocket, Long> clients = new LinkedHashMap<>();
        /** The send numbers each user has acked. */
        public final Map<Long, List<String>> acked = new LinkedHashMap<>();
        private int nextId;

        @Override
        public void onOpen(org.java_websocket.WebSocket conn, Req open) {
            connected(conn, open.longParam("uid", 0), open.param("token", ""));
        }

        @Override
        public void onMessage(org.java_websocket.WebSocket conn, String text) {
            JsonObject msg = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
            int type = msg.has("_t") ? msg.get("_t").getAsInt() : -1;
            if (type == 1) {
                connected(conn, msg.has("uid") ? msg.get("uid").getAsLong() : 0,
                        msg.has("token") ? msg.get("token").getAsString() : "");
            } else if (type == 2) {
                Long uid = clients.get(conn);
                JsonElement ids = msg.get("ids");
                if (uid != null && ids != null && ids.isJsonArray()) {
                    List<String> list = acked.computeIfAbsent(uid, k -> new ArrayList<>());
                    for (JsonElement id : ids.getAsJsonArray()) {
                        list.add(id.getAsString());
                    }
                }
            } else if (type == 3) {
                JsonObject d = msg.has("d") ? msg.getAsJsonObject("d") : new JsonObject();
                Map<String, Object> answer = Json.map("id", d.has("id") ? d.get("id").getAsString() : "",
                        "code", d.has("code") ? d.get("code").getAsInt() : 0,
                        "type", d.has("type") ? d.get("type").getAsInt() : 0,
                        "status", clients.containsKey(conn) ? 1 : 0);
                conn.send(Json.write(Json.map("_t", 3, "d", answer)));
            }
        }

        @Override
        public void onClose(org.java_websocket.WebSocket conn) {
            clients.remove(conn);
        }

        private void connected(org.java_websocket.WebSocket conn, long uid, String token) {
            State.User user = token == null || token.isEmpty() ? null : state.byToken.get(token);
            if (uid != 0 && (user == null || user.id != uid)) {
                conn.send(Json.write(Json.map("_t", 1, "status", 1, "error", "token error")));
                return;
            }
            clients.put(conn, uid);
            String ip = conn.getRemoteSocketAddress() == null ? "" : conn.getRemoteSocketAddress().getAddress().getHostAddress();
            conn.send(Json.write(Json.map("_t", 1, "status", 1, "page", 1, "clientip", ip,
                    "default", 30, "min", 10, "max", 60, "reset", 0, "error", "")));
        }

        /** Pushes a message (module, JSON text) to the user's open connections; how many got it. */
        public int push(long uid, String module, String message) {
            String id = String.valueOf(++nextId);
            Map<String, Object> item = Json.map("id", id, "md", module, "m", message);
            String text = Json.write(Json.map("_t", 2, "uid", uid, "messages", java.util.Collections.singletonList(item)));
            int sent = 0;
            for (Map.Entry<org.java_websocket.WebSocket, Long> c : clients.entrySet()) {
                if (c.getValue() == uid && c.getKey().isOpen()) {
                    c.getKey().send(text);
                    sent++;
                }
            }
            return sent;
        }

        /** The vendor push tokens reported per device: the report's fields (uid, xm_regid, ...). */
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();

        /**
         * A vendor push wrapper reports its device's token and user (AbsReportDeviceProtocol):
         * stored by device; a report without a device or a token is refused.
         */
        Object reportDevice(Req req) {
            JsonObject body;
            try {
                body = req.json();
            } catch (RuntimeException e) {
                body = null;
            }
            String device = body != null && body.has("device") ? body.get("device").getAsString() : "";
            boolean hasToken = false;
            if (body != null) {
                for (String k : body.keySet()) {
                    hasToken |= (k.endsWith("regid") || k.endsWith("token") || k.endsWith("registration_id")) && !body.get(k).getAsString().isEmpty();
                }
            }
            if (device.isEmpty() || !hasToken) {
                return Json.map("status", 0, "errcode", 20001, "error", "device and token needed");
            }
            devices.put(device, body);
            return Json.map("status", 1, "device", device);
        }

        /**
         * Drops every connection, as a server restart would. Closes outside the state's lock: a
         * socket's own close takes the socket's lock, then the state's.
         */
        public void dropAll() {
            List<org.java_websocket.WebSocket> open;
            synchronized (state) {
                open = new ArrayList<>(clients.keySet());
                clients.clear();
            }
            for (org.java_websocket.WebSocket c : open) {
                c.close(1001, "going away");
            }
        }
    }
}
