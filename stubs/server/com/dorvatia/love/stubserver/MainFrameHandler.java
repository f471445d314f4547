package com.dorvatia.love.stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server endpoints of the area "main frame and me" (modul/mainframe, me, friend, great, lookme, photo, recordvideo, blindDateRecord, browser).
 * What belongs here: home lists, recommend, likes, visitors, photos, wallet, settings.
 * Add an endpoint in the constructor, its answer in a method below, its state in fields here
 * (see stubs/server/README.md). Answers are computed from the request and the state.
 *
 * Per user it keeps: whom the user likes, who visited the user (and when), friend applies and
 * friends, the blacklist, the date records, the partner conditions (age range, province, income)
 * and the files the user uploaded. A user's age, location, province and slogan are read from
 * {@link State.User#extra} ("age", "location", "provinceCode", "descp").
 */
public final class MainFrameHandler {
    static final int CODE_NOT_LOGGED_IN = 100001;
    static final int CODE_BAD_PARAM = 100002;
    static final int CODE_OLD_PASSWORD = 30730;
    static final int CODE_ALREADY_FRIEND = 603;

    private final State state;
    private final StubServer server;
    /** user -> the users that user likes, in the order liked. */
    private final Map<Long, Set<Long>> likes = new LinkedHashMap<>();
    /** user -> (visitor -> last visit, seconds). */
    private final Map<Long, Map<Long, Long>> visitors = new LinkedHashMap<>();
    /** Friend applies in order: id -> {from, to, status (0 waiting, 1 agreed), read}. */
    private final Map<Long, long[]> applies = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> friends = new LinkedHashMap<>();
    /** user -> (blacked user -> time, seconds). */
    private final Map<Long, Map<Long, Long>> blacks = new LinkedHashMap<>();
    /** Blind dates: {roomId, matchmaker, male guest, female guest, time (s), status}. */
    private final List<long[]> dates = new ArrayList<>();
    /** Banners of the home page, as the app reads them (ClanBannerEntity). */
    private final List<Map<String, Object>> banners = new ArrayList<>();
    /** Uploaded files by name. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The invite-friends promotion runs: its guide (the main frame's float bar) shows to logged-in users. */
    public boolean invitePromotion;

    MainFrameHandler(StubServer server) {
        this.state = server.state;
        this.server = server;
        server.on("/sns/like/add", this::likeAdd);
        server.on("/sns/like/del", this::likeDelete);
        server.on("/sns/like/isLikeMeList", req -> likeFilter(req, true));
        server.on("/sns/like/isMyLikeList", req -> likeFilter(req, false));
        server.on("/sns/like/likeme/list", req -> likeList(req, true));
        server.on("/sns/like/mylike/list", req -> likeList(req, false));
        server.on("/cupid/recommend/index", this::recommend);
        server.on("/cupid/recommend/cdn/index", this::recommend);
        server.on("/cupid/live/room/index", this::liveRooms);
        server.on("/cupid/promotion/cdn/banner/get_banner", req -> Json.ok(new ArrayList<>(banners)));
        server.on("/cupid/promotion/invite/show", this::inviteShow);
        server.on("/sns/visitor/add", this::visitAdd);
        server.on("/sns/visitor/del", this::visitDelete);
        server.on("/sns/visitor/myVisitorList", this::visitorList);
        server.on("/sns/friends/add", this::applyAdd);
        server.on("/sns/friends/apply/add", this::applyAdd);
        server.on("/sns/friends/apply/count", this::applyCount);
        server.on("/sns/friends/del", this::friendDelete);
        server.on("/sns/friends/apply/list", req -> applyList(req, true));
        server.on("/sns/friends/apply/records", req -> applyList(req, false));
        server.on("/sns/friends/apply/read", this::applyRead);
        server.on("/sns/friends/apply/deal", this::applyDeal);
        server.on("/sns/friends/list", this::friendList);
        server.on("/sns/friends/relation", this::relation);
        server.on("/sns/friends/isfriend", this::isFriend);
        server.on("/sns/friends/black/add", this::blackAdd);
        server.on("/sns/friends/black/del", this::blackDelete);
        server.on("/sns/friends/black/list", this::blackList);
        server.on("/cupid/room/m/connect/records", req -> dateRecords(req, true));
        server.on("/cupid/room/u/connect/records", req -> dateRecords(req, false));
        server.on("/friends_user_base/friend/setCondition", this::setCondition);
        server.on("/cupid/friend/setCondition", this::setCondition);
        server.on("update.example/v1/modify_pwd", this::modifyPassword);
        server.on("update.example/v1/set_pwd", this::setPassword);
        server.on("userinfo.example/get_bind", this::getBind);
        server.on("upload.example/upload", this::upload);
        server.on("/v1/user/verify/video/apply", this::videoVerifyApply);
        server.on("/cupid/usertask/complete/preInfo", this::taskPreInfo);
        server.on("/friends_user_base/v1/user/info/pic", this::deletePicture);
        server.on("/cupid/v1/user/info/pic", this::deletePicture);
        server.on("upload.example/files/*", this::download);
    }

    // ---- for tests and other areas

    /** Adds a banner of the home page (type 1 opens the url). */
    public void addBanner(String title, String image, String url) {
        synchronized (state) {
            banners.add(Json.map("bannerId", banners.size() + 1, "title", title, "image", image,
                "url", url, "type", 1, "roomId", 0, "kugouId", 0));
        }
    }

    /** Records a blind date that ended: status 4 both liked each other, 5 hand in hand. */
    public void addDate(long roomId, long matchmaker, long male, long female, int status) {
        synchronized (state) {
            dates.add(0, new long[] {roomId, matchmaker, male, female, System.currentTimeMillis() / 1000, status});
        }
    }

    /** owner puts other on the blacklist (as the app's black/add does). */
    public void addBlack(long owner, long other) {
        synchronized (state) {
            blacks.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(other, now());
        }
    }

    public boolean isBlacked(long owner, long other) {
        synchronized (state) {
            return blacked(owner, other);
        }
    }

    /** visitor looks at visited's profile (as the app's visitor/add does). */
    public void addVisit(long visited, long visitor) {
        synchronized (state) {
            visitors.computeIfAbsent(visited, k -> new LinkedHashMap<>()).put(visitor, now());
        }
    }

    public boolean hasVisited(long visited, long visitor) {
        synchronized (state) {
            return visitors.containsKey(visited) && visitors.get(visited).containsKey(visitor);
        }
    }

    /** from asks to to be friends (as the app's friends/add does); returns the apply id. */
    public long addApply(long from, long to) {
        synchronized (state) {
            long id = state.newId();
            applies.put(id, new long[] {from, to, 0, 0});
            return id;
        }
    }

    /** a and b become friends (as an agreed apply makes them). */
    public void addFriends(long a, long b) {
        synchronized (state) {
            befriend(a, b);
        }
    }

    public boolean areFriends(long a, long b) {
        synchronized (state) {
            return friendsOf(a).contains(b);
        }
    }

    public boolean likes(long user, long other) {
        synchronized (state) {
            return likesOf(user).contains(other);
        }
    }

    /** user likes other (as the app's like/add does). */
    public void addLike(long user, long other) {
        synchronized (state) {
            likesOf(user).add(other);
        }
    }

    /**
     * The name of a province or city of the friend config that the app ships (res/raw/all_config.json:
     * "location" and the provinces' "city" lists), or "" for a code it does not hold.
     */
    static String cityName(int code) {
        com.google.gson.JsonObject place = place(code, false);
        return place == null ? "" : place.get("name").getAsString();
    }

    /** The code of the friend config's province that is or holds the code (a city's), or 0. */
    static int provinceOf(int code) {
        com.google.gson.JsonObject province = place(code, true);
        return province == null ? 0 : province.get("code").getAsInt();
    }

    /** The province or city of the friend config with that code (for a city, or its province), or null. */
    private static com.google.gson.JsonObject place(int code, boolean province) {
        try {
            for (com.google.gson.JsonElement p : config().getAsJsonArray("location")) {
                if (p.getAsJsonObject().get("code").getAsInt() == code) {
                    return p.getAsJsonObject();
                }
                for (com.google.gson.JsonElement city : p.getAsJsonObject().getAsJsonArray("city")) {
                    if (city.getAsJsonObject().get("code").getAsInt() == code) {
                        return (province ? p : city).getAsJsonObject();
                    }
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // no config: no place
        }
        return null;
    }

    /** The name of a code in one of the friend config's lists ("income", "job"...), or "". */
    static String configName(String list, int code) {
        try {
            List<com.google.gson.JsonElement> items = new ArrayList<>();
            for (com.google.gson.JsonElement item : config().getAsJsonArray(list)) {
                // the job list holds trades, each with its jobs under "job"
                if (item.getAsJsonObject().has(list)) {
                    item.getAsJsonObject().getAsJsonArray(list).forEach(items::add);
                } else {
                    items.add(item);
                }
            }
            for (com.google.gson.JsonElement item : items) {
                if (item.getAsJsonObject().get("code").getAsInt() == code) {
                    return item.getAsJsonObject().get("name").getAsString();
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // no config: no name
        }
        return "";
    }

    private static com.google.gson.JsonObject config() throws java.io.IOException {
        return Json.parse(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/raw/all_config.json")),
            java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Object notLoggedIn() {
        return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
    }

    private static int age(State.User u) {
        Object a = u.extra.get("age");
        return a instanceof Number ? ((Number) a).intValue() : parse(String.valueOf(a), 0);
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String text(State.User u, String key) {
        Object v = u.extra.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** The profile fields the app's user beans read. */
    private static Map<String, Object> profile(State.User u) {
        return Json.map("kugouId", u.id, "nickName", u.nickName, "userLogo", u.userLogo, "sex", u.sex,
            "age", age(u), "location", text(u, "location"));
    }

    private static List<Long> ids(String joined) {
        List<Long> out = new ArrayList<>();
        if (joined == null) {
            return out;
        }
        for (String s : joined.split(",")) {
            try {
                out.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException skip) {
                // empty or not an id
            }
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(1, page) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The request's page (pageSize, default defaultSize) of all under listName, with hasNextPage. */
    private static Map<String, Object> pageOf(Req req, List<Object> all, int defaultSize, String listName) {
        int size = Math.max(1, req.intParam("pageSize", defaultSize));
        int pageNo = req.intParam("page", 1);
        return Json.map("hasNextPage", pageNo * size < all.size() ? 1 : 0, listName, page(all, pageNo, size));
    }

    private Set<Long> likesOf(long id) {
        return likes.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Set<Long> friendsOf(long id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private boolean blacked(long owner, long other) {
        return blacks.containsKey(owner) && blacks.get(owner).containsKey(other);
    }

    // ---- likes

    /** I like relateKugouId (source 2: from a card or the likes list). Liking twice is no error. */
    private Object likeAdd(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        State.User other = state.users.get(req.longParam("relateKugouId", -1));
        if (other == null || other.id == me.id) {
            return Json.fail(CODE_BAD_PARAM, "用户不存在");
        }
        likesOf(me.id).add(other.id);
        return Json.ok("ok");
    }

    private Object likeDelete(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        long other = req.longParam("relateKugouId", req.longParam("kugouId2", -1));
        return Json.ok(likesOf(me.id).remove(other) ? 1 : 0);
    }

    /**
     * Of the users in likeList, those who like me (likeMe) or whom I like: GreatListItemBean
     * (kugouId as text, the profile, friendStatus, mutualLike).
     */
    private Object likeFilter(Req req, boolean likeMe) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> out = new ArrayList<>();
        for (long id : ids(req.param("likeList"))) {
            State.User u = state.users.get(id);
            if (u == null || u.id == me.id) {
                continue;
            }
            boolean heLikesMe = likesOf(u.id).contains(me.id);
            boolean iLikeHim = likesOf(me.id).contains(u.id);
            if (likeMe ? heLikesMe : iLikeHim) {
                out.add(greatItem(me, u));
            }
        }
        return Json.ok(out);
    }

    private Map<String, Object> greatItem(State.User me, State.User u) {
        Map<String, Object> m = profile(u);
        m.put("kugouId", String.valueOf(u.id));
        m.put("friendStatus", friendsOf(me.id).contains(u.id) ? 1 : 0);
        m.put("mutualLike", likesOf(me.id).contains(u.id) && likesOf(u.id).contains(me.id) ? 1 : 0);
        return m;
    }

    private Object likeList(Req req, boolean likeMe) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> all = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (u.id != me.id && (likeMe ? likesOf(u.id).contains(me.id) : likesOf(me.id).contains(u.id))) {
                all.add(greatItem(me, u));
            }
        }
        int size = Math.max(1, req.intParam("pageSize", 20));
        List<Object> list = page(all, req.intParam("page", 1), size);
        return Json.ok(Json.map("hasNextPage", req.intParam("page", 1) * size < all.size() ? 1 : 0, "list", list));
    }

    // ---- home

    /**
     * The users of the other sex (all users when mine is not known), within the age range and the
     * province asked (0 is no limit); those I blacked are left out. HomePageListInfo.
     */
    private Object recommend(Req req) {
        State.User me = state.userOf(req);
        int minAge = req.intParam("minAge", me == null ? 0 : parse(text(me, "minAge"), 0));
        int maxAge = req.intParam("maxAge", me == null ? 0 : parse(text(me, "maxAge"), 0));
        int province = req.intParam("provinceCode", me == null ? 0 : parse(text(me, "conditionProvince"), 0));
        List<Object> all = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (me != null && (u.id == me.id || blacked(me.id, u.id))) {
                continue;
            }
            if (me != null && me.sex != 0 && u.sex == me.sex) {
                continue;
            }
            int age = age(u);
            if ((minAge > 0 && age < minAge) || (maxAge > 0 && age > maxAge)) {
                continue;
            }
            if (province > 0 && parse(text(u, "provinceCode"), 0) != province) {
                continue;
            }
            Map<String, Object> m = profile(u);
            m.put("slogan", text(u, "descp"));
            m.put("praiseStatus", me != null && likesOf(me.id).contains(u.id) ? 1 : 0);
            m.put("onlineStatus", u.token != null ? 1 : 0);
            RoomHandler.Room room = liveRoomOf(u.id);
            m.put("liveStatus", room != null ? 1 : 0);
            m.put("roomId", room != null ? room.id : 0);
            all.add(m);
        }
        Map<String, Object> answer = pageOf(req, all, 20, "list");
        answer.put("times", System.currentTimeMillis());
        return Json.ok(answer);
    }

    /** The live room the user leads, or null. */
    private RoomHandler.Room liveRoomOf(long userId) {
        RoomHandler rooms = server.area(RoomHandler.class);
        if (rooms != null) {
            for (RoomHandler.Room r : rooms.rooms.values()) {
                if (r.liveStatus == 1 && r.ownerId == userId) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The date tab: the live rooms, newest first (DateListInfo). guestType 3 while a guest of each
     * sex is on the mic (a date), 2 while one waits, 0 with none; isFreeMic when the mic costs no
     * coins.
     */
    private Object liveRooms(Req req) {
        RoomHandler rooms = server.area(RoomHandler.class);
        List<Object> all = new ArrayList<>();
        List<RoomHandler.Room> live = new ArrayList<>();
        if (rooms != null) {
            for (RoomHandler.Room r : rooms.rooms.values()) {
                if (r.liveStatus == 1) {
                    live.add(0, r);
                }
            }
        }
        for (RoomHandler.Room r : live) {
            State.User owner = state.users.get(r.ownerId);
            if (owner == null) {
                continue;
            }
            long guestId = r.seats[2] != 0 ? r.seats[2] : r.seats[3];
            State.User guest = state.users.get(guestId);
            int guests = (r.seats[2] != 0 ? 1 : 0) + (r.seats[3] != 0 ? 1 : 0);
            Map<String, Object> m = Json.map("ownerKugouId", owner.id, "ownerNickName", owner.nickName,
                "ownerUserLogo", owner.userLogo, "ownerSex", owner.sex, "ownerRoomId", r.id, "title", r.name,
                "liveStatus", guests == 2 ? 1 : 0, "guestType", guests == 2 ? 3 : guests == 1 ? 2 : 0,
                "isFreeMic", r.micCoin == 0 ? 1 : 0);
            if (guest != null) {
                m.put("guestKugouId", guest.id);
                m.put("guestNickName", guest.nickName);
                m.put("guestUserLogo", guest.userLogo);
                m.put("guestSex", guest.sex);
                m.put("guestAge", age(guest));
                m.put("guestLocation", text(guest, "location"));
            }
            all.add(m);
        }
        return Json.ok(pageOf(req, all, 20, "list"));
    }

    /** The invite guide (no data): shown (code 0) to a logged-in user while the promotion runs; else refused. */
    private Object inviteShow(Req req) {
        if (state.userOf(req) == null) {
            return notLoggedIn();
        }
        return invitePromotion ? Json.ok(null) : Json.fail(CODE_BAD_PARAM, "活动未开启");
    }

    /** Saves the partner conditions of the user: minAge, maxAge (0 no limit), provinceCode. */
    private Object setCondition(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        for (String key : new String[] {"minAge", "maxAge"}) {
            if (req.param(key) != null) {
                me.extra.put(key, req.intParam(key, 0));
            }
        }
        if (req.param("provinceCode") != null) {
            me.extra.put("conditionProvince", req.intParam("provinceCode", 0));
        }
        if (req.param("incomeCode") != null) {
            me.extra.put("conditionIncome", req.intParam("incomeCode", 0));
        }
        return Json.ok(0);
    }

    /**
     * The partner conditions of the user as the app reads them (ConditionEntity); criteriaStr tells
     * the set ones in the app's wording ("24-39岁 | 浙江 | 月收入8000-12000"), "" when none is set.
     */
    static Map<String, Object> condition(State.User u) {
        int minAge = parse(text(u, "minAge"), 0);
        int maxAge = parse(text(u, "maxAge"), 0);
        int province = parse(text(u, "conditionProvince"), 0);
        int income = parse(text(u, "conditionIncome"), 0);
        List<String> criteria = new ArrayList<>();
        if (minAge > 0 || maxAge > 0) {
            criteria.add(minAge <= 0 ? maxAge + "岁以下" : maxAge <= 0 ? minAge + "岁以上" : minAge + "-" + maxAge + "岁");
        }
        if (province > 0) {
            criteria.add(cityName(province));
        }
        if (income > 0) {
            criteria.add("月收入" + configName("income", income));
        }
        return Json.map("minAge", minAge, "maxAge", maxAge,
            "location", Json.map("code", province, "name", cityName(province)),
            "income", Json.map("code", income, "name", configName("income", income)),
            "criteriaStr", String.join(" | ", criteria));
    }

    /** How much of the partner conditions is set (age range, area, income), in percent. */
    static int conditionRate(State.User u) {
        int set = (parse(text(u, "minAge"), 0) > 0 || parse(text(u, "maxAge"), 0) > 0 ? 1 : 0)
            + (parse(text(u, "conditionProvince"), 0) > 0 ? 1 : 0) + (parse(text(u, "conditionIncome"), 0) > 0 ? 1 : 0);
        return set * 100 / 3;
    }

    // ---- visitors

    private Object visitAdd(Req req) {
        State.User me = state.userOf(req);
        State.User visited = state.users.get(req.longParam("visitKugouId", -1));
        if (me == null) {
            return notLoggedIn();
        }
        if (visited == null || visited.id == me.id) {
            return Json.fail(CODE_BAD_PARAM, "用户不存在");
        }
        visitors.computeIfAbsent(visited.id, k -> new LinkedHashMap<>()).put(me.id, now());
        return Json.ok(null);
    }

    private Object visitDelete(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        Map<Long, Long> mine = visitors.get(me.id);
        if (mine == null || mine.remove(req.longParam("visitorKugouId", -1)) == null) {
            return Json.fail(CODE_BAD_PARAM, "访客不存在");
        }
        return Json.ok(null);
    }

    /** VisitorBean: the latest visit first. */
    private Object visitorList(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(visitors.getOrDefault(me.id, new LinkedHashMap<>()).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> all = new ArrayList<>();
        for (Map.Entry<Long, Long> e : entries) {
            State.User u = state.users.get(e.getKey());
            if (u != null) {
                Map<String, Object> m = profile(u);
                m.put("slogan", text(u, "descp"));
                m.put("lastVisitTime", e.getValue());
                all.add(m);
            }
        }
        return Json.ok(pageOf(req, all, 20, "visitorList"));
    }

    // ---- friends

    /** Asks friendKugouId (relateKugouId from a room's user card or a chat) to be my friend; no data (Void). */
    private Object applyAdd(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        State.User other = state.users.get(req.longParam("friendKugouId",
            req.longParam("relateKugouId", req.longParam("toKugouId", -1))));
        if (other == null || other.id == me.id) {
            return Json.fail(CODE_BAD_PARAM, "用户不存在");
        }
        if (friendsOf(me.id).contains(other.id)) {
            return Json.fail(CODE_ALREADY_FRIEND, "你们已经是好友了");
        }
        if (!waitingApply(me.id, other.id)) {  // one waiting apply per pair: a second ask answers as the first
            applies.put(state.newId(), new long[] {me.id, other.id, 0, 0});
        }
        Map<String, Object> sent = Json.ok(null);
        sent.put("msg", "");  // the app words its own toast (申请添加好友成功)
        return sent;
    }

    private boolean waitingApply(long from, long to) {
        for (long[] a : applies.values()) {
            if (a[0] == from && a[1] == to && a[2] == 0) {
                return true;
            }
        }
        return false;
    }

    /** The number of applies to me still waiting and not read (the 好友 list's apply row), as text. */
    private Object applyCount(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            me = state.users.get(req.longParam("std_kid", -1));
        }
        if (me == null) {
            return notLoggedIn();
        }
        int n = 0;
        for (long[] a : applies.values()) {
            n += a[1] == me.id && a[2] == 0 && a[3] == 0 ? 1 : 0;
        }
        return Json.ok(String.valueOf(n));
    }

    /** ApplyFriendListEntity: the applies to me (received) or from me (records), newest first. */
    private Object applyList(Req req, boolean received) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> all = new ArrayList<>();
        List<Long> ids = new ArrayList<>(applies.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            long[] a = applies.get(ids.get(i));
            if ((received ? a[1] : a[0]) != me.id) {
                continue;
            }
            State.User other = state.users.get(received ? a[0] : a[1]);
            if (other == null) {
                continue;
            }
            Map<String, Object> m = profile(other);
            m.put("applyId", ids.get(i));
            m.put("applyStatus", (int) a[2]);
            m.put("descp", text(other, "descp"));
            m.put("userTag", "");
            all.add(m);
        }
        return Json.ok(pageOf(req, all, 30, "list"));
    }

    private Object applyRead(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        int n = 0;
        for (long id : ids(req.param("applyIds"))) {
            long[] a = applies.get(id);
            if (a != null && a[1] == me.id) {  // only the applies to me: the asker's look leaves them unread
                a[3] = 1;
                n++;
            }
        }
        return Json.ok(String.valueOf(n));
    }

    /** operate 1 agrees: the two users become friends. Only the one asked may agree. */
    private Object applyDeal(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        long[] a = applies.get(req.longParam("applyId", -1));
        if (a == null || a[1] != me.id) {
            return Json.fail(CODE_BAD_PARAM, "申请不存在");
        }
        if (req.intParam("operate", 0) == 1) {
            befriend(a[0], a[1]);
        }
        return Json.ok("ok");
    }

    /** a and b become friends: every apply between them still waiting, either way, is agreed. */
    private void befriend(long a, long b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
        for (long[] x : applies.values()) {
            if (x[2] == 0 && (x[0] == a && x[1] == b || x[0] == b && x[1] == a)) {
                x[2] = 1;
            }
        }
    }

    /**
     * FriendInfoEntity list of my friends, each with the live room it is in (onlineStatus 2 and
     * livingRoomId; else 1 logged in, 0 not).
     */
    private Object friendList(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> all = new ArrayList<>();
        for (long id : friendsOf(me.id)) {
            State.User u = state.users.get(id);
            if (u != null) {
                Map<String, Object> m = profile(u);
                m.put("descp", text(u, "descp"));
                RoomHandler.Room room = server.area(RoomHandler.class).roomOf(u.id);
                m.put("onlineStatus", room != null ? 2 : u.token != null ? 1 : 0);
                m.put("lastOnlineTime", "");
                m.put("livingRoomId", room != null ? room.id : 0);
                all.add(m);
            }
        }
        return Json.ok(page(all, req.intParam("page", 1), Math.max(1, req.intParam("pageSize", 30))));
    }

    /** Ends the friendship of me and friendKugouId on both sides; no data (Void). */
    private Object friendDelete(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        long other = req.longParam("friendKugouId", -1);
        if (!friendsOf(me.id).remove(other)) {
            return Json.fail(CODE_BAD_PARAM, "你们还不是好友");
        }
        friendsOf(other).remove(me.id);
        return Json.ok(null);
    }

    /** 1 when friendKugouId is my friend, else 0 (the data an Integer, as a seat's friend check reads it). */
    private Object isFriend(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        return Json.ok(friendsOf(me.id).contains(req.longParam("friendKugouId", -1)) ? 1 : 0);
    }

    /**
     * RelationEntity of me and friendKugouId: friends; whether I like (greeted) him; isBlack 1 I
     * blacked him, 2 he blacked me, 3 both; whether he is in my group; a stranger while we are
     * not friends, neither greeted the other and no message passed between us.
     */
    private Object relation(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        State.User other = state.users.get(req.longParam("friendKugouId", -1));
        if (other == null) {
            return Json.fail(CODE_BAD_PARAM, "用户不存在");
        }
        ChatHandler.Im im = server.area(ChatHandler.class).im;
        boolean friends = friendsOf(me.id).contains(other.id);
        boolean iLike = likesOf(me.id).contains(other.id);
        boolean chatted = im.history.containsKey(ChatHandler.Im.c2cKey(String.valueOf(me.id), String.valueOf(other.id)));
        ChatHandler.Im.Group myGroup = im.groups.get("chat_" + me.id);
        boolean inMyGroup = myGroup != null && myGroup.members.contains(String.valueOf(other.id));
        boolean stranger = !friends && !iLike && !likesOf(other.id).contains(me.id) && !chatted;
        return Json.ok(Json.map("isFriends", friends ? 1 : 0, "isLike", iLike ? 1 : 0, "isStranger", stranger ? 1 : 0,
                "isBlack", (blacked(me.id, other.id) ? 1 : 0) + (blacked(other.id, me.id) ? 2 : 0),
                "isJoinGroup", inMyGroup ? 1 : 0));
    }

    // ---- blacklist

    /** Adds toKugouId to my blacklist; no data (the app reads the answer as Void), as black/del. */
    private Object blackAdd(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        State.User other = state.users.get(req.longParam("toKugouId", -1));
        if (other == null || other.id == me.id) {
            return Json.fail(CODE_BAD_PARAM, "用户不存在");
        }
        blacks.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(other.id, now());
        return Json.ok(null);
    }

    private Object blackDelete(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        Map<Long, Long> mine = blacks.get(me.id);
        if (mine == null || mine.remove(req.longParam("toKugouId", -1)) == null) {
            return Json.fail(CODE_BAD_PARAM, "不在黑名单中");
        }
        return Json.ok(null);
    }

    /** BlackInfoBean: the users I blacked, latest first. */
    private Object blackList(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(blacks.getOrDefault(me.id, new LinkedHashMap<>()).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> all = new ArrayList<>();
        for (Map.Entry<Long, Long> e : entries) {
            State.User u = state.users.get(e.getKey());
            if (u != null) {
                Map<String, Object> m = profile(u);
                m.put("blackTime", e.getValue());
                all.add(m);
            }
        }
        return Json.ok(pageOf(req, all, 30, "list"));
    }

    // ---- date records

    private Map<String, Object> recordUser(long id) {
        State.User u = state.users.get(id);
        if (u == null) {
            return null;
        }
        return Json.map("kugouId", u.id, "name", u.nickName, "img", u.userLogo, "age", age(u), "sex", u.sex,
            "location", Json.map("name", text(u, "location"), "cityName", text(u, "location"), "provinceName", ""));
    }

    /** The dates I led as matchmaker (MatchDateRecordEntity) or sat in as guest (UserDateRecordEntity). */
    private Object dateRecords(Req req, boolean asMatchmaker) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Object> all = new ArrayList<>();
        for (long[] d : dates) {
            Map<String, Object> m = Json.map("roomId", d[0], "time", d[4], "status", (int) d[5]);
            if (asMatchmaker && d[1] == me.id) {
                m.put("male", recordUser(d[2]));
                m.put("female", recordUser(d[3]));
                all.add(m);
            } else if (!asMatchmaker && (d[2] == me.id || d[3] == me.id)) {
                m.put("connectUser", recordUser(d[2] == me.id ? d[3] : d[2]));
                State.User maker = state.users.get(d[1]);
                if (maker != null) {
                    m.put("matcherUser", Json.map("kugouId", maker.id, "img", maker.userLogo, "sex", maker.sex,
                        "descMore", "红娘 " + maker.nickName));
                }
                all.add(m);
            }
        }
        return Json.ok(page(all, req.intParam("curPage", 1), Math.max(1, req.intParam("pageSize", 20))));
    }

    // ---- password (the login service's update host)

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder b = new StringBuilder();
        for (byte x : d) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    private State.User account(Req req) {
        State.User u = state.users.get(req.longParam("userid", -1));
        return u != null && u.token != null && u.token.equals(req.param("token")) ? u : state.userOf(req);
    }

    /** The old password (MD5) must match; a new token is issued with the new password. */
    private Object modifyPassword(Req req) throws Exception {
        State.User u = state.users.get(req.longParam("userid", -1));
        if (u == null) {
            return notLoggedIn();
        }
        Object pwd = u.extra.get("pwd");
        String old = req.param("oldpwd", "");
        if (pwd == null || !(pwd.equals(old) || pwd.equals(md5(old)))) {
            return Json.fail(CODE_OLD_PASSWORD, "原密码错误");
        }
        String next = req.param("newpwd", "");
        if (next.isEmpty() || next.equals(pwd)) {
            return Json.fail(CODE_BAD_PARAM, "新密码不能与旧密码相同");
        }
        u.extra.put("pwd", next);
        return Json.ok(Json.map("token", state.login(u)));
    }

    /** Sets the first password of an account that has none, proven by its token. */
    private Object setPassword(Req req) {
        State.User u = account(req);
        if (u == null || u.token == null || !u.token.equals(req.param("token"))) {
            return notLoggedIn();
        }
        if (u.extra.get("pwd") != null) {
            return Json.fail(CODE_BAD_PARAM, "已设置过密码");
        }
        String next = req.param("newpwd", "");
        if (next.isEmpty()) {
            return Json.fail(CODE_BAD_PARAM, "密码不能为空");
        }
        u.extra.put("pwd", next);
        return Json.ok(Json.map("token", state.login(u)));
    }

    /** data 1: the account has no password yet. */
    private Object getBind(Req req) {
        State.User u = account(req);
        if (u == null || u.token == null || !u.token.equals(req.param("token"))) {
            return notLoggedIn();
        }
        return Json.ok(u.extra.get("pwd") == null ? 1 : 0);
    }

    // ---- uploads

    /**
     * A multipart upload: the form fields name the uploader, the first file part is kept; data
     * {path, url, name}. A part named
     * "logo" becomes the uploader's avatar; one named "picture" joins the uploader's photos
     * (extra "pics": picUrl, fileName, picStatus 0 under review, uploadTime).
     */
    private Object upload(Req req) {
        String type = req.header("content-type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return Json.fail(CODE_BAD_PARAM, "no file");
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes();
        byte[] body = req.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start);
            int fn = head.indexOf("filename=\"");
            int field = head.indexOf("name=\"");
            if (fn < 0 && field >= 0) {
                // a form field (token, kugouId...): it tells whose file follows
                req.params.putIfAbsent(head.substring(field + 6, head.indexOf('"', field + 6)),
                    new String(body, headEnd + 4, Math.max(0, next - 2 - headEnd - 4), java.nio.charset.StandardCharsets.UTF_8));
            }
            if (fn >= 0) {
                String original = head.substring(fn + 10, head.indexOf('"', fn + 10));
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = state.newId() + "_" + original.replaceAll("[^A-Za-z0-9._-]", "");
                files.put(name, data);
                String url = "http://upload.example/files/" + name;
                State.User u = state.userOf(req);
                int pn = head.indexOf("name=\"");
                String part = pn < 0 ? "" : head.substring(pn + 6, head.indexOf('"', pn + 6));
                if (u != null && "logo".equals(part)) {
                    u.userLogo = url;
                } else if (u != null && "picture".equals(part)) {
                    pictures(u).add(Json.map("picUrl", url, "fileName", name, "picStatus", 0, "uploadTime", now()));
                }
                return Json.ok(Json.map("path", "/files/" + name, "url", url, "name", original));
            }
            start = next;
        }
        return Json.fail(CODE_BAD_PARAM, "no file");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pictures(State.User u) {
        return (List<Map<String, Object>>) u.extra.computeIfAbsent("pics", k -> new ArrayList<Map<String, Object>>());
    }

    /** Deletes one of my photos by its file name ("hash"); data 0 is done. */
    private Object deletePicture(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        String hash = req.param("hash", "");
        boolean removed = pictures(me).removeIf(p -> hash.equals(p.get("fileName")));
        return removed ? Json.ok(0) : Json.fail(CODE_BAD_PARAM, "照片不存在");
    }

    /** The uploaded video of the video certification: it is under review (2) until checked. */
    private Object videoVerifyApply(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        String url = req.param("videoUrl", "");
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!files.containsKey(name)) {
            return Json.fail(CODE_BAD_PARAM, "视频不存在");
        }
        me.extra.put("videoUrl", url);
        me.extra.put("videoVerifyStatus", 2);
        return Json.ok("提交成功");
    }

    /**
     * The user's task progress (UserTaskPreInfoEntity): the share of the Me tab's profile tasks done
     * (avatar, photos, declaration, partner conditions, video certification); the reward of each
     * done task waits on the task page (giftCount).
     */
    private Object taskPreInfo(Req req) {
        State.User me = state.userOf(req);
        if (me == null) {
            return notLoggedIn();
        }
        Object pics = me.extra.get("pics");
        boolean[] tasks = {!me.userLogo.isEmpty(), pics instanceof List && !((List<?>) pics).isEmpty(),
            !text(me, "descp").isEmpty(), me.extra.containsKey("minAge") || me.extra.containsKey("conditionProvince"),
            me.extra.containsKey("videoVerifyStatus")};
        int done = 0;
        for (boolean t : tasks) {
            done += t ? 1 : 0;
        }
        return Json.ok(Json.map("kugouId", me.id, "completeRate", done * 100 / tasks.length, "giftCount", done));
    }

    private Object download(Req req) {
        byte[] data = files.get(req.path.substring("/files/".length()));
        return data == null ? null : new Res(200, "application/octet-stream", data);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
