package com.dorvatia.love.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's shared in-memory state: the users and their sessions, which every area
 * reads. An area keeps its own state (rooms, gifts, messages...) in fields of its handler file.
 * All endpoints run holding this object's lock.
 */
public final class State {

    /** A user of the stand-in. Areas may keep more per user in {@link #extra}. */
    public static final class User {
        public final long id;
        public String phone;
        public String nickName;
        public String userLogo = "";
        /** 0 unknown, 1 male, 2 female. */
        public int sex;
        public String token;
        /** Coin balance: gifts come off it. */
        public long coin;
        public final Map<String, Object> extra = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, User> byToken = new LinkedHashMap<>();
    private long nextId = 100001;
    private long nextToken = 1;

    /** A new id, unique within this server run (users, rooms, messages...). */
    public long newId() {
        return nextId++;
    }

    /** A new user with a fresh id and no session. */
    public User newUser(String phone, String nickName) {
        User u = new User(newId());
        u.phone = phone;
        u.nickName = nickName == null ? "user" + u.id : nickName;
        users.put(u.id, u);
        return u;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** Opens a session for the user: a new token that {@link #userOf} finds again. */
    public String login(User u) {
        if (u.token != null) {
            byToken.remove(u.token);
        }
        u.token = "t" + u.id + "x" + (nextToken++);
        byToken.put(u.token, u);
        return u.token;
    }

    /**
     * The user a request speaks for: by its token (param "token" or header "token"), else by
     * its user id (param "kugouId", "userId" or "uid"); null when none matches.
     */
    public User userOf(Req req) {
        String token = req.param("token");
        if (token == null) {
            token = req.header("token");
        }
        if (token != null && byToken.containsKey(token)) {
            return byToken.get(token);
        }
        for (String name : new String[] {"kugouId", "userId", "uid"}) {
            long id = req.longParam(name, -1);
            if (users.containsKey(id)) {
                return users.get(id);
            }
        }
        return null;
    }
}
