/*
 * Base for render cores: it holds the MessageHandler used to post render events and supplies the
 * combo-id comparison that both subclasses' isActive use.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import android.os.Message;
import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;

public abstract class AbstractRenderCore implements RenderCore {

    private MessageHandler messageHandler;

    public AbstractRenderCore(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * 判断两个动画的连击id是否一致
     *
     * @param animationItem1 动画元素
     * @param animationItem2 动画元素
     */
    protected boolean isSameAnimation(AnimationItem animationItem1, AnimationItem animationItem2) {
        if (animationItem1 == null || animationItem2 == null) {
            return false;
        }
        // Two empty combo ids count as the same. Otherwise the first must be non-empty and equal
        // the second, so an empty first against a non-empty second gives false.
        if (TextUtils.isEmpty(animationItem1.getComboId()) && TextUtils.isEmpty(animationItem2.getComboId())) {
            return true;
        }
        if (!TextUtils.isEmpty(animationItem1.getComboId())) {
            return animationItem1.getComboId().equals(animationItem2.getComboId());
        }
        return false;
    }

    protected void sendMessage(int event, Object obj) {
        if (messageHandler == null) {
            return;
        }
        // Message.obtain reuses a pooled message; nothing is sent when no handler was given.
        Message msg = Message.obtain();
        msg.what = event;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }
}
