/*
 * Carries one gift send event as a bag of mostly public fields, filled in one of two ways.
 * parseGiftMsgToGiftDO builds a new instance from a received IM gift message. fillGiftDo
 * overwrites an existing instance for a gift the local user sends, using a catalogue entry, the
 * current session and the chosen target. The predicates then read those fields: isSameGift matches
 * sends, and isComboGift and isRollGift classify them. Most string fields default to empty, so an
 * instance that was never filled gives false from isSongGift.
 */
package com.dorvatia.love.modul.liveroom.gift.entity;

import android.text.TextUtils;

import com.dorvatia.love.common.socket.entity.GiftSendMsg;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.modul.liveroom.entity.Entity;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftDto;
import com.dorvatia.love.modul.user.UserSession;

/**
 * Description:礼物传输实体
 */
public class GiftDO implements Entity
{

    /**
     * 礼物发送类型 0 - 普通送礼 1 - 包裹送礼
     */
    public int giftSendType;

    /**
     * 礼物类型 0 -  普通礼物 1-有效期礼物
     */
    public int giftType;

    /**
     * 礼物动画类型
     */
    public int giftAnimationType;

    /**
     * 动画ID
     */
    public int animationId;

    public String animationPlanKey;

    /**
     * 送礼人ID
     */
    public long fromId;

    /**
     * 收礼人ID
     */
    public long toId;

    /**
     * 礼物个数
     */
    public int num;

    /**
     * 连击效果：有值表示连击礼物
     */
    public String comboId;

    /**
     * 连击效果连击数
     */
    public int combo;

    public int comboLevel;

    public int uniqueMode = 0;

    /**
     * 直播间ID
     */
    public long roomId;

    /**
     * 礼物价格
     */
    public long price;

    /**
     * 礼物名称
     */
    public String giftname = "";

    /**
     * 礼物ID
     */
    public int giftid;

    /**
     * 发送者名字
     */
    public String sendername = "";

    public int sendernameMaxWidth = 0;

    /**
     * 指定接收者名字
     */
    public String receivername = "";

    /**
     * 接收者等级
     */
    public String receiverrichlevel = "";

    /**
     * 礼物图片路径
     */
    public String image = "";


    /**
     * 礼物通用图
     */
    public String mobileImage = "";

    public String senderUserLogo = "";

    public String userLogo = "";

    public int senderGender;

    public int senderrichlevel;

    public String receiverUserLogo = "";

    public int isStreamer;


    /**
     * 本地缓存对象,网络请求参数
     */
    public String userid = "";

    public String token = "";

    /**
     * 礼物分类ID
     */
    public int category;

    /**
     * 本地缓存对象,网络请求参数
     */
    public String gid = "";


    public String eventFrom = "";

    public String imageTrans = "";

    public String giftLogo = "";

    public int mysticStatus;

    public int starvipType;

    public int starvipLevel;

    /**
     * 是否通知到公屏
     */
    public boolean needNotice;

    /**
     * 对应fxBean 里的 rpt
     */
    public int rpt = 0;

    public boolean isSendToViewer;

    /**
     * 是否pk发给对方
     */
    public boolean isSendToPkOthers;

    public String[] args;

    public String fxReqNo;

    public boolean isOwnGift;


    public GiftListInfo.GiftList gift;

    public String queueId;

    public boolean allinSelected;

    public boolean needDegradation;

    public String extJsonData;

    public String giftDisplayInformation;
    public String shape;

    public int showInNewVer;

    public int unionId;


    public String getGid() {
        return gid;
    }

    public int getRpt() {
        return rpt;
    }


    public boolean isSongGift() {
        return eventFrom.equals("song");
    }

    public int getGiftType() {
        return giftType;
    }

    public boolean isOwnGift(){
        return isOwnGift;
    }


    public boolean isSameGift(GiftDO gdo){
        // Matches on gift id, sender and receiver only, so sending 1 and then 10 of gift 5 from A
        // to B counts as the same gift; gdo must be non-null.
        return this.giftid == gdo.giftid && this.fromId == gdo.fromId && this.toId == gdo.toId;
    }

    public boolean isComboGift(){
        // Needs both a non-empty comboId and a positive count: comboId "x" with combo 0 gives
        // false, as does combo 3 with an empty comboId.
        return !TextUtils.isEmpty(comboId) && combo > 0;
    }

