/*
 * Data model for one date push: the room, both guests' ids, names and logos, the current phase
 * code, the phase length and countdown in seconds, a value string and a list of tips. Every field
 * has a default, so a partly filled push still gives names, empty logos and an empty tip list;
 * HandSuccEntity copies the guest fields from it.
 */
package com.dorvatia.love.modul.liveroom.dateprocess.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 约会推送的数据模型
 */
public class DatePhaseEntity implements Entity {

    /**
     * Matches the int default of phase, so a new instance reads as NO_DATE until setPhase is
     * called.
     */
    public static final int NO_DATE = 0;

    public static final int DATE_EXCHANGE = 1;

    /**
     * 男嘉宾喜欢女嘉宾
     */
    public static final int DATE_BOY_LOVE_GIRL = 2;

    /**
     * 女嘉宾喜欢男嘉宾
     */
    public static final int DATE_GIRL_LOVE_BOY = 3;

    /**
     * 互相喜欢
     */
    public static final int DATE_LOVE_EACH = 4;

    /**
     * 牵手成功
     */
    public static final int DATE_HAND_SUCC = 5;

    /**
     * 约爱成功
     */
    public static final int DATE_LOVE_REACH = 6;

    private long roomId;

    private long maleKugouId;

    private long femaleKugouId;

    private String maleName = "男嘉宾";

    private String femaleName = "女嘉宾";

    /**
     * Meant to hold one of the constants 0 to 6 above; setPhase stores any int without checking
     * its range.
     */
    private int phase;

    /**
     * 本次相亲阶段时长(秒)
     */
    private int phaseTime;

    /**
     * 倒计时时长
     */
    private int countdownTime;

    /**
     * Placeholder value kept until setValue replaces it.
     */
    private String value = "值";

    /**
     * Starts as an empty list, but setTips stores whatever it is given, null included. TipEntity
     * is a non-static inner class, so creating one with new needs an enclosing DatePhaseEntity
     * instance.
     */
    private List<TipEntity> tips = new ArrayList<>();

    /**
     * String keys declared here; nothing in this class reads them.
     */
    public static final String MM_HELPER = "mmHelper";
    public static final String CHAT = "chat";
    public static final String TIPS = "tips";
    public static final String NOTIFY = "notify";

    /**
     * Logos default to empty rather than null, so callers that read them get a non-null string
     * unless a setter stored null.
     */
    private String maleLogo = "";

    private String femaleLogo = "";

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getMaleKugouId() {
        return maleKugouId;
    }

    public void setMaleKugouId(long maleKugouId) {
        this.maleKugouId = maleKugouId;
    }

    public long getFemaleKugouId() {
        return femaleKugouId;
    }

    public void setFemaleKugouId(long femaleKugouId) {
        this.femaleKugouId = femaleKugouId;
    }

    public String getMaleName() {
        return maleName;
    }

    public void setMaleName(String maleName) {
        this.maleName = maleName;
    }

    public String getFemaleName() {
        return femaleName;
    }

    public void setFemaleName(String femaleName) {
        this.femaleName = femaleName;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getPhaseTime() {
        return phaseTime;
    }

    public void setPhaseTime(int phaseTime) {
        this.phaseTime = phaseTime;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<TipEntity> getTips() {
        return tips;
    }

    public void setTips(List<TipEntity> tips) {
        this.tips = tips;
    }

    public String getMaleLogo() {
        return maleLogo;
    }

    public void setMaleLogo(String maleLogo) {
        this.maleLogo = maleLogo;
    }

    public String getFemaleLogo() {
        return femaleLogo;
    }

    public void setFemaleLogo(String femaleLogo) {
        this.femaleLogo = femaleLogo;
    }

    /**
     * <p/>
     * 弹幕的实体类
     */
    public class TipEntity implements Entity {

        /**
         * Public and unchecked; the codes it may hold are not defined in this class.
         */
        public int role;

        /**
         * 展示对象
         */
        public String showObj = "";

        /**
         * 提示内容
         */
        public String content = "";
    }
}
