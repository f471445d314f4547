/*
 * Builds and queues the chat-room message announcing that the signed-in user sent a gift to a
 * target. sendGiftMessage fills a GiftSendMsg from the gift list entry, the target and the session
 * user, then wraps it in an IMCommand with command code 99991 and the room id. It registers a
 * GiftRenderBean under a freshly generated id and hands the command to IMManager under the same
 * code.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import com.dorvatia.love.common.socket.entity.GiftSendMsg;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.im.bean.IMCommand;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftListInfo;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.render.GiftRenderBean;
import com.dorvatia.love.modul.liveroom.gift.render.GiftRenderMgr;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;

/**
 * 用于进行礼物发送的工具类
 */
public class GiftSender {

    /**
     * 向用户列表中的指定用户送出礼物
     * @param target 被送礼用户
     * @param giftInfo 礼物信息
     * @param count 送出礼物个数
     * @param liveRoomId 直播间id
     */
    public static void sendGiftMessage(GiftTarget target, GiftListInfo.GiftList giftInfo, int count, int liveRoomId) {
        IMCommand<GiftSendMsg> command = new IMCommand<GiftSendMsg>();
        command.setCmd(99991);
        command.setRoomId(liveRoomId);

        UserInfo userInfo = UserSession.getUserInfo();
        // Without session user info, the sender name falls back to the account id as text, the
        // logo falls back to an empty string, and sex is left unset.
        String nickName = userInfo != null ? userInfo.getNickName() : String.valueOf(UserSession.getAccountId());
        String userLogo = userInfo != null ? userInfo.getUserLogo() : "";

        GiftSendMsg msg = new GiftSendMsg();

        int type = giftInfo.isAllowMix() ? 0 : -1;
        msg.roomid = liveRoomId; // 直播间ID
        msg.type = type; // 连击类型，0=连击礼物 -1=非连击礼物
        msg.mix = giftInfo.mix;
        msg.giftname = giftInfo.name; // 礼物名称
        msg.senderkgid = UserSession.getAccountId(); // 发送者ID
        msg.sendername = nickName; // 发送者名称
        msg.receiverkgid = target.getKugouId(); // 被赠送人ID
        msg.receivername = target.getUserName(); // 被赠送者名称
        msg.giftid = giftInfo.id; // 礼物ID
        msg.num = count; // 赠送礼物数量
        msg.image = giftInfo.image; // 图片
        msg.mobileImage = giftInfo.mobileImage;
        msg.price = giftInfo.price; // 原价

        msg.userLogo = userLogo; // 赠送者头像
        msg.receiverUserLogo = target.logoUrl; // 被赠送者头像
        msg.giftUrl = giftInfo.giftUrl; // 礼物的展示动画文件的URL
        if (userInfo != null) {
            msg.sex = userInfo.getSex();
        }

        command.setContent(msg);
        command.setTime(System.currentTimeMillis());

        // The same generated id becomes the command's request number and the render bean's id,
        // which ties the sent message to its render entry; the bean is added before the command is
        // queued.
        String id = GiftRenderMgr.getInstance().generateId();
        command.setFxReqNo(id);

        GiftRenderBean bean = new GiftRenderBean(giftInfo.id, id, liveRoomId + "");
        GiftRenderMgr.getInstance().addBean(bean);

        IMManager.getInstance().addMessageHandler(99991, command);
    }
}
