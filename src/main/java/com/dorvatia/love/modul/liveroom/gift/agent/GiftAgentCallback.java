package com.dorvatia.love.modul.liveroom.gift.agent;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;

/**
 * 礼物送出监听
 */
public interface GiftAgentCallback {
    /**
     * 礼物开始送出
     * @param gift GiftDO
     */
    void onGiftSending(GiftDO gift);

    /**
     * 礼物数据成功发送到后台服务器
     * @param gift GiftDO
     */
    void onGiftSent(GiftDO gift);

    /**
     * 礼物发送失败
     * @param gift GiftDO
     */
    void onGiftFailed(GiftDO gift);

    /**
     * 礼物移除
     * @param gift GiftDO
     */
    void onGiftCancelled(GiftDO gift);
}
