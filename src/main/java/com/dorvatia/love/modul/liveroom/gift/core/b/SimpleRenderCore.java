/*
 * Plays one animation at a time through a single registered AnimationPlayer and tracks the playing
 * item in currentNotice. registerAnimation must run before play, update or stop, because those
 * call the player directly. SimpleRenderCallback posts 11 on load success and clears the current
 * item on load failure, render error or finish, posting 12, 14 and 13.
 */
package com.dorvatia.love.modul.liveroom.gift.core.b;

import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;

import java.util.Collections;
import java.util.List;

public class SimpleRenderCore extends AbstractRenderCore {

    private volatile AnimationItem currentNotice;
    private AnimationPlayer animationPlayer;
    private RenderCallback renderCallback;

    public SimpleRenderCore(MessageHandler messageHandler) {
        super(messageHandler);
        renderCallback = new SimpleRenderCallback();
    }

    @Override
    public boolean isBusy() {
        return currentNotice != null;
    }

    @Override
    public boolean isActive(AnimationItem animationItem) {
        // A match needs the same instance, or the same gift with matching combo ids; there is no
        // animation-id check and no finishing state.
        if (currentNotice == null || animationItem == null) {
            return false;
        }
        if (currentNotice == animationItem) {
            return true;
        }
        return currentNotice.isSameGift(animationItem) && isSameAnimation(currentNotice, animationItem);
    }

    @Override
    public void registerAnimation(AnimationPlayer animationPlayer, int animType) {
        // animType is ignored, and the last registered player replaces any earlier one.
        this.animationPlayer = animationPlayer;
    }

    @Override
    public List<AnimationItem> getActiveNotices() {
        return currentNotice == null ? Collections.<AnimationItem>emptyList() : Collections.singletonList(currentNotice);
    }

    @Override
    public boolean updateNotice(AnimationItem animationItem) {
        if (animationItem == null) {
            return false;
        }
        if (!isActive(animationItem)) {
            return false;
        }
        currentNotice.mergeFrom(animationItem);
        animationPlayer.updateAnimation(currentNotice);
        return true;
    }

    @Override
    public void playNotice(AnimationItem animationItem) {
        // Any previous current item is replaced without a stopAnimation call.
        currentNotice = animationItem;
        animationPlayer.playAnimation(animationItem, renderCallback);
    }

    @Override
    public void stopNotice(AnimationItem animationItem) {
        if (animationItem == null) {
            return;
        }
        if (!isActive(animationItem)) {
            return;
        }
        AnimationItem result = currentNotice;
        // Cleared before stopAnimation, so callbacks fired while stopping find no active item and
        // only post their message.
        currentNotice = null;
        animationPlayer.stopAnimation(result);
    }

    private class SimpleRenderCallback implements RenderCallback {
        @Override
        public void onLoadResFail(AnimationItem animationItem) {
            if (isActive(animationItem)) {
                currentNotice = null;
            }
            sendMessage(12, animationItem);
        }

        @Override
        public void onLoadResSuccess(AnimationItem animationItem) {
            sendMessage(11, animationItem);
        }

        @Override
        public void onErrorRender(AnimationItem animationItem) {
            if (isActive(animationItem)) {
                currentNotice = null;
            }
            sendMessage(14, animationItem);
        }

        /**
         * The finishing stage has no effect here, so isActive keeps matching until onFinishRender.
         */
        @Override
        public void onFinishingRender(AnimationItem animationItem) {

        }

        @Override
        public void onFinishRender(AnimationItem animationItem) {
            // Only a matching item is cleared, so a late finish for an unrelated item leaves the
            // current one playing.
            if (isActive(animationItem)) {
                currentNotice = null;
            }
            sendMessage(13, animationItem);
        }
    }
}
