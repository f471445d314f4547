package com.dorvatia.love.stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in server endpoints of the area "gifts and songs" (modul/liveroom gift, giftanim, songfriend, publichat).
 * Gifts: the gift list and each gift's picture, the user's coin, sending a gift (its price from the list times the
 * number, off the sender's coin; refused when the coin is short), the storage gifts (a user's
 * free gifts, one used per send), coupons, and the big-gift animation packs (zips named by their
 * md5, each holding a minimal SVGA movie). Songs: the hot list, search and hints, the song
 * request, the matchmaker's song invite and the answers to invites and requests (pushed to the
 * other side as room commands), sing state, the song info that names a song's file, the song
 * files (their hash is the md5 of their bytes) and the lyrics. Public chat: what is said in a
 * room is pushed to everyone in it.
 * Answers are computed from the request and the state.
 */
public final class GiftHandler {
    /** Sent when the coin does not cover a gift. */
    static final int CODE_COIN_SHORT = 100035;
    static final int CODE_NOT_LOGGED_IN = 100001;

    private static Map<String, Object> notLoggedIn() {
        return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
    }

    private final StubServer server;
    private final State state;

    /** The gift catalogue: id -> gift (id, name, price, category...). */
    final Map<Integer, Map<String, Object>> gifts = new LinkedHashMap<>();
    final List<Map<String, Object>> categories = new ArrayList<>();
    /** Storage gifts per user: user id -> (gift id -> count); a user starts with the welcome package. */
    final Map<Long, Map<Integer, Integer>> storage = new LinkedHashMap<>();
    /** Coupons per user: user id -> (coupon type -> count); a user starts with one first-recharge coupon. */
    final Map<Long, Map<Integer, Integer>> coupons = new LinkedHashMap<>();
    /** Gifts sent, in order: sender, receiver, room, gift, num, cost. */
    final List<Map<String, Object>> sent = new ArrayList<>();
    /** Animation packs: file name (md5) -> zip bytes, and their list entries. */
    final Map<String, byte[]> packs = new LinkedHashMap<>();
    final List<Map<String, Object>> bigGiftList = new ArrayList<>();
    int bigGiftVersion = 1;

    /** Songs: hash -> song (songId, name, singer, timelength in milliseconds, albumURL, songHash). */
    final Map<String, Map<String, Object>> songs = new LinkedHashMap<>();
    final Map<String, byte[]> songFiles = new LinkedHashMap<>();
    /** Song requests per room, and what each room sings: room id -> song hash. */
    final Map<Long, List<Map<String, Object>>> songApplies = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> singing = new LinkedHashMap<>();
    /** Song invites of each room's matchmaker not yet answered: room id -> invited user id. */
    public final Map<Long, Long> songInvites = new LinkedHashMap<>();

    GiftHandler(StubServer server) {
        this.server = server;
        this.state = server.state;
        category(1, "热门");
        category(2, "豪华");
        gift(1, "玫瑰", 1, 1, false);
        gift(2, "棒棒糖", 10, 1, false);
        gift(3, "爱心", 52, 1, false);
        gift(4, "跑车", 520, 2, true);
        gift(5, "城堡", 1314, 2, true);
        song(20001, "月亮代表我的心", "邓丽君", 210);
        song(20002, "甜蜜蜜", "邓丽君", 212);
        song(20003, "小幸运", "田馥甄", 265);
        song(20004, "告白气球", "周杰伦", 215);
        song(20005, "Love Story", "Taylor Swift", 235);

        server.on("/cupid/gift/giftList", this::giftList);
        server.on("/cupid/gift/storageGiftList", this::storageGiftList);
        server.on("/cupid/consume/getUserCoin", this::userCoin);
        server.on("/cupid/gift/sendGift", this::sendGift);
        server.on("/cupid/gift/sendStorageGift", this::sendStorageGift);
        server.on("/cupid/gift/userCouponList", this::userCouponList);
        server.on("/cupid/gift/coupon", this::giftCoupon);
        server.on("/cupid/gift/bigGiftVersion", this::bigGiftVersion);
        server.on("/cupid/gift/reportBigGiftGray", req -> Json.ok(null));
        server.on("gift-res.example/anim/*", this::pack);
        server.on("cdn.example/gift/*", this::giftImage);

        server.on("/cupid/song/visitorSongList", this::hotSongs);
        server.on("/cupid/song/recommendedSongList", this::searchSongs);
        server.on("/cupid/song/songTips", this::songTips);
        server.on("/cupid/song/apply", this::songApply);
        server.on("/cupid/song/invite", this::songInvite);
        server.on("/cupid/song/acceptInvitation", req -> inviteAnswer(req, true));
        server.on("/cupid/song/refuseInvitation", req -> inviteAnswer(req, false));
        server.on("/cupid/song/acceptApplication", req -> applyAnswer(req, true));
        server.on("/cupid/song/refuseApplication", req -> applyAnswer(req, false));
        server.on("/cupid/song/startSing", req -> singState(req, 1));
        server.on("/cupid/song/pauseSing", req -> singState(req, 3));
        server.on("/cupid/song/stopSing", req -> singState(req, 2));
        server.on("/cupid/song/roomSingStatus", this::roomSingStatus);
        server.on("mobilecdn.example/new/app/i/song.php", this::songInfo);
        server.on("mobilecdn.example/new/app/i/krc.php", this::lyrics);
        server.on("mobilecdn.example/song/*", this::songFile);
    }

