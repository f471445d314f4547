/*
 * Display data for the hand-holding success style: both guests' ids, names and logos plus a tip
 * text. It is filled either field by field through setters or in one step from a DatePhaseEntity,
 * and unset fields keep default names, empty logos and zero ids.
 */
package com.dorvatia.love.modul.liveroom.dateprocess.entity;

import com.dorvatia.love.modul.liveroom.entity.Entity;

/**
 * <p/>
 * 约会成功样式的实体类
 */
public class HandSuccEntity implements Entity {

    private long maleKugouId;

    private long femaleKugouId;

    private String maleName = "男嘉宾";

    private String femaleName = "女嘉宾";

    private String maleLogo = "";

    private String femaleLogo = "";

    /**
     * Default tip used only by the no-argument constructor; the other two constructors always
     * overwrite it.
     */
    private String tips = "牵手成功";

    public HandSuccEntity() {
    }

    /**
     * The tip is set even when entity is null; then ids stay 0 and names and logos keep their
     * defaults. With a non-null entity, all six guest fields are copied, so a null name in the
     * source replaces the default name here.
     */
    public HandSuccEntity(DatePhaseEntity entity, String tips) {
        this.tips = tips;
        if (entity != null) {
            this.femaleKugouId = entity.getFemaleKugouId();
            this.femaleLogo = entity.getFemaleLogo();
            this.femaleName = entity.getFemaleName();
            this.maleKugouId = entity.getMaleKugouId();
            this.maleLogo = entity.getMaleLogo();
            this.maleName = entity.getMaleName();
        }
    }

    /**
     * Sets only the tip text; guest fields keep their defaults.
     */
    public HandSuccEntity(String tips) {
        this.tips = tips;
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

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
