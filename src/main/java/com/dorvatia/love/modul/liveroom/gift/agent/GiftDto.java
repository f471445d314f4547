/*
 * Holds one gift-send request, built only through the nested Builder because the constructor is
 * private. GiftAgent reads gift, number and target to check and send the gift, and convertToGiftDo
 * copies a subset of the fields into a GiftDO for the playback queue.
 */
package com.dorvatia.love.modul.liveroom.gift.agent;

import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;

/**
 * 对送礼操作的封装
 */
public class GiftDto implements Entity {
    public boolean isSendToViewer;
    public boolean isSendToGuest;
    public boolean isSendToPkOthers;
    //是否需要通知
    public boolean needNotice;
    public String[] args;
    //PK阶段
    public String pkStage;
    /**
     * sendGift rejects a request whose gift is null; its price feeds the balance check.
     */
    public GiftListInfo.GiftList gift;
    public GiftTarget target;
    public boolean needDegradation;

    /**
     * Multiplied by gift.price for the balance check; a Builder made with only a gift id leaves it
     * at 0.
     */
    public int number;
    public long roomId;
    public int giftid;
    public long fromId;
    public long toId;
    public String extJsonData;
    public int unionId;
    public long starUserId;
    public int page;
    public boolean isFromFastGift;
    //是否是选中数量
    public boolean isCustomNumSelected;
    //是否是连击
    public boolean isFromContinuousGift;
    public int[] customPoint;
    public String senderUserLogo;
    public String receiverUserLogo;
    public boolean allinSelected;
    public String senderName;
    public String receiverName;
    public int showInNewVer;
    public boolean isFromHeadline;
    /**
     * 0 unless set through the Builder.
     */
    public int sendernameMaxWidth = 0;
    /**
     * -1 by default; no Builder setter changes it.
     */
    public int competitorRoomId = -1;
    public String giftDisplayInformation;
    public int giftCombo;
    public boolean isArtPk;
    public boolean isSongGift;

    private GiftDto() {

    }

    /**
     * Reads only the argument, not this instance. It copies ids, count, names, logos, args,
     * display text and showInNewVer. needNotice and needDegradation always end up false, and
     * roomId and gift are not copied.
     */
    public GiftDO convertToGiftDo(GiftDto giftDto) {
        GiftDO giftDO = new GiftDO();
        giftDO.needNotice = !giftDto.needNotice;
        giftDO.giftid = giftDto.giftid;
        giftDO.num = giftDto.number;
        giftDO.fromId = giftDto.fromId;
        giftDO.senderUserLogo = giftDto.senderUserLogo;
        giftDO.args = giftDto.args;
        giftDO.toId = giftDto.toId;
        giftDO.receiverUserLogo = giftDto.receiverUserLogo;
        giftDO.giftDisplayInformation = giftDto.giftDisplayInformation;
        giftDO.needNotice = false;
        giftDO.needDegradation = false;
        giftDO.sendername = giftDto.senderName;
        giftDO.receivername = giftDto.receiverName;
        giftDO.showInNewVer = giftDto.showInNewVer;
        giftDO.sendernameMaxWidth = giftDto.sendernameMaxWidth;
        return giftDO;
    }

    /**
     * Prints only the identifying fields, not names, logos or flags.
     */
    @Override public String toString() {
        return "GiftDto{" +
                "gift=" + gift +
                ", target=" + target +
                ", number=" + number +
                ", roomId=" + roomId +
                ", giftid=" + giftid +
                ", fromId=" + fromId +
                ", toId=" + toId +
                '}';
    }

    /**
     * Each Builder owns one GiftDto instance. build returns that same instance every time, so a
     * setter called after build changes the object already handed out.
     */
    public static class Builder {

        private GiftDto dto = new GiftDto();

        public Builder(int giftid) {
            this.dto.giftid = giftid;
        }

        /**
         * Sets the count up front; setNumber can still change it later.
         */
        public Builder(int giftid, int number) {
            this.dto.giftid = giftid;
            this.dto.number = number;
        }

        public Builder setGift(GiftListInfo.GiftList gift) {
            this.dto.gift = gift;
            return this;
        }

        public Builder setTarget(GiftTarget target) {
            this.dto.target = target;
            return this;
        }

        public Builder setNumber(int number) {
            this.dto.number = number;
            return this;
        }

        public Builder setNeedNotice(boolean needNotice) {
            this.dto.needNotice = needNotice;
            return this;
        }

        public Builder setNeedDegradation(boolean needDegradation) {
            this.dto.needDegradation = needDegradation;
            return this;
        }

        //赠送方图像完整url
        public Builder setSenderUserLogo(String senderUserLogo) {
            this.dto.senderUserLogo = senderUserLogo;
            return this;
        }

        //接收方图像完整url
        public Builder setReceiverUserLogo(String receiverUserLogo) {
            this.dto.receiverUserLogo = receiverUserLogo;
            return this;
        }

        public Builder setSenderName(String senderName) {
            this.dto.senderName = senderName;
            return this;
        }

        public Builder setSendernameMaxWidth(int sendernameMaxWidth) {
            this.dto.sendernameMaxWidth = sendernameMaxWidth;
            return this;
        }

        public Builder setReceiverName(String receiverName) {
            this.dto.receiverName = receiverName;
            return this;
        }

        /**
         * No validation happens here; gift and target may still be null, and sendGift checks for
         * them.
         */
        public GiftDto build() {
            return this.dto;
        }

    }
}
