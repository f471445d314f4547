/*
 * Plain holder for app-wide configuration values, with public fields and no behaviour, so other
 * code reads and writes the fields directly. Most fields have no initialiser and start as null or
 * 0; only the ones listed below start with explicit values.
 */
package com.dorvatia.love.modul.splash.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class AppConfigEntity implements Entity {

    public String registAgreementH5Url;
    public String regPackageUrl;
    public String privacyPolicyH5Url;
    public int isShowBadNetTips;

    /**
     * Starts at 1, as useNewLoginEnable does, while user_task_enable and messageSendPicsOpen start
     * at 0.
     */
    public int mobileQuickLogin = 1;
    public String cmpassportContractUrl = "";

    public String rechargeH5Url;
    public String withdrawMoneyH5Url;
    public String aboutH5Url;
    public String thirdServiceH5Url;
    public String faqH5Url;
    public String safetyAdviceH5Url;

    public int useNewLoginEnable = 1;
    public String showAccountLoginVersions;
    public String showAccountLoginChannels;

    public String recruitH5Url;
    /**
     * These activity strings, like cmpassportContractUrl and quickChatText, start as empty strings
     * rather than null; the two cover dimensions start at 0.
     */
    public String activity_show="";
    public int activity_cover_width;
    public int activity_cover_height;
    public String activity_cover_url="";
    public String activity_h5_url="";
    public String activity_btn_content="";
    public String activity_show_evt="";
    public String activity_close_evt="";
    public String activity_click_evt="";

    public int matchmaker_task_enter_switch;

    public String makerTask;

    public String anchorProtocolH5Url;

    public int reportMatchMaker_enter_switch;

    public String reportMatchMaker;

    public String reportUser;

    public int reportUser_enter_switch;

    public String mfWebsocketAckList;

    public String kgWebsocketAckList;

    public String inviteUserActivity;


    public int reportPushFrameTime;

    public String quickChatText = "";


    public String user_task_male;
    public String user_task_female;
    public int user_task_enable=0;

    public int agreementVersion;
    public String agreementContent;

    public int websocketReconnectMaxInterval;

    public String feedbackUrl;

    public int messageSendPicsOpen=0;

}
