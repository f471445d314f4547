package com.dorvatia.love.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server endpoints of the area "user, login, splash, update" (modul/user, auth, authen, splash, share, recharge, wxapi).
 * What belongs here: login (a code sent by SMS is the one that logs in), user info, nickname, logo, real-name auth, recharge (answers unpaid).
 * Add an endpoint in the constructor, its answer in a method below, its state in fields here
 * (see stubs/server/README.md). Answers are computed from the request and the state.
 *
 * The login service (login.example, loginservice.example) answers {"status":1,"data":{...}} or
 * {"status":0,"error_code":N}; the app's API answers {"code":0,"data":{...}}. The classic login
 * calls send their secret fields AES-encrypted under the field "" (BaseProtocol, EncryptUtils with
 * an empty key); they are decrypted here and read like the other fields.
 */
public final class UserHandler {
    /** Login service error codes the app reads (BaseProtocol.getErrorMessage). */
    static final int ERR_ACCOUNT_MISSING = 30703;
    static final int ERR_PASSWORD = 30702;
    static final int ERR_CODE_EXPIRED = 20020;
    static final int ERR_CODE_WRONG = 20021;
    static final int ERR_BAD_MOBILE = 20010;
    static final int ERR_TOKEN = 20018;
    static final int ERR_MOBILE_BOUND = 30733;
    /** Several accounts hold this mobile: the answer lists them and the app asks which one. */
    static final int ERR_MULTI_ACCOUNT = 34175;

    private final State state;
    /** The code last sent to each mobile number; it is used up by the login it allows. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** Users of open platforms, by "platform:openid". */
    private final Map<String, State.User> openUsers = new LinkedHashMap<>();
    /** Recharge orders made, by order id: the user, the amount and the pay type. */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private int nextCode = 0;
    /** WeChat's sign-in API: the open id of each WeChat user by nickname, codes and access tokens given out. */
    private final Map<String, String> wechatOpenIds = new LinkedHashMap<>();
    private final Map<String, String> wechatCodes = new LinkedHashMap<>();
    private final Map<String, String> wechatTokens = new LinkedHashMap<>();
    /** The users the platform made matchmakers (isMatchmaker 1); a test or a run's seed adds them. */
    public final Set<Long> matchmakers = new LinkedHashSet<>();

    UserHandler(StubServer server) {
        this.state = server.state;
        for (String host : new String[] {"login.example", "loginservice.example"}) {
            server.on(host + "/v3/send_mobile_code", this::sendCode);
            server.on(host + "/v7/send_mobile_code", this::sendCode);
            server.on(host + "/v1/check_mobile_code", this::checkCode);
            server.on(host + "/v4/login_by_verifycode", this::loginByCode);
            server.on(host + "/v6/login_by_verifycode", this::loginByCode);
            server.on(host + "/v3/reg_by_mobile_code", this::loginByCode);
            server.on(host + "/v7/login_by_pwd", this::loginByPassword);
            server.on(host + "/v8/login_by_pwd", this::loginByPassword);
            server.on(host + "/v1/login_by_token", this::loginByToken);
            server.on(host + "/v4/login_by_token", this::loginByToken);
            server.on(host + "/v1/login_by_openplat", this::loginByOpenPlatform);
            server.on(host + "/v5/login_by_openplat", this::loginByOpenPlatform);
        }
        server.on("update.example/v2/update_login_mobile", this::bindMobile);
        server.on("/friends_user_base/v1/user/login", this::userLogin);
        server.on("/cupid/v1/user/login", this::userLogin);
        server.on("/friends_user_base/v1/user/ext/info", this::extUserInfo);
        server.on("/friends_user_base/v1/user/getUserForMobileLogin", this::usersForMobileLogin);
        server.on("/cupid/v1/user/getUserForMobileLogin", this::usersForMobileLogin);
        server.on("/friends_user_base/v1/user/combine/info/list", this::extUserInfo);
        server.on("/cupid/v1/user/combine/info/list", this::extUserInfo);
        server.on("/friends_user_base/v1/user/info", this::updateUserInfo);
        server.on("/cupid/v1/user/info", this::updateUserInfo);
        server.on("/cupid/v1/user/nickname/check", this::checkNickName);
        server.on("/sns/recharge/alipay", req -> rechargeOrder(req, "alipay"));
        server.on("/sns/recharge/weixin", req -> rechargeOrder(req, "weixin"));
        server.on("app.example/v1/user/verify/apply", this::realNameApply);
        server.on("api.weixin.qq.com/sns/oauth2/access_token", this::wechatAccessToken);
        server.on("api.weixin.qq.com/sns/userinfo", this::wechatUserInfo);
        server.on("service.example/platform/certificationService/getCertificationToken", this::certToken);
    }

