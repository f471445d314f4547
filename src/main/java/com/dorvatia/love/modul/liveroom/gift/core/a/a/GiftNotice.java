/*
 * Holds one floating gift notice built from a GiftDO, copying its animation id, combo count, combo
 * id and count. It folds later sends of the same gift in through mergeFrom. Request numbers from
 * every send are collected, and a separate accumulated counter is read and reset by
 * takeAccumulated.
 */
package com.dorvatia.love.modul.liveroom.gift.core.a.a;

import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 礼物飘屏
 */
public class GiftNotice {

    private GiftDO gift;
    private int animationId;
    private int combo;
    private String comboId;
    private CopyOnWriteArrayList<String> reqNos;
    private int num;
    private int ranking;
    private int accumulated;

    public GiftNotice(GiftDO giftDO) {
        // update reads giftDO's fields directly, so the GiftDO passed here must not be null.
        update(giftDO);
    }

    public void update(GiftDO giftDO) {
        gift = giftDO;
        animationId = giftDO.animationId;
        combo = giftDO.combo;
        comboId = giftDO.comboId;
        num = giftDO.num;
        addReqNo(giftDO.fxReqNo);
    }

    private void addReqNo(String reqNo) {
        // Null or empty request numbers are skipped; duplicates are kept.
        if (TextUtils.isEmpty(reqNo)) {
            return;
        }
        if (reqNos == null) {
            reqNos = new CopyOnWriteArrayList<>();
        }
        reqNos.add(reqNo);
    }

    public GiftDO getGift() {
        return gift;
    }

    public int getCombo() {
        return combo;
    }

    public int getNum() {
        return num;
    }

    public void addNum(int num) {
        this.num += num;
    }

    public String getComboId() {
        return comboId;
    }

    public void mergeFrom(GiftNotice giftNotice) {
        GiftDO gift = giftNotice.getGift();
        if (gift == null) {
            return;
        }
        // The request number is recorded before the combo check, so a rejected merge still keeps
        // it.
        addReqNo(gift.fxReqNo);

        //如果是连击礼物，并且后者combo必须大于现有combo
        if (gift.isComboGift() && giftNotice.getCombo() <= this.combo) {
            return;
        }
        this.combo = giftNotice.getCombo();
        this.addNum(giftNotice.getNum());

        this.gift = gift;
    }

    public boolean isSameGift(GiftNotice notice) {
        return gift.isSameGift(notice.getGift());
    }

    public boolean isComboGift() {
        return gift.isComboGift();
    }

    public void addAccumulated(int count) {
        this.accumulated += count;
    }

    public int takeAccumulated() {
        // Read-and-reset: after addAccumulated(3) twice this returns 6, then 0.
        int result = accumulated;
        accumulated = 0;
        return result;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public String toString() {
        return "NoticeItem{" +
                "giftDO=" + gift.sendername +
                ", id=" + animationId +
                '}';
    }
}
