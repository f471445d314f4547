package com.dorvatia.love.modul.splash;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvatia.love.common.utils.JsonUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.modul.liveroom.dateprocess.entity.TopicEntity;
import com.dorvatia.love.modul.liveroom.entity.BooleanHolder;
import com.dorvatia.love.modul.splash.entity.AppConfigEntity;
import com.dorvatia.love.modul.splash.util.AgreementHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.push.websocket.utils.CommonServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide holder for the server app config. The last fetched entity backs the getters below,
 * and most of its fields are also copied into ApiEndpoints statics.
 */
public class SplashConfig {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SplashConfig instance;

    private AppConfigEntity appConfig;

    /**
     * Minimum time the flag must stay set before clearing it triggers a config re-fetch: 5 * 60 *
     * 1000 = 300000 ms.
     */
    private long resumeTimeoutMs = 5 * 60 * 1000L;
    /**
     * elapsedRealtime when the flag was last set; 0 means no pending timestamp.
     */
    private long backgroundTimestamp;

    private SplashConfig() {
        // The singleton stays registered with EventBus for the process lifetime; onEventMainThread
        // depends on this registration.
        EventBus.getDefault().register(this);
    }

    public static SplashConfig getInstance() {
        if (instance == null) {
            synchronized (SplashConfig.class) {
                if (instance == null) {
                    instance = new SplashConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches app config from the server and applies all fields as runtime switches.
     */
    public void requestAppConfig() {
        // The response arrives asynchronously. Until then appConfig keeps its previous value (null
        // on first launch) and the getters return their defaults.
        LiveApiRequests.queryAppConfig(new SafeApiCallback<AppConfigEntity>() {
            @Override
            public void handleData(AppConfigEntity data) {
                appConfig = data;
                applyAppConfig(data);
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<AppConfigEntity>> response) {
            }
        });
        // Sent right after the config request is queued, without waiting for the config result.
        requestLiveTopic();
    }

    /**
     * Fetches the current live topic and caches it in SharedPrefs.
     */
    public void requestLiveTopic() {
        LiveApiRequests.queryBlindDateTopic(new SafeApiCallback<TopicEntity>() {
            @Override
            public void handleData(TopicEntity data) {
                // Each successful response overwrites the cached topic JSON.
                SharedPrefs.writeSharedDataDefault("liveroom_topic", JsonUtils.toJson(data));
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<TopicEntity>> response) {
            }
        });
    }

    /**
     * Applies all non-empty fields from the config entity as system-level overrides.
     *
     * @param config the data entity
     */
    private void applyAppConfig(AppConfigEntity config) {
        // A null entity leaves every override and cache untouched. Further down, the numeric and
        // flag fields are assigned unconditionally, so they always take whatever the entity holds.
        if (config == null) {
            return;
        }
        // URL and text fields are overwritten only when non-empty, so a missing value keeps the
        // previous or built-in one.
        if (!TextUtils.isEmpty(config.aboutH5Url)) {
            ApiEndpoints.ABOUT_URL = config.aboutH5Url;
        }
        if (!TextUtils.isEmpty(config.anchorProtocolH5Url)) {
            ApiEndpoints.ANCHOR_PROTOCOL_URL = config.anchorProtocolH5Url;
        }
        if (!TextUtils.isEmpty(config.faqH5Url)) {
            ApiEndpoints.FAQ_URL = config.faqH5Url;
        }
        if (!TextUtils.isEmpty(config.privacyPolicyH5Url)) {
            ApiEndpoints.PRIVACY_POLICY_URL = config.privacyPolicyH5Url;
        }
        if (!TextUtils.isEmpty(config.rechargeH5Url)) {
            ApiEndpoints.RECHARGE_URL = config.rechargeH5Url;
        }
        if (!TextUtils.isEmpty(config.recruitH5Url)) {
            ApiEndpoints.RECRUIT_URL = config.recruitH5Url;
        }
        if (!TextUtils.isEmpty(config.safetyAdviceH5Url)) {
            ApiEndpoints.SAFETY_ADVICE_URL = config.safetyAdviceH5Url;
        }
        if (!TextUtils.isEmpty(config.registAgreementH5Url)) {
            ApiEndpoints.REGIST_AGREEMENT_URL = config.registAgreementH5Url;
        }
        if (!TextUtils.isEmpty(config.thirdServiceH5Url)) {
            ApiEndpoints.THIRD_SERVICE_URL = config.thirdServiceH5Url;
        }
        if (!TextUtils.isEmpty(config.withdrawMoneyH5Url)) {
            ApiEndpoints.CASH_URL = config.withdrawMoneyH5Url;
        }
        if (!TextUtils.isEmpty(config.makerTask)) {
            ApiEndpoints.TASK_URL = config.makerTask;
        }
        if (!TextUtils.isEmpty(config.feedbackUrl)) {
            ApiEndpoints.FEEDBACK_URL = config.feedbackUrl;
        }
        if (!TextUtils.isEmpty(config.reportMatchMaker)) {
            ApiEndpoints.REPORT_MATCH_MAKER_URL = config.reportMatchMaker;
        }
        if (!TextUtils.isEmpty(config.reportUser)) {
            ApiEndpoints.REPORT_USER_URL = config.reportUser;
        }
        if (!TextUtils.isEmpty(config.regPackageUrl)) {
            ApiEndpoints.REG_PACKAGE_URL = config.regPackageUrl;
        }
        if (!TextUtils.isEmpty(config.inviteUserActivity)) {
            ApiEndpoints.INVITE_AWARD_ACTIVITY_URL = config.inviteUserActivity;
        }
        if (!TextUtils.isEmpty(config.user_task_male)) {
            ApiEndpoints.USER_TASK_MALE_URL = config.user_task_male;
        }
        if (!TextUtils.isEmpty(config.user_task_female)) {
            ApiEndpoints.USER_TASK_FEMALE_URL = config.user_task_female;
        }
        if (!TextUtils.isEmpty(config.mfWebsocketAckList)) {
            ApiEndpoints.SPARE_TEXT_C = config.mfWebsocketAckList;
        }
        if (!TextUtils.isEmpty(config.kgWebsocketAckList)) {
            ApiEndpoints.SPARE_TEXT_D = config.kgWebsocketAckList;
            // Must run after the assignment above, because the merge reads SPARE_TEXT_D.
            applyAckWebsocketAddress();
        }

        // 保存服务协议
        AgreementHelper.saveAgreement(config.agreementVersion, config.agreementContent);

        // 无网络提示是否开启
        ApiEndpoints.SETTING_A = config.isShowBadNetTips;

        // WebSocket 重连最大间隔
        ApiEndpoints.TIMEOUT_SECONDS = config.websocketReconnectMaxInterval;

        // 推流帧上报时间
        ApiEndpoints.RETRY_COUNT = config.reportPushFrameTime;

        // 是否开启新的登录方式
        ApiEndpoints.SETTING_B = config.useNewLoginEnable;

        // 是否开启连续发图 1开启 0关闭
        ApiEndpoints.SETTING_C = config.messageSendPicsOpen;

        // 快聊语
        if (!TextUtils.isEmpty(config.quickChatText)) {
            // Unlike the URL fields, an empty value clears the cache, so getQuickChatTexts then
            // returns null.
            SharedPrefs.writeSharedDataDefault("quick_chat_text", config.quickChatText);
        } else {
            // 清空数据
            SharedPrefs.writeSharedDataDefault("quick_chat_text", "");
        }

        // 一键登录 协议地址
        if (!TextUtils.isEmpty(config.cmpassportContractUrl)) {
            ApiEndpoints.CONTRACT_URL = config.cmpassportContractUrl;
        }

        // 活动入口 封面图地址
        if (!TextUtils.isEmpty(config.activity_cover_url)) {
            ApiEndpoints.SPARE_TEXT_A = config.activity_cover_url;
        }

        // 活动入口 H5地址
        if (!TextUtils.isEmpty(config.activity_h5_url)) {
            ApiEndpoints.SPARE_TEXT_B = config.activity_h5_url;
        }
    }

    /**
     * Moves the configured addresses (";"-separated) to the front of the ack list and keeps the
     * rest after them without duplicates. Example: current [x, y, z] with config "y;w" gives [y,
     * w, x, z].
     */
    private void applyAckWebsocketAddress() {
        if (!TextUtils.isEmpty(ApiEndpoints.SPARE_TEXT_D)) {
            try {
                List<String> ackList = CommonServiceUtil.getAckWSAddress();
                List<String> serverList = new ArrayList<>(Arrays.asList(ApiEndpoints.SPARE_TEXT_D.split(";")));
                // A null current list leaves the ack addresses unchanged.
                if (ackList != null && !serverList.isEmpty()) {
                    // Removing first makes an address that is already present move to the front
                    // instead of appearing twice.
                    ackList.removeAll(serverList);
                    ackList.addAll(0, serverList);
                    CommonServiceUtil.setAckWSAddress(ackList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records when the event flag is set and re-fetches config once it is cleared after the timeout.
     *
     * @param event the event payload
     */
    public void onEventMainThread(BooleanHolder event) {
        // Setting the flag records the time. Clearing it re-fetches only if more than
        // resumeTimeoutMs passed. Example: set at 1000000, cleared at 1400000 gives 400000 >
        // 300000, so config is re-fetched. elapsedRealtime is unaffected by wall-clock changes.
        if (event.enabled) {
            backgroundTimestamp = SystemClock.elapsedRealtime();
        } else {
            // A clear with no preceding set (timestamp 0) never re-fetches.
            if (backgroundTimestamp > 0
                    && SystemClock.elapsedRealtime() - backgroundTimestamp > resumeTimeoutMs) {
                requestAppConfig();
            }
            // Reset on every clear, so a second clear without a new set cannot trigger again.
            backgroundTimestamp = 0;
        }
    }

    /**
     * Checks whether message picture sending is enabled.
     *
     * @return true when the condition is satisfied
     */
    public boolean isMessageSendPicsOpen() {
        // Only 1 means on; any other value reads as off.
        return ApiEndpoints.SETTING_C == 1;
    }

    /**
     * Decides whether account login should be shown for the current version/channel.
     *
     * @return true when the condition is satisfied
     */
    public boolean isShowAccountLogin() {
        // Both the version list and the channel list must match. Each is either one value or
        // values joined by "-", compared after trimming. Example: "101-102" matches version code
        // 102. A null config, an empty list or any exception gives false.
        try {
            if (appConfig != null) {
                boolean isVersionAllowed = false;
                if (!TextUtils.isEmpty(appConfig.showAccountLoginVersions)) {
                    final String version = appConfig.showAccountLoginVersions.trim();
                    // Without "-", the whole trimmed string must equal the current value exactly.
                    if (version.contains("-")) {
                        final String[] versions = version.split("-");
                        if (versions != null) {
                            for (String ver : versions) {
                                if (!TextUtils.isEmpty(ver) && ver.trim().equals(String.valueOf(AppHelper.getVersionCode()))) {
                                    isVersionAllowed = true;
                                    break;
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(version) && version.equals(String.valueOf(AppHelper.getVersionCode()))) {
                        isVersionAllowed = true;
                    }
                }

                boolean isChannelAllowed = false;
                if (!TextUtils.isEmpty(appConfig.showAccountLoginChannels)) {
                    final String channel = appConfig.showAccountLoginChannels.trim();
                    if (channel.contains("-")) {
                        final String[] channelIds = channel.split("-");
                        if (channelIds != null) {
                            for (String channelId : channelIds) {
                                if (!TextUtils.isEmpty(channelId) && channelId.trim().equals(String.valueOf(AppHelper.getChannelId()))) {
                                    isChannelAllowed = true;
                                    break;
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(channel) && channel.equals(String.valueOf(AppHelper.getChannelId()))) {
                        isChannelAllowed = true;
                    }
                }

                return isVersionAllowed && isChannelAllowed;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Checks whether the matchmaker task entry should be shown for the current switch config.
     *
     * @return true when the condition is satisfied
     */
    public boolean isMatchmakerTaskEnterEnabled() {
        // Each switch is on only when it is exactly 1; before the first fetch (null config) every
        // entry is off.
        return appConfig != null && appConfig.matchmaker_task_enter_switch == 1;
    }

    /**
     * Checks whether the user task entry should be shown for the current switch config.
     *
     * @return true when the condition is satisfied
     */
    public boolean isUserTaskEnabled() {
        return appConfig != null && appConfig.user_task_enable == 1;
    }

    /**
     * Checks whether the matchmaker report entry should be shown for the current switch config.
     *
     * @return true when the condition is satisfied
     */
    public boolean isReportMatchMakerEnabled() {
        return appConfig != null && appConfig.reportMatchMaker_enter_switch == 1;
    }

    /**
     * Checks whether the user report entry should be shown for the current switch config.
     *
     * @return true when the condition is satisfied
     */
    public boolean isReportUserEnabled() {
        return appConfig != null && appConfig.reportUser_enter_switch == 1;
    }

    /**
     * Returns the quick chat texts from the config or the cached value, or null if there are none.
     */
    public ArrayList<String> getQuickChatTexts() {
        // Prefers the freshly fetched text. Otherwise it falls back to the value cached by
        // applyAppConfig.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.quickChatText)) {
            return splitQuickChatText(appConfig.quickChatText);
        }

        String quickCache = (String) SharedPrefs.getSharedData("quick_chat_text", null);
        if (!TextUtils.isEmpty(quickCache)) {
            return splitQuickChatText(quickCache);
        }

        return null;
    }

    /**
     * Splits on "|", keeping first-seen order and dropping duplicates: "a|b|a" gives [a, b]. Inner
     * empty parts stay ("a||b" gives [a, "", b]), and trailing ones are dropped by split. text
     * must be non-null.
     */
    public ArrayList<String> splitQuickChatText(String text) {
        ArrayList<String> texts = new ArrayList<>();
        if (text.contains("|")) {
            // "|" is a regex alternation, so it must be escaped; unescaped, it would split between
            // every character.
            String[] strs = text.split("\\|");
            for (String str : strs) {
                if (!texts.contains(str)) {
                    texts.add(str);
                }
            }
        } else {
            texts.add(text);
        }

        return texts;
    }

    /**
     * Checks whether the activity entry is switched on.
     *
     * @return true when the condition is satisfied
     */
    public boolean isActivityShow() {
        // Only the exact, case-sensitive value "on" enables the entry.
        return appConfig != null && !TextUtils.isEmpty(appConfig.activity_show) && appConfig.activity_show.equals("on");
    }

    /**
     * Returns the activity button content.
     *
     * @return resolved text, or an empty string
     */
    public String getActivityBtnContent() {
        // These getters return "" rather than null, so callers need no null check.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.activity_btn_content)) {
            return appConfig.activity_btn_content;
        }
        return "";
    }

    /**
     * Returns the activity show event name.
     *
     * @return resolved text, or an empty string
     */
    public String getActivityShowEvent() {
        if (appConfig != null && !TextUtils.isEmpty(appConfig.activity_show_evt)) {
            return appConfig.activity_show_evt;
        }
        return "";
    }

    /**
     * Returns the activity close event name.
     *
     * @return resolved text, or an empty string
     */
    public String getActivityCloseEvent() {
        if (appConfig != null && !TextUtils.isEmpty(appConfig.activity_close_evt)) {
            return appConfig.activity_close_evt;
        }
        return "";
    }

    /**
     * Returns the activity click event name.
     *
     * @return resolved text, or an empty string
     */
    public String getActivityClickEvent() {
        if (appConfig != null && !TextUtils.isEmpty(appConfig.activity_click_evt)) {
            return appConfig.activity_click_evt;
        }
        return "";
    }

    /**
     * Returns the activity cover width in pixels.
     *
     * @return the resolved value
     */
    public int getActivityCoverWidth() {
        // Zero, negative or missing sizes all come back as 0, so 0 means "not configured".
        if (appConfig != null && appConfig.activity_cover_width > 0) {
            return appConfig.activity_cover_width;
        }
        return 0;
    }

    /**
     * Returns the activity cover height in pixels.
     *
     * @return the resolved value
     */
    public int getActivityCoverHeight() {
        if (appConfig != null && appConfig.activity_cover_height > 0) {
            return appConfig.activity_cover_height;
        }
        return 0;
    }

    /** Reporting a matchmaker (with a screenshot of the room) is switched on in the config. */
    public boolean isScreenCaptureEnabled() {
        return isReportMatchMakerEnabled();
    }
}