    /** The code the stand-in last "sent by SMS" to this number, or null (what the phone shows). */
    public String codeSentTo(String mobile) {
        synchronized (state) {
            return codes.get(mobile);
        }
    }

    /** Creates an account with a password (the MD5 the app sends), as one made earlier. */
    public State.User addAccount(String userName, String md5Password, String nickName, int sex) {
        synchronized (state) {
            State.User u = state.newUser(null, nickName);
            u.extra.put("userName", userName);
            u.extra.put("pwd", md5Password);
            u.sex = sex;
            return u;
        }
    }

    /**
     * The WeChat app's part when its user agrees to log in: a one-time code for that WeChat user
     * (known by nickname), which the app receives in the auth response.
     */
    public String wechatAuthorize(String nickname) {
        synchronized (state) {
            String openId = wechatOpenIds.computeIfAbsent(nickname, n -> "o" + state.newId());
            String code = "wxc" + state.newId();
            wechatCodes.put(code, openId);
            return code;
        }
    }

    // ---- WeChat's sign-in API (stands in so that WXEntryActivity's calls run)

    /** A code given out by wechatAuthorize, once, becomes an access token of its open id. */
    private Object wechatAccessToken(Req req) {
        String openId = wechatCodes.remove(req.param("code", ""));
        if (openId == null) {
            return Json.map("errcode", 40029, "errmsg", "invalid code");
        }
        String token = "wxt" + state.newId();
        wechatTokens.put(token, openId);
        return Json.map("access_token", token, "expires_in", 7200, "openid", openId, "scope", "snsapi_userinfo",
                "unionid", "u" + openId);
    }

    private Object wechatUserInfo(Req req) {
        String openId = req.param("openid", "");
        if (!openId.equals(wechatTokens.get(req.param("access_token", "")))) {
            return Json.map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
        }
        String nickname = "";
        for (Map.Entry<String, String> e : wechatOpenIds.entrySet()) {
            if (e.getValue().equals(openId)) {
                nickname = e.getKey();
            }
        }
        return Json.map("openid", openId, "nickname", nickname, "sex", 0, "headimgurl", "", "unionid", "u" + openId);
    }

    // ---- login service