    // ---- the catalogue

    private void category(int id, String name) {
        categories.add(Json.map("classId", id, "className", name, "sortIndex", categories.size()));
    }

    private void gift(int id, String name, int price, int category, boolean big) {
        Map<String, Object> g = Json.map("id", id, "name", name, "price", price, "category", category,
                "classId", category, "mix", big ? 0 : 1, "image", "http://cdn.example/gift/" + id + ".png",
                "mobileImage", "http://cdn.example/gift/" + id + ".png", "imageTrans", "",
                "giftUrl", "", "sortIndex", gifts.size(), "status", 1, "num", 1);
        gifts.put(id, g);
        if (big) {
            byte[] zip = pack(id, name);
            String md5 = md5(zip);
            packs.put(md5, zip);
            String url = "/anim/" + md5 + ".zip";
            g.put("giftUrl", url);
            bigGiftList.add(Json.map("id", bigGiftList.size() + 1, "giftId", id, "giftVersion", 1,
                    "giftName", name, "giftUrl", url, "giftSourceType", 3, "md5", md5,
                    "createDate", 0, "modifyDate", 0));
        }
    }

    /** A small SVGA pack: its config (config.txt) and its animation file. */
    private static byte[] pack(int giftId, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("config.txt"));
                // AnimTypeConfig: an SVGA animation (type 18); the app renames config.txt to its md5
                zip.write(Json.write(Json.map("key", String.valueOf(giftId), "version", 1, "animationType", 18,
                        "svgaFile", "data.svga"))
                        .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("data.svga"));
                zip.write(svga(20, 20));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A minimal SVGA 2.x movie: the zlib-deflated protobuf MovieEntity with only its MovieParams
     * (field 2: viewBoxWidth 1 and viewBoxHeight 2 as floats, fps 3, frames 4); no version, images
     * or sprites.
     */
    static byte[] svga(int fps, int frames) {
        ByteArrayOutputStream params = new ByteArrayOutputStream();
        for (int field = 1; field <= 2; field++) {
            params.write(field << 3 | 5);
            int box = Float.floatToIntBits(100f);
            for (int i = 0; i < 4; i++) {
                params.write(box >>> (8 * i));
            }
        }
        params.write(3 << 3);
        params.write(fps);
        params.write(4 << 3);
        params.write(frames);
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        movie.write(2 << 3 | 2);
        movie.write(params.size());
        movie.write(params.toByteArray(), 0, params.size());
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(movie.toByteArray());
        deflater.finish();
        byte[] buf = new byte[256];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    private void song(int id, String name, String singer, int seconds) {
        byte[] head = ("ID3 " + id + " " + name + " " + singer + " " + seconds).getBytes(StandardCharsets.UTF_8);
        // as long as the song at the 128 kbps its info gives: a player takes the length from the size
        byte[] file = java.util.Arrays.copyOf(head, seconds * 128000 / 8);
        String hash = md5(file).toUpperCase(Locale.ROOT);
        songFiles.put(hash, file);
        songs.put(hash, Json.map("songId", id, "name", name, "singer", singer, "timelength", seconds * 1000L,
                "albumURL", "http://cdn.example/album/" + id + ".png", "songHash", hash));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user a request speaks for, by session or by the id the gift requests send (std_kid). */
    private State.User user(Req req) {
        State.User u = state.userOf(req);
        if (u == null) {
            u = state.users.get(req.longParam("std_kid", -1));
        }
        return u;
    }

    /** The user's storage gifts, the welcome package (3 roses) when first asked. */
    private Map<Integer, Integer> storageOf(State.User u) {
        return storage.computeIfAbsent(u.id, k -> new LinkedHashMap<>(Map.of(1, 3)));
    }

    private Map<Integer, Integer> couponsOf(State.User u) {
        return coupons.computeIfAbsent(u.id, k -> new LinkedHashMap<>(Map.of(1, 1)));
    }

    // ---- gifts

    /** GiftListInfo: the categories and the gifts with their prices. */
    private Object giftList(Req req) {
        return Json.ok(Json.map("categoryList", categories, "giftList", new ArrayList<>(gifts.values())));
    }

    /** GiftListInfo of the user's storage gifts; num is how many of each are left. */
    private Object storageGiftList(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : storageOf(me).entrySet()) {
            Map<String, Object> g = gifts.get(e.getKey());
            if (g != null && e.getValue() > 0) {
                Map<String, Object> copy = new LinkedHashMap<>(g);
                copy.put("num", e.getValue());
                copy.put("isFromStoreHouse", true);
                list.add(copy);
            }
        }
        return Json.ok(Json.map("categoryList", categories, "giftList", list));
    }

    /** UserCoin of the user the request speaks for. */
    private Object userCoin(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        return Json.ok(Json.map("coin", me.coin, "userId", me.id, "nickName", me.nickName,
                "userLogoM", me.userLogo, "liveStatus", 0, "managerRooms", 0));
    }

    /** Takes price x num of the gift off the sender's coin; refused when it does not cover it. */
    private Object sendGift(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        Map<String, Object> g = gifts.get(req.intParam("giftId", -1));
        int num = req.intParam("num", 0);
        if (g == null || num <= 0) {
            return Json.fail(100002, "礼物不存在");
        }
        long to = req.longParam("toKgId", -1);
        if (to <= 0) {
            return Json.fail(100003, "收礼者不存在");
        }
        long cost = (long) (Integer) g.get("price") * num;
        if (me.coin < cost) {
            return Json.fail(CODE_COIN_SHORT, "金币不足，请充值");
        }
        me.coin -= cost;
        record(me, to, req, g, num, cost);
        tellRoom(me, to, req.longParam("roomId", 0), g, num);
        return Json.ok(Json.map("coin", me.coin, "giftId", g.get("id"), "num", num));
    }

    /** Uses num of the sender's storage gifts (the room is told as of any gift); refused when fewer are left. */
    private Object sendStorageGift(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        int giftId = req.intParam("giftId", -1);
        int num = req.intParam("num", 0);
        Map<Integer, Integer> mine = storageOf(me);
        int left = mine.getOrDefault(giftId, 0);
        long to = req.longParam("toKgId", -1);
        if (num <= 0 || left < num) {
            return Json.fail(100004, "仓库礼物不足");
        }
        if (to <= 0) {
            return Json.fail(100003, "收礼者不存在");
        }
        mine.put(giftId, left - num);
        record(me, to, req, gifts.get(giftId), num, 0);
        tellRoom(me, to, req.longParam("roomId", 0), gifts.get(giftId), num);
        return Json.ok(Json.map("num", left - num));
    }

    /**
     * Records the gift; in a live room, everyone in it is told (command 2001, UpdateRankMsg) that
     * the receiver's rank changed, on which a room reloads the badges of his seat.
     */
    private void record(State.User from, long to, Req req, Map<String, Object> g, int num, long cost) {
        sent.add(Json.map("from", from.id, "to", to, "roomId", req.longParam("roomId", 0),
                "giftId", g.get("id"), "num", num, "cost", cost));
        RoomHandler rooms = server.area(RoomHandler.class);
        RoomHandler.Room r = rooms.rooms.get(req.longParam("roomId", 0));
        if (r != null && r.liveStatus == 1) {
            rooms.tellAll(r, 2001, Json.map("kugouId", to));
        }
    }

    /**
     * Sends the gift to the others in the room as command 1001 (GiftSendMsg; 99991 is the sender's
     * own copy, which his app hands to itself): through the room's
     * IM group "chat_" + room id, which holds the people in the room, and, as a live room takes
     * its commands from the push socket, pushed to each of them as a "friendcmd".
     */
    private void tellRoom(State.User from, long to, long roomId, Map<String, Object> g, int num) {
        RoomHandler.Room r = server.area(RoomHandler.class).rooms.get(roomId);
        if (r == null) {
            return;
        }
        List<String> members = members(r);
        State.User receiver = state.users.get(to);
        Map<String, Object> content = Json.map("giftid", g.get("id"),
                "giftname", g.get("name"), "giftUrl", g.get("giftUrl"), "image", g.get("image"),
                "mobileImage", g.get("mobileImage"), "price", g.get("price"), "num", num, "mix", g.get("mix"),
                "senderkgid", from.id, "sendername", from.nickName, "userLogo", from.userLogo, "sex", from.sex,
                "receiverkgid", to, "receivername", receiver == null ? "" : receiver.nickName,
                "receiverUserLogo", receiver == null ? "" : receiver.userLogo, "roomid", roomId);
        ChatHandler chat = server.area(ChatHandler.class);
        ChatHandler.Im.Group group = chat.im.group("chat_" + roomId, r.name, String.valueOf(r.ownerId), members);
        chat.im.groupCommand(String.valueOf(from.id), group, 1001, content);
        String command = Json.write(Json.map("cmd", 1001, "content", content));
        for (String member : members) {
            if (!member.equals(String.valueOf(from.id))) {
                chat.push.push(Long.parseLong(member), "friend", Json.write(Json.map("tag", "friendcmd",
                        "msgid", "g" + state.newId(), "message", Json.map("data", command))));
            }
        }
    }

    /** The people in the room: those on its seats, then its viewers. */
    private static List<String> members(RoomHandler.Room r) {
        List<String> members = new ArrayList<>();
        for (long id : r.seats) {
            if (id > 0) {
                members.add(String.valueOf(id));
            }
        }
        for (long id : r.viewers) {
            members.add(String.valueOf(id));
        }
        return members;
    }

    /**
     * A text said in the room (over its socket, or over HTTP): each user in the room, the sender
     * too, gets it pushed as a "friendchat" whose data is the message (BaseIMContent).
     */
    void tellRoomChat(RoomHandler.Room r, long fromId, String text) {
        State.User from = state.users.get(fromId);
        if (r == null || from == null) {
            return;
        }
        String data = Json.write(Json.map("uniqId", from.id + "-" + state.newId(), "bizId", 0,
                "senderId", String.valueOf(from.id), "senderName", from.nickName,
                "senderAvatar", from.userLogo == null ? "" : from.userLogo, "gender", from.sex, "content", text));
        ChatHandler chat = server.area(ChatHandler.class);
        for (String member : members(r)) {
            chat.push.push(Long.parseLong(member), "friend", Json.write(Json.map("tag", "friendchat",
                    "msgid", "c" + state.newId(), "message", Json.map("data", data))));
        }
    }

    /** WalletCouponEntity list: the user's coupons by type. */
    private Object userCouponList(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : couponsOf(me).entrySet()) {
            list.add(Json.map("name", "充值优惠券", "desc", "充值时抵扣", "expireTime", 0, "expireNum", 0,
                    "type", e.getKey(), "num", e.getValue()));
        }
        return Json.ok(list);
    }

