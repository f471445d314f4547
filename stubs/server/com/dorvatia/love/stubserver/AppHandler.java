package com.dorvatia.love.stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server endpoints of the app's start: the app config that the splash reads
 * (SplashConfig, AppConfigEntity), the version check (UpdateDelegate, VersionEntity), the
 * published release's package archive that it announces, and the ad-channel report of
 * MainFrameActivity.
 */
public final class AppHandler {
    /** The app id the app sends with its config and version requests. */
    static final String APP_ID = "3130";
    private static final String H5 = "https://m.example/cterm/cupid/m/views/";

    private final State state;
    /** The newest release's version code; 0 while none is published (the app is then current). */
    public int latestVersion;
    /**
     * The published release's package archive (the build's own resources.ap_), served signed with
     * the release key (stubs/server/release.p12); a release without one is refused (404).
     */
    public java.io.File releaseArchive = new java.io.File("target/resources.ap_");
    /** The release key's keystore: alias "release", made once with the JDK's keytool. */
    static final java.io.File RELEASE_KEY = new java.io.File("stubs/server/release.p12");
    private byte[] signedRelease;
    /** Releases below this version code must update. */
    public int minVersion;
    public int agreementVersion = 1;
    /** The channels and version codes that show account (password) login; empty: none. */
    public final Set<String> accountLoginChannels = new LinkedHashSet<>();
    public final Set<String> accountLoginVersions = new LinkedHashSet<>();
    /** The ad-channel reports of the start (MainFrameActivity): device id to times reported. */
    public final Map<String, Integer> adReports = new LinkedHashMap<>();

    AppHandler(StubServer server) {
        this.state = server.state;
        server.on("/cupid/operation/getAppConfig", this::appConfig);
        server.on("/cupid/operation/checkVersion", this::checkVersion);
        server.on("/mobile/logic/mfx/ad/android/add", this::adReport);
        server.on("/mfx/ad/android/add", this::adReport);
        server.on("/api/labs/gateway/patch/version/upgrade", this::patchInfo);
        server.on("update.example/hotfix/publish", this::publishPatch);
        server.on("update.example/hotfix/*", this::patchFile);
        server.on("update.example/download/*", this::release);
    }

