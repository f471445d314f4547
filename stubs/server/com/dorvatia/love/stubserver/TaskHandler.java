package com.dorvatia.love.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in server endpoints of the area "user tasks and promotions": the new-user gift
 * (MainFrameDialogPresenter.checkNewUser asks whether to show it, NewUserEntity; its 去领取
 * claims it, NewUserPackageDialog), the login page's red packet (MobileLoginFragment: whether
 * its pendant shows to the device, LoginPackageShowEntity; a tap claims it,
 * PackageMoneyEntity) and the flower of a woman's page (UserInfoActivity): whether
 * the viewer may water it (WateringInfoEntity) and the watering (WateringEntity).
 * Add an endpoint in the constructor, its answer in a method below, its state in fields here.
 * Answers are computed from the request and the state.
 *
 * A flower is watered by at most {@link #WATERERS_PER_DAY} users a day, each once a day, never by
 * its owner; it grows a level every {@link #WATERINGS_PER_LEVEL} waterings, up to level 5. The
 * user who has watered it most is its guardian.
 *
 * A device (the imei / std_dev, or on a POST the device, that the app sends) claims the login
 * page's red packet once, a random amount of at most {@link #MOST_PACKET_CENTS} cents.
 */
public final class TaskHandler {
    static final int CODE_NOT_LOGGED_IN = 100001;
    static final int CODE_CLAIMED = 400001;
    static final int CODE_NO_FLOWER = 400002;
    static final int CODE_NOT_NOW = 400003;
    static final int WATERERS_PER_DAY = 3;
    static final int WATERINGS_PER_LEVEL = 3;
    static final int MOST_PACKET_CENTS = 888;
    /** The key in State.User.extra of an account the app's sign-up made (a new number's code login, a new WeChat or QQ login). */
    static final String SIGNED_UP = "signedUp";

    private final State state;
    /** The users who claimed the new-user gift. */
    public final Set<Long> giftClaimed = new LinkedHashSet<>();
    /** The login promotion runs: the login page's red packet shows to every device. */
    public boolean loginPromotion = true;
    /** Per device that claimed the login page's red packet: its amount (yuan) and when (Unix seconds). */
    public final Map<String, String> packetAmount = new LinkedHashMap<>();
    final Map<String, Long> packetClaimedAt = new LinkedHashMap<>();
    /** Per flower (its owner's id): who watered it how often in all. */
    final Map<Long, Map<Long, Integer>> waterings = new LinkedHashMap<>();
    /** Per flower: the day and who watered it that day, in order. */
    final Map<Long, LocalDate> wateredOn = new LinkedHashMap<>();
    final Map<Long, List<Long>> wateredBy = new LinkedHashMap<>();

    TaskHandler(StubServer server) {
        this.state = server.state;
        server.on("/cupid/promotion/task/user/enter", this::newUserEnter);
        server.on("/cupid/promotion/greet/receiveCashAfterLogin", this::claimNewUserGift);
        server.on("/cupid/promotion/greet/loginPageShow", this::loginPackageShow);
        server.on("/cupid/promotion/greet/receiveCashBeforeLogin", this::claimLoginPackage);
        server.on("/cupid/usertask/watering/enable", this::wateringInfo);
        server.on("/cupid/usertask/watering", this::watering);
    }

    private static Object notLoggedIn() {
        return Json.fail(CODE_NOT_LOGGED_IN, "请先登录");
    }

    /** NewUserEntity: display 1 to an account the app's sign-up made while it has not claimed the gift. */
    private Object newUserEnter(Req req) {
        State.User u = state.userOf(req);
        if (u == null) {
            return notLoggedIn();
        }
        return Json.ok(Json.map("display", u.extra.containsKey(SIGNED_UP) && !giftClaimed.contains(u.id) ? 1 : 0));
    }

    /** The claim of 去领取 (ReceiveCashAfterLoginEntity, no fields); once per user. */
    private Object claimNewUserGift(Req req) {
        State.User u = state.userOf(req);
        if (u == null) {
            return notLoggedIn();
        }
        if (!giftClaimed.add(u.id)) {
            return Json.fail(CODE_CLAIMED, "新手礼包已领取");
        }
        return Json.ok(Json.map());
    }

    /** The device a request comes from: std_dev, imei or device; "" when none. */
    private static String device(Req req) {
        return req.param("std_dev", req.param("imei", req.param("device", "")));
    }

    /** LoginPackageShowEntity: show 1 while the promotion runs, with the device's claimed amount and time. */
    private Object loginPackageShow(Req req) {
        String device = device(req);
        return Json.ok(Json.map("show", loginPromotion ? 1 : 0,
                "amount", packetAmount.getOrDefault(device, ""), "receiveTimestamp", packetClaimedAt.getOrDefault(device, 0L)));
    }

    /** The pendant's claim (PackageMoneyEntity): a random amount, once per device, while the promotion runs. */
    private Object claimLoginPackage(Req req) {
        String device = device(req);
        if (!loginPromotion) {
            return Json.fail(CODE_NOT_NOW, "活动已结束");
        }
        if (device.isEmpty()) {
            return Json.fail(CODE_NOT_NOW, "未知设备");
        }
        if (packetAmount.containsKey(device)) {
            return Json.fail(CODE_CLAIMED, "红包已领取");
        }
        int cents = 1 + ThreadLocalRandom.current().nextInt(MOST_PACKET_CENTS);
        packetAmount.put(device, String.format("%d.%02d", cents / 100, cents % 100));
        packetClaimedAt.put(device, System.currentTimeMillis() / 1000);
        return Json.ok(Json.map("amount", packetAmount.get(device), "receiveTimestamp", packetClaimedAt.get(device)));
    }

    /** Who watered the flower today (none on a new day). */
    private List<Long> today(long flower) {
        if (!LocalDate.now().equals(wateredOn.get(flower))) {
            wateredOn.put(flower, LocalDate.now());
            wateredBy.put(flower, new ArrayList<>());
        }
        return wateredBy.get(flower);
    }

    private int total(long flower) {
        int n = 0;
        for (int each : waterings.getOrDefault(flower, new LinkedHashMap<>()).values()) {
            n += each;
        }
        return n;
    }

    private int level(long flower) {
        return Math.min(5, 1 + total(flower) / WATERINGS_PER_LEVEL);
    }

    /** The reason the viewer may not water the flower now, or null when he may. */
    private String refusal(State.User viewer, State.User owner) {
        List<Long> today = today(owner.id);
        if (viewer.id == owner.id) {
            return "不能给自己浇花";
        }
        if (today.contains(viewer.id)) {
            return "今天已经给她浇过花了";
        }
        if (today.size() >= WATERERS_PER_DAY) {
            return "今天给她浇花人数已达" + WATERERS_PER_DAY + "人上限";
        }
        return null;
    }

    /** The flower's owner (toKugouId), a woman; null when there is none. */
    private State.User flower(Req req) {
        State.User owner = state.users.get(req.longParam("toKugouId", -1));
        return owner == null || owner.sex != 2 ? null : owner;
    }

    /** WateringInfoEntity of toKugouId's flower as the viewer sees it. */
    private Object wateringInfo(Req req) {
        State.User owner = flower(req);
        if (owner == null) {
            return Json.fail(CODE_NO_FLOWER, "她还没有花");
        }
        State.User viewer = state.userOf(req);
        boolean enable = viewer != null && refusal(viewer, owner) == null;
        return Json.ok(Json.map("enable", enable ? 1 : 0, "waterLevel", level(owner.id),
                "amountCount", total(owner.id), "waterCount", today(owner.id).size()));
    }

    /** The viewer waters toKugouId's flower: WateringEntity, isTop when he became its guardian by it. */
    private Object watering(Req req) {
        State.User viewer = state.userOf(req);
        if (viewer == null) {
            return notLoggedIn();
        }
        State.User owner = flower(req);
        if (owner == null) {
            return Json.fail(CODE_NO_FLOWER, "她还没有花");
        }
        String refused = refusal(viewer, owner);
        if (refused != null) {
            return Json.fail(CODE_NOT_NOW, refused);
        }
        Long guardianBefore = guardian(owner.id);
        today(owner.id).add(viewer.id);
        waterings.computeIfAbsent(owner.id, k -> new LinkedHashMap<>()).merge(viewer.id, 1, Integer::sum);
        Long me = viewer.id;
        boolean top = !me.equals(guardianBefore) && me.equals(guardian(owner.id));
        int count = today(owner.id).size();
        return Json.ok(Json.map("info", "浇花成功，今天有" + count + "人给" + owner.nickName + "浇花",
                "isTop", top ? 1 : 0, "waterCount", count, "thanks", owner.nickName + "：谢谢你给我浇花",
                "waterLevel", level(owner.id)));
    }

    /** The one who watered the flower most (the first of equals); null when nobody has. */
    private Long guardian(long flower) {
        Long best = null;
        int most = 0;
        for (Map.Entry<Long, Integer> e : waterings.getOrDefault(flower, new LinkedHashMap<>()).entrySet()) {
            if (e.getValue() > most) {
                most = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }
}