    private Object sendCode(Req req) {
        Map<String, String> p = fields(req);
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return loginFail(ERR_BAD_MOBILE);
        }
        nextCode = (nextCode + 7919) % 900000;
        String code = String.valueOf(100000 + (int) ((Long.parseLong(mobile.substring(5)) * 31 + nextCode) % 900000));
        codes.put(mobile, code);
        System.out.println("== SMS to " + mobile + ": code " + code);
        int business = parseInt(p.get("businessid"), 0);
        return loginOk(Json.map("count", 1, "businessid", business, "msg", "sent"));
    }

    private Object checkCode(Req req) {
        Map<String, String> p = fields(req);
        String sent = codes.get(p.get("mobile"));
        if (sent == null) {
            return loginFail(ERR_CODE_EXPIRED);
        }
        if (!sent.equals(p.get("code"))) {
            return loginFail(ERR_CODE_WRONG);
        }
        return loginOk(Json.map("mobile", p.get("mobile")));
    }

    /** The code sent to the mobile logs in; a number seen for the first time gets a new account. */
    private Object loginByCode(Req req) {
        Map<String, String> p = fields(req);
        String mobile = p.get("mobile");
        String sent = codes.get(mobile);
        if (sent == null) {
            return loginFail(ERR_CODE_EXPIRED);
        }
        if (!sent.equals(p.get("code"))) {
            return loginFail(ERR_CODE_WRONG);
        }
        List<Object> accounts = new ArrayList<>();
        State.User u = null;
        long chosen = parseLong(p.get("userid"), 0);
        for (State.User each : state.users.values()) {
            if (mobile.equals(each.phone)) {
                accounts.add(Json.map("userid", each.id, "nickname", each.nickName, "username", userName(each), "pic", each.userLogo));
                u = u == null || each.id == chosen ? each : u;
            }
        }
        if (accounts.size() > 1 && (u == null || u.id != chosen)) {
            // The code stays good for the login with the account picked.
            return Json.map("status", 0, "error_code", ERR_MULTI_ACCOUNT, "data", Json.map("info_list", accounts));
        }
        codes.remove(mobile);
        if (u == null) {
            u = state.newUser(mobile, null);
            u.extra.put("userName", mobile);
            u.extra.put(TaskHandler.SIGNED_UP, 1);
        }
        return account(u);
    }

    /** Binds the mobile a code was sent to to the logged-in user (userid and its token). */
    private Object bindMobile(Req req) {
        Map<String, String> p = fields(req);
        State.User u = state.users.get(parseLong(p.get("userid"), -1));
        if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
            return loginFail(ERR_TOKEN);
        }
        String mobile = p.get("mobile");
        String sent = codes.get(mobile);
        if (sent == null) {
            return loginFail(ERR_CODE_EXPIRED);
        }
        if (!sent.equals(p.get("code"))) {
            return loginFail(ERR_CODE_WRONG);
        }
        State.User holder = state.userByPhone(mobile);
        if (holder != null && holder != u) {
            return loginFail(ERR_MOBILE_BOUND);
        }
        codes.remove(mobile);
        u.phone = mobile;
        return loginOk(Json.map("userid", u.id, "mobile", mobile));
    }

    private Object loginByPassword(Req req) {
        Map<String, String> p = fields(req);
        String name = p.get("username");
        int holders = 0;
        for (State.User each : state.users.values()) {
            holders += name != null && name.equals(each.phone) ? 1 : 0;
        }
        if (holders > 1) {
            // A number that several accounts hold names none of them: the app logs in by code and asks which.
            return loginFail(ERR_MULTI_ACCOUNT);
        }
        State.User u = byUserName(name);
        if (u == null) {
            return loginFail(ERR_ACCOUNT_MISSING);
        }
        if (!String.valueOf(u.extra.get("pwd")).equals(p.get("pwd"))) {
            return loginFail(ERR_PASSWORD);
        }
        return account(u);
    }

    private Object loginByToken(Req req) {
        Map<String, String> p = fields(req);
        State.User u = state.users.get(parseLong(p.get("userid"), -1));
        if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
            return loginFail(ERR_TOKEN);
        }
        return loginOk(Json.map("userid", u.id, "token", u.token, "username", userName(u)));
    }

    private Object loginByOpenPlatform(Req req) {
        Map<String, String> p = fields(req);
        String openId = p.get("openid");
        String accessToken = p.get("access_token");
        if (openId == null || openId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return loginFail(ERR_TOKEN);
        }
        String platform = p.getOrDefault("partnerid", p.getOrDefault("third_appid", ""));
        if ("36".equals(platform) && !openId.equals(wechatTokens.get(accessToken))) {
            return loginFail(ERR_TOKEN);
        }
        String key = platform + ":" + openId;
        State.User u = openUsers.get(key);
        if (u == null) {
            u = state.newUser(null, null);
            u.extra.put("userName", "open" + u.id);
            u.extra.put(TaskHandler.SIGNED_UP, 1);
            openUsers.put(key, u);
        }
        return account(u);
    }

    private Map<String, Object> account(State.User u) {
        String token = state.login(u);
        return loginOk(Json.map("userid", u.id, "token", token, "username", userName(u)));
    }

    // ---- app API

    /** LoginUserInfo of the user named by userName (or by the request's token). */
    private Object userLogin(Req req) {
        State.User u = byUserName(req.param("userName"));
        if (u == null) {
            u = state.userOf(req);
        }
        if (u == null) {
            return Json.fail(1100005, "登录失效，请重新登录");
        }
        return Json.ok(Json.map(
                "kugouId", u.id,
                "nickName", u.nickName,
                "userLogo", u.userLogo,
                "userLogoStatus", 1,
                "sex", u.sex,
                "userSig", u.token == null ? "" : "sig-" + u.token,
                "isNew", u.sex == 0 ? 1 : 0,
                "isNeedSupply", u.sex == 0 ? 1 : 0,
                "isMatchmaker", matchmakers.contains(u.id) ? 1 : 0));
    }

    /** The profile fields of user/info beside nickName and sex, as the app's pages send them. */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("birthDay", "locationCode", "height",
            "hometownCode", "jobCode", "educationCode", "incomeCode", "marriageCode", "hobbyCodes", "declaration",
            "weixinAccount");

    /**
     * Changes the logged-in user's profile: nickName and sex, and each other profile field sent
     * (PROFILE_FIELDS) is kept as sent, the
     * declaration as "descp" (the slogan every area reads); the birthday gives "age" (on today's
     * date) and the location code "location", "provinceCode", "provinceName" and "cityName" (none
     * for a province's own code), which the other areas read. Answers 0 (done).
     */
    private Object updateUserInfo(Req req) {
        if (req.param("roomId") != null) {
            return RoomHandler.userCard(state, req);  // a live room's user card asks this path too
        }
        State.User u = state.userOf(req);
        if (u == null) {
            return Json.fail(100035, "请先登录");
        }
        String nick = req.param("nickName");
        if (nick != null) {
            if (nick.trim().isEmpty()) {
                return Json.fail(100037, "昵称不能为空");
            }
            u.nickName = nick.trim();
        }
        u.sex = req.intParam("sex", u.sex);
        for (String key : PROFILE_FIELDS) {
            if (req.param(key) != null) {
                u.extra.put(key.equals("declaration") ? "descp" : key, req.param(key));
            }
        }
        if (req.param("birthDay") != null) {
            u.extra.put("age", java.time.Period.between(java.time.LocalDate.parse(req.param("birthDay"),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears());
        }
        if (req.param("locationCode") != null) {
            int code = (int) parseLong(req.param("locationCode"), 0);
            int province = MainFrameHandler.provinceOf(code);
            u.extra.put("location", MainFrameHandler.cityName(code));
            u.extra.put("provinceCode", province);
            u.extra.put("provinceName", MainFrameHandler.cityName(province));
            u.extra.put("cityName", code == province ? "" : MainFrameHandler.cityName(code));
        }
        return Json.ok(0);
    }

    /** A nickname is free when no other user has it (CheckNickNameEntity). */
    private Object checkNickName(Req req) {
        State.User me = state.userOf(req);
        String nick = req.param("nickname", "").trim();
        if (nick.isEmpty()) {
            return Json.fail(100037, "昵称不能为空");
        }
        for (State.User u : state.users.values()) {
            if (u != me && nick.equals(u.nickName)) {
                return Json.fail(100038, "昵称已被使用");
            }
        }
        return Json.ok(Json.map("nickname", nick));
    }

    /**
     * ExtUserInfo of each id in kugouIds ("1,2"); ids that name no user are left out. Its profile fields
     * (height; hometown, job, education, income, marriage and hobbies by code with the friend config's
     * names), its photos, and its certifications (cerType 1 mobile, 2 real name, 3 video; cerStatus 0 none, 1 done, 2 under review).
     */
    private Object extUserInfo(Req req) {
        List<Object> list = new ArrayList<>();
        for (String id : req.param("kugouIds", "").split(",")) {
            State.User u = state.users.get(parseLong(id, -1));
            if (u == null) {
                continue;
            }
            Object age = u.extra.get("age");
            list.add(Json.map(
                    "kugouId", u.id,
                    "nickName", u.nickName,
                    "userLogo", u.userLogo,
                    "userLogoStatus", 1,
                    "sex", u.sex,
                    "age", age == null ? 0 : age,
                    "declaration", u.extra.getOrDefault("descp", ""),
                    "birthDay", parseLong(String.valueOf(u.extra.get("birthDay")), 0),
                    "condition", MainFrameHandler.condition(u),
                    "conditionCompleteRate", MainFrameHandler.conditionRate(u),
                    "location", Json.map("code", parseLong(String.valueOf(u.extra.get("locationCode")), 0),
                            "name", MainFrameHandler.cityName((int) parseLong(String.valueOf(u.extra.get("locationCode")), 0))),
                    "isMatchmaker", matchmakers.contains(u.id) ? 1 : 0,
                    "weixinAccount", u.extra.getOrDefault("weixinAccount", ""),
                    "height", parseInt(String.valueOf(u.extra.get("height")), 0),
                    "hometown", coded(u, "hometownCode", null),
                    "job", coded(u, "jobCode", "job"),
                    "education", coded(u, "educationCode", "education"),
                    "income", coded(u, "incomeCode", "income"),
                    "marriage", coded(u, "marriageCode", "marriage"),
                    "hobby", hobbies(u),
                    "pics", new ArrayList<>((List<?>) u.extra.getOrDefault("pics", new ArrayList<>())),
                    "certification", Arrays.asList(
                            Json.map("cerType", 1, "cerStatus", u.phone == null || u.phone.isEmpty() ? 0 : 1),
                            Json.map("cerType", 2, "cerStatus", u.extra.getOrDefault("verifiedName", 0)),
                            Json.map("cerType", 3, "cerStatus", u.extra.getOrDefault("videoVerifyStatus", 0)))));
        }
        return Json.ok(list);
    }

    /** CodeEntity of the user's code kept under key: its name in the friend config's list, or its place's. */
    private static Map<String, Object> coded(State.User u, String key, String list) {
        int code = parseInt(String.valueOf(u.extra.get(key)), 0);
        return Json.map("code", code, "name", list == null ? MainFrameHandler.cityName(code) : MainFrameHandler.configName(list, code));
    }

    /** CodeEntity of each of the user's hobbyCodes ("1,7"). */
    private static List<Object> hobbies(State.User u) {
        List<Object> list = new ArrayList<>();
        for (String code : String.valueOf(u.extra.getOrDefault("hobbyCodes", "")).split(",")) {
            if (parseInt(code, 0) > 0) {
                list.add(Json.map("code", parseInt(code, 0), "name", MainFrameHandler.configName("hobby", parseInt(code, 0))));
            }
        }
        return list;
    }

    /** The app's profile (CpMultiAccountEntity) of each id in kugouIds ("1,2"), for the account chooser. */
    private Object usersForMobileLogin(Req req) {
        List<Object> list = new ArrayList<>();
        for (String id : req.param("kugouIds", "").split(",")) {
            State.User u = state.users.get(parseLong(id, -1));
            if (u != null) {
                list.add(Json.map("kugouId", u.id, "nickName", u.nickName, "userLogo", u.userLogo, "sex", u.sex));
            }
        }
        return Json.ok(list);
    }

    /** Makes an order for the logged-in user; paying it is the payment app's part (never done here). */
    private Object rechargeOrder(Req req, String type) {
        State.User u = state.userOf(req);
        if (u == null) {
            return Json.map("code", 100035, "error", "请先登录", "data", null);
        }
        long money = parseLong(req.param("money"), -1);
        if (money <= 0) {
            return Json.map("code", 100036, "error", "充值金额有误", "data", null);
        }
        String orderId = "R" + state.newId();
        Map<String, Object> order = Json.map("kugouId", u.id, "money", money, "type", type, "paid", false,
                "receiveId", req.param("receiveId", String.valueOf(u.id)));
        orders.put(orderId, order);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> data = Json.map("rechargeOrderId", orderId, "orderTime", now);
        if ("alipay".equals(type)) {
            data.put("alipayParams", "out_trade_no=" + orderId + "&total_amount=" + money);
        } else {
            data.put("weixin", Json.map("appid", "YOUR_WECHAT_APP_ID", "partnerid", "stand-in", "prepayid", orderId,
                    "noncestr", Long.toHexString(orderId.hashCode()), "timestamp", String.valueOf(now),
                    "packageValue", "Sign=WXPay", "sign", Long.toHexString((orderId + now).hashCode())));
        }
        return Json.ok(data);
    }

    /** First step of real-name authentication: a well-formed name and ID number open a transaction. */
    private Object realNameApply(Req req) {
        State.User u = state.userOf(req);
        if (u == null) {
            return Json.fail(100035, "请先登录");
        }
        String name = req.param("name", "");
        String cardNo = req.param("cardNo", "");
        if (name.isEmpty() || !cardNo.matches("\\d{17}[\\dXx]")) {
            return Json.fail(100040, "身份信息有误");
        }
        String tx = "T" + state.newId();
        u.extra.put("realName", name);
        u.extra.put("idCard", cardNo);
        u.extra.put("certTransaction", tx);
        return Json.ok(Json.map("scene", "face", "channel", "ALI_CLOUD", "transactionId", tx, "accessToken", "a" + tx));
    }

    /** The token of the face check (ALI_CLOUD: the channel the app's result screen runs); each one is counted. */
    private Object certToken(Req req) {
        String tx = req.param("transactionId", "");
        for (State.User u : state.users.values()) {
            if (tx.equals(u.extra.get("certTransaction"))) {
                int count = ((Number) u.extra.getOrDefault("certifyCount", 0)).intValue() + 1;
                u.extra.put("certifyCount", count);
                return Json.ok(Json.map("transactionId", tx, "certChannel", "ALI_CLOUD", "certToken", "c" + tx,
                        "certifyCount", count));
            }
        }
        return Json.fail(100041, "认证事务不存在");
    }

    // ---- helpers

    private State.User byUserName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (State.User u : state.users.values()) {
            if (name.equals(u.extra.get("userName")) || name.equals(u.phone) || name.equals(String.valueOf(u.id))) {
                return u;
            }
        }
        return null;
    }

    private static String userName(State.User u) {
        Object n = u.extra.get("userName");
        return n == null ? String.valueOf(u.id) : n.toString();
    }

    private static Map<String, Object> loginOk(Object data) {
        return Json.map("status", 1, "error_code", 0, "data", data);
    }

    private static Map<String, Object> loginFail(int code) {
        return Json.map("status", 0, "error_code", code, "data", null);
    }

    /**
     * The request's fields: query, form or JSON body, plus the encrypted field "" of the classic
     * login calls, plus a "p2" that holds JSON (plain or Base64).
     */
    static Map<String, String> fields(Req req) {
        Map<String, String> p = new LinkedHashMap<>(req.params);
        String secret = p.remove("");
        if (secret != null && !secret.isEmpty()) {
            mergeJson(decrypt(secret), p);
        }
        String p2 = p.get("p2");
        if (p2 != null && !p2.isEmpty()) {
            mergeJson(p2.trim().startsWith("{") ? p2 : decodeBase64(p2), p);
        }
        return p;
    }

    private static void mergeJson(String text, Map<String, String> into) {
        if (text == null || !text.trim().startsWith("{")) {
            return;
        }
        try {
            JsonObject o = Json.parse(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException notJson) {
            // not a JSON object: nothing to add
        }
    }

    /** AES/ECB/PKCS5 under the MD5 of the empty key, Base64 (the app's EncryptUtils). */
    static String decrypt(String base64) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(new byte[0]);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String decodeBase64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int parseInt(String s, int otherwise) {
        return (int) parseLong(s, otherwise);
    }

    private static long parseLong(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