    /** The published release that checkVersion announces, signed with the release key; any other: none. */
    private Object release(Req req) throws Exception {
        if (latestVersion <= 0 || releaseArchive == null || !releaseArchive.isFile()
                || !req.path.equals("/download/app-" + latestVersion + ".apk")) {
            return null;
        }
        if (signedRelease == null) {
            java.security.KeyStore keys = releaseKeys();
            java.security.cert.CertPath chain = java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertPath(java.util.Arrays.asList(keys.getCertificateChain("release")));
            jdk.security.jarsigner.JarSigner signer = new jdk.security.jarsigner.JarSigner.Builder(
                    (java.security.PrivateKey) keys.getKey("release", StubServer.PASSWORD.toCharArray()), chain)
                    .signerName("RELEASE").build();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(releaseArchive)) {
                signer.sign(zip, out);
            }
            signedRelease = out.toByteArray();
        }
        return new Res(200, "application/vnd.android.package-archive", signedRelease);
    }

    /** The release key's certificate (DER): the signer of the released app. */
    public byte[] releaseSigner() throws Exception {
        return releaseKeys().getCertificate("release").getEncoded();
    }

    private static java.security.KeyStore releaseKeys() throws Exception {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(RELEASE_KEY)) {
            keys.load(in, StubServer.PASSWORD.toCharArray());
        }
        return keys;
    }

    /** The hot-fix patch published for one app version: id, level and its zip (holding patch.apk). */
    int patchId;
    int patchLevel;
    int patchAppVersion;
    byte[] patchZip;

    /**
     * The release side (not called by the app): publishes a patch (params id, level, appVersion;
     * the body is the patch) as a zip holding patch.apk.
     */
    private Object publishPatch(Req req) throws java.io.IOException {
        int id = req.intParam("id", 0);
        int level = req.intParam("level", 0);
        int appVersion = req.intParam("appVersion", -1);
        byte[] patchApk = req.body;
        if (id <= 0 || patchApk == null || patchApk.length == 0) {
            return Json.fail(100001, "a patch needs an id and a body");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("patch.apk"));
            zip.write(patchApk);
            zip.closeEntry();
        }
        patchId = id;
        patchLevel = level;
        patchAppVersion = appVersion;
        patchZip = out.toByteArray();
        return Json.ok(Json.map("patchId", id));
    }

    /** HotFixInfo: the published patch when it is newer than the app's and made for its version; else no patch. */
    private Object patchInfo(Req req) {
        int have = req.intParam("PatchId", 0);
        int version = req.intParam("appVersion", -1);
        if (patchZip == null || patchId <= have || version != patchAppVersion) {
            return Json.ok(Json.map());
        }
        return Json.ok(Json.map(
                "patchId", String.valueOf(patchId),
                "patchLevel", String.valueOf(patchLevel),
                "appversion", String.valueOf(patchAppVersion),
                "fileHash", "",
                "downloadUrl", "http://update.example/hotfix/" + patchId + ".zip"));
    }

    private Object patchFile(Req req) {
        if (patchZip == null || !req.path.equals("/hotfix/" + patchId + ".zip")) {
            return null;
        }
        return new Res(200, "application/zip", patchZip);
    }

    /** AppConfigEntity: the H5 pages of the stand-in, the agreement, the sockets, the switches. */
    private Object appConfig(Req req) {
        if (!APP_ID.equals(req.param("appid"))) {
            return Json.fail(100002, "unknown appid " + req.param("appid"));
        }
        Map<String, Object> c = Json.map(
                "registAgreementH5Url", H5 + "regist_agreement.html",
                "privacyPolicyH5Url", H5 + "privacy_policy.html",
                "regPackageUrl", H5 + "reg_package.html",
                "rechargeH5Url", H5 + "recharge.html",
                "withdrawMoneyH5Url", H5 + "cash.html",
                "aboutH5Url", H5 + "about.html",
                "thirdServiceH5Url", H5 + "third_service.html",
                "faqH5Url", H5 + "faq.html",
                "safetyAdviceH5Url", H5 + "safety_advice.html",
                "recruitH5Url", H5 + "recruit.html",
                "anchorProtocolH5Url", H5 + "anchor_protocol.html",
                "makerTask", H5 + "task.html",
                "reportMatchMaker", H5 + "report_match_maker.html",
                "reportUser", H5 + "report_user.html",
                "inviteUserActivity", H5 + "invite_award_activity.html",
                "user_task_male", H5 + "user_task_male.html",
                "user_task_female", H5 + "user_task_female.html",
                "feedbackUrl", H5 + "feedback.html",
                "isShowBadNetTips", 1,
                "mobileQuickLogin", 1,
                // 0: the classic login service (LoginApi); the new one (NewLoginApi) signs its
                // requests with the player's native library, which this host does not have.
                "useNewLoginEnable", 0,
                "showAccountLoginVersions", String.join("-", accountLoginVersions),
                "showAccountLoginChannels", String.join("-", accountLoginChannels),
                "kgWebsocketAckList", "online.example:" + StubServer.SOCKET_PORT,
                "mfWebsocketAckList", "online.example:" + StubServer.SOCKET_PORT,
                "websocketReconnectMaxInterval", 30,
                "reportPushFrameTime", 60,
                "messageSendPicsOpen", 1,
                "matchmaker_task_enter_switch", 1,
                "user_task_enable", 1,
                "reportMatchMaker_enter_switch", 1,
                "reportUser_enter_switch", 1,
                "agreementVersion", agreementVersion,
                "agreementContent", "请阅读<a href=\"" + H5 + "regist_agreement.html\">《用户协议》</a>和<a href=\""
                        + H5 + "privacy_policy.html\">《隐私政策》</a>（第" + agreementVersion + "版）。",
                "quickChatText", "你好|很高兴认识你|可以交个朋友吗");
        return Json.ok(c);
    }

    /** VersionEntity: is the version the app runs the newest, and must it update. */
    private Object checkVersion(Req req) {
        if (!APP_ID.equals(req.param("appid"))) {
            return Json.fail(100002, "unknown appid " + req.param("appid"));
        }
        int current = req.intParam("curVersion", 0);
        int newest = Math.max(latestVersion, current);
        return Json.ok(Json.map(
                "androidUrl", "https://update.example/download/app-" + newest + ".apk",
                "iosUrl", "",
                "isNeedUpdate", current < minVersion ? 1 : 0,
                "newVersion", newest,
                "desc", current < newest ? "版本 " + newest + " 可以更新" : "已是最新版本",
                "isNew", current >= newest ? 1 : 0));
    }

    /** Records the start's ad-channel report of a device; answers how often it was reported. */
    private Object adReport(Req req) {
        String device = req.param("imei", "");
        if (device.isEmpty()) {
            return Json.fail(100003, "imei missing");
        }
        adReports.merge(device, 1, Integer::sum);
        return Json.ok(Json.map("adAppId", req.intParam("adAppId", 0), "count", adReports.get(device)));
    }
}