    /** GiftCouponEntity list of the asked type: one coupon entity per coupon the user holds. */
    private Object giftCoupon(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        int type = req.intParam("couponType", 1);
        int n = couponsOf(me).getOrDefault(type, 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            items.add(Json.map("couponId", me.id * 100 + i, "couponTypeId", type));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Json.map("type", type, "list", items));
        return Json.ok(list);
    }

    /** DownloadList: the animation packs newer than the version the app has. */
    private Object bigGiftVersion(Req req) {
        int have = req.intParam("giftVersion", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : bigGiftList) {
            if ((Integer) item.get("giftVersion") > have || have == 0) {
                list.add(item);
            }
        }
        return Json.ok(Json.map("maxVersion", bigGiftVersion, "domain", "http://gift-res.example",
                "bigGiftList", list));
    }

    private Object pack(Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".zip", "");
        byte[] zip = packs.get(name);
        return zip == null ? null : new Res(200, "application/zip", zip);
    }

    /** A gift's picture (http://cdn.example/gift/N.png): a small PNG, a plain square in a colour of its own. */
    private Object giftImage(Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
        if (!name.matches("\\d{1,9}") || !gifts.containsKey(Integer.parseInt(name))) {
            return null;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor(Integer.parseInt(name) * 0.2f, 0.6f, 0.95f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Res(200, "image/png", out.toByteArray());
    }

    // ---- songs

    private List<Map<String, Object>> page(List<Map<String, Object>> all, Req req) {
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** SearchResultEntity: the hot songs, a page at a time. */
    private Object hotSongs(Req req) {
        List<Map<String, Object>> all = new ArrayList<>(songs.values());
        List<Map<String, Object>> list = page(all, req);
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        return Json.ok(Json.map("list", list, "hasNextPage", page * size < all.size() ? 1 : 0));
    }

    /** SearchResultEntity: the songs whose name or singer holds the keyword (any case). */
    private Object searchSongs(Req req) {
        String keyword = req.param("searchKeyword", "").trim();
        if (keyword.isEmpty()) {
            return Json.fail(100005, "请输入关键词");
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> s : songs.values()) {
            if (holds((String) s.get("name"), keyword) || holds((String) s.get("singer"), keyword)) {
                all.add(s);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("pageSize", 20));
        return Json.ok(Json.map("list", page(all, req), "hasNextPage", page * size < all.size() ? 1 : 0));
    }

    /** Whether the text holds the keyword, whatever the letters' case. */
    private static boolean holds(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /** The hints: song names and singers that hold the keyword. */
    private Object songTips(Req req) {
        String keyword = req.param("keyword", "").trim();
        List<String> hints = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Map<String, Object> s : songs.values()) {
                for (String v : new String[] {(String) s.get("name"), (String) s.get("singer")}) {
                    if (holds(v, keyword) && !hints.contains(v)) {
                        hints.add(v);
                    }
                }
            }
        }
        return Json.ok(hints);
    }

    /** A guest asks to sing a song in the room. */
    private Object songApply(Req req) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        Map<String, Object> s = songs.get(req.param("songHash", "").toUpperCase(Locale.ROOT));
        if (s == null) {
            return Json.fail(100006, "歌曲不存在");
        }
        long roomId = req.longParam("roomId", 0);
        List<Map<String, Object>> applies = songApplies.computeIfAbsent(roomId, k -> new ArrayList<>());
        for (Map<String, Object> a : applies) {
            if (a.get("kugouId").equals(me.id)) {
                return Json.fail(100007, "你已经点过歌了，等待主持处理");
            }
        }
        applies.add(Json.map("kugouId", me.id, "songHash", s.get("songHash"), "songId", s.get("songId")));
        RoomHandler.Room r = server.area(RoomHandler.class).rooms.get(roomId);
        if (r != null) {
            tell(r.ownerId, 6003, Json.map("applyKugouId", me.id, "applyNickname", me.nickName,
                    "songName", s.get("name"), "roomId", roomId));
        }
        return Json.ok(Json.map("applyCount", applies.size()));
    }

    /** A command to one user, pushed as a live room takes its commands: a "friendcmd" of the push socket. */
    private void tell(long userId, int cmd, Object content) {
        String command = Json.write(Json.map("cmd", cmd, "content", content));
        server.area(ChatHandler.class).push.push(userId, "friend", Json.write(Json.map("tag", "friendcmd",
                "msgid", "s" + state.newId(), "message", Json.map("data", command))));
    }

    /** The room's matchmaker invites a guest on a seat to sing (command 6001 to the guest). */
    private Object songInvite(Req req) {
        State.User me = user(req);
        long roomId = req.longParam("roomId", 0);
        long invitee = req.longParam("inviteKid", -1);
        RoomHandler.Room r = server.area(RoomHandler.class).rooms.get(roomId);
        if (me == null || r == null || me.id != r.ownerId) {
            return Json.fail(100008, "只有主持人可以邀请唱歌");
        }
        if (r.seatOf(invitee) < 2) {
            return Json.fail(100009, "嘉宾不在麦上");
        }
        songInvites.put(roomId, invitee);
        tell(invitee, 6001, Json.map("inviterKugouId", me.id, "inviterNickname", me.nickName,
                "inviteeKugouId", invitee, "roomId", roomId));
        return Json.ok(null);
    }

    /** The invited guest accepts (6002) or refuses (6007); the matchmaker hears of it. */
    private Object inviteAnswer(Req req, boolean accept) {
        State.User me = user(req);
        long roomId = req.longParam("roomId", 0);
        RoomHandler.Room r = server.area(RoomHandler.class).rooms.get(roomId);
        if (me == null || r == null || !Long.valueOf(me.id).equals(songInvites.get(roomId))) {
            return Json.fail(100010, "邀请已失效");
        }
        songInvites.remove(roomId);
        tell(r.ownerId, accept ? 6002 : 6007, Json.map("inviterKugouId", r.ownerId, "inviteeNickname", me.nickName,
                "inviteeKugouId", me.id, "roomId", roomId));
        return Json.ok(null);
    }

    /** The matchmaker accepts (6004, with the song) or refuses (6008) a guest's song request. */
    private Object applyAnswer(Req req, boolean accept) {
        State.User me = user(req);
        long roomId = req.longParam("roomId", 0);
        long applicant = req.longParam("applyKid", -1);
        RoomHandler.Room r = server.area(RoomHandler.class).rooms.get(roomId);
        if (me == null || r == null || me.id != r.ownerId) {
            return Json.fail(100008, "只有主持人可以处理点歌");
        }
        Map<String, Object> apply = null;
        for (Map<String, Object> a : songApplies.getOrDefault(roomId, new ArrayList<>())) {
            if (a.get("kugouId").equals(applicant)) {
                apply = a;
            }
        }
        if (apply == null) {
            return Json.fail(100011, "申请已失效");
        }
        songApplies.get(roomId).remove(apply);
        Map<String, Object> song = songs.get((String) apply.get("songHash"));
        tell(applicant, accept ? 6004 : 6008, accept ? Json.map("applyKugouId", applicant, "roomId", roomId,
                "songName", song.get("name"), "songHash", song.get("songHash"), "songId", song.get("songId"),
                "singer", song.get("singer")) : Json.map("applyKugouId", applicant, "roomId", roomId));
        return Json.ok(null);
    }

    /** Start (1), pause (3) or stop (2) singing: the room's sing status follows. */
    private Object singState(Req req, int status) {
        State.User me = user(req);
        if (me == null) {
            return notLoggedIn();
        }
        long roomId = req.longParam("roomId", 0);
        Map<String, Object> now = singing.get(roomId);
        if (status == 1) {
            Map<String, Object> s = songs.get(req.param("songHash", "").toUpperCase(Locale.ROOT));
            if (s == null) {
                return Json.fail(100006, "歌曲不存在");
            }
            singing.put(roomId, Json.map("singerKugouId", me.id, "songId", s.get("songId"),
                    "songHash", s.get("songHash"), "songName", s.get("name"), "status", 1));
        } else if (now == null) {
            return Json.fail(1000510009, "当前没有在唱歌");
        } else {
            now.put("status", status);
            if (status == 2) {
                singing.remove(roomId);
                songApplies.remove(roomId);
            }
        }
        return Json.ok(null);
    }

    /** RoomSongEntity of the room, or status 2 when nobody sings. */
    private Object roomSingStatus(Req req) {
        Map<String, Object> now = singing.get(req.longParam("roomId", 0));
        return Json.ok(now != null ? now : Json.map("status", 2));
    }

    /** The song's file info (ShortVideoDownloadInfo): status 1 and its address, or status 0. */
    private Object songInfo(Req req) {
        String hash = req.param("hash", "").toUpperCase(Locale.ROOT);
        byte[] file = songFiles.get(hash);
        if (file == null) {
            return Json.map("status", 0, "error", "no such song");
        }
        Map<String, Object> s = songs.get(hash);
        return Json.map("status", 1, "fileHead", 0, "q", 0, "fileSize", file.length,
                "fileName", s.get("singer") + " - " + s.get("name"), "url",
                new String[] {"http://mobilecdn.example/song/" + hash + ".mp3"}, "extName", "mp3",
                "bitRate", 128, "timeLength", s.get("timelength"));
    }

    private Object songFile(Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        byte[] file = songFiles.get(name.replace(".mp3", "").toUpperCase(Locale.ROOT));
        return file == null ? null : new Res(200, "audio/mpeg", file);
    }

    /**
     * The song's lyrics (text/html, as the app expects): one row a line, "[begin,duration]" then
     * "<offset,duration,0>word" for each word, made from the song's name and singer. An unknown
     * hash gets an empty body.
     */
    private Object lyrics(Req req) {
        Map<String, Object> s = songs.get(req.param("hash", "").toUpperCase(Locale.ROOT));
        StringBuilder krc = new StringBuilder();
        if (s != null) {
            String[] rows = {(String) s.get("name"), (String) s.get("singer"), (String) s.get("name")};
            long begin = 0;
            for (String row : rows) {
                int per = 400;
                krc.append('[').append(begin).append(',').append(per * row.length()).append(']');
                for (int i = 0; i < row.length(); i++) {
                    krc.append('<').append(i * per).append(',').append(per).append(",0>").append(row.charAt(i));
                }
                krc.append('\n');
                begin += per * row.length() + 500;
            }
        }
        return new Res(200, "text/html; charset=utf-8", krc.toString().getBytes(StandardCharsets.UTF_8));
    }
}