    public int getUniqueMode() {
        return uniqueMode;
    }

    /**
     * 是否是单赠双加
     * 根据extJsonData 判断
     */
    public boolean isRollGift(){
        if(!TextUtils.isEmpty(extJsonData)){
            // A plain substring test, so roll appearing anywhere in extJsonData, as a key or
            // inside a value, makes this true; null or empty text gives false.
            return extJsonData.contains("roll");
        }
        return false;
    }


    /**
     * The caller supplies roomId and isOwnGift because neither comes from the message; fields not
     * copied keep their defaults.
     */
    public static GiftDO parseGiftMsgToGiftDO(long roomId, IMCommand<GiftSendMsg> imCommand, boolean isOwnGift){
        GiftDO gdo = new GiftDO();
        GiftSendMsg msg = imCommand.getContent();
        gdo.fromId = msg.senderkgid;
        gdo.toId = msg.receiverkgid;
        gdo.num = msg.num;
        gdo.roomId = roomId;
        gdo.price = msg.price;
        gdo.giftname = msg.giftname;
        gdo.sendername = msg.sendername;
        gdo.receivername = msg.receivername;
        gdo.giftid = msg.giftid;
        gdo.isStreamer = msg.type;
        gdo.image = msg.image;
        gdo.mobileImage = msg.mobileImage;
        // The message's single userLogo fills both senderUserLogo and userLogo.
        gdo.senderUserLogo = msg.userLogo;
        gdo.senderGender = msg.sex;
        gdo.userLogo = msg.userLogo;
        gdo.receiverUserLogo = msg.receiverUserLogo;

        gdo.fxReqNo = imCommand.getFxReqNo();
        gdo.gid = String.valueOf(imCommand.getGid());

        gdo.isOwnGift = isOwnGift;

        return gdo;
    }


    /**
     * Takes the sender from UserSession, the receiver from giftDto.target and the gift details
     * from the catalogue entry. If gdo, gift, giftDto or its target is null, it returns without
     * changing anything. Combo, animation and send-type fields are left as they were.
     */
    public static void fillGiftDo(GiftDO gdo, GiftListInfo.GiftList gift, GiftDto giftDto, long roomId) {
        if(gdo == null || gift == null || giftDto == null || giftDto.target == null) return;
        gdo.fromId = UserSession.getAccountId();
        gdo.toId = giftDto.target.getKugouId();
        gdo.giftid = gift.id;
        gdo.num = giftDto.number;
        gdo.roomId = roomId;
        gdo.token = "";
        // For example, isPile 0 and fly 0 make isAllowMix true, so isStreamer is 0; the default
        // fly of -1 makes it false, so isStreamer is 1.
        gdo.isStreamer = !gift.isAllowMix() ? 1 : 0;
        gdo.giftname = gift.name;
        // Without a current user, the account id becomes the name as text, e.g. 12345 gives
        // "12345".
        gdo.sendername = UserSession.getCurrentUser() == null ? (UserSession.getAccountId() + "") : UserSession.getCurrentUser().getNickName();
        gdo.receivername = giftDto.target.getUserName();

        // 接收者等级
        gdo.receiverrichlevel = "1";

        gdo.image = gift.image;
        gdo.imageTrans = gift.imageTrans;
        gdo.mobileImage = gift.mobileImage;
        gdo.price = gift.price;
        // Falls back to an empty string when there is no current user, matching the field default.
        gdo.userLogo = UserSession.getCurrentUser() != null ? UserSession.getCurrentUser().getUserLogo() : "";
        gdo.receiverUserLogo = giftDto.target.logoUrl;
        gdo.allinSelected = giftDto.allinSelected;
        gdo.gift = gift;
        gdo.unionId = giftDto.unionId;
        gdo.extJsonData = giftDto.extJsonData;

    }


    @Override
    public String toString() {
        return "GiftDO{" +
                "giftSendType=" + giftSendType +
                ", giftType=" + giftType +
                ", giftAnimationType=" + giftAnimationType +
                ", animationId=" + animationId +
                ", fromId=" + fromId +
                ", toId=" + toId +
                ", num=" + num +
                ", roomId=" + roomId +
                ", price=" + price +
                ", giftid=" + giftid +
                ", isOwnGift=" + isOwnGift +
                '}';
    }
}
