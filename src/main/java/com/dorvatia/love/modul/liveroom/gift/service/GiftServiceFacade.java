/*
 * Implements the combined gift service by splitting calls between two delegates that share one
 * ServiceManager registry. The sending calls go to GiftLogicService, which is also given the
 * Activity: sendGift, sendGiftDirect and enqueueGift. The queue and rendering calls go to
 * GiftServiceImpl: dispatch, setListener, handlerFor and getQueueManager. destroy tears down both
 * delegates, and onMessage is accepted but not forwarded.
 */
package com.dorvatia.love.modul.liveroom.gift.service;

import android.app.Activity;
import android.os.Message;

import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.core.a.GiftNoticeManager;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeQueueHost;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCore;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.service.common.ServiceManager;
import com.dorvatia.love.modul.liveroom.gift.service.common.ServiceRegistry;
import com.dorvatia.love.modul.liveroom.gift.service.facade.GiftServiceImpl;
import com.dorvatia.love.modul.liveroom.gift.service.logic.GiftLogic;
import com.dorvatia.love.modul.liveroom.gift.service.logic.GiftLogicService;

public class GiftServiceFacade implements GiftService {
    private ServiceRegistry resources;
    private GiftLogic senderDelegate;
    private com.dorvatia.love.modul.liveroom.gift.service.facade.GiftService coreDelegate;

    /**
     * Package-private, so it is reached through AnimationDownloadManager.createFacade. Both
     * delegates receive the same registry instance, so whatever one registers is visible to the
     * other.
     */
    GiftServiceFacade(Activity activity) {
        resources = new ServiceManager();
        senderDelegate = new GiftLogicService(resources, activity);
        coreDelegate = new GiftServiceImpl(resources);
    }

    @Override
    public void sendGift(GiftDO data, GiftTarget target, GiftAgentCallback callback) {
        senderDelegate.sendGift(data, target, callback);
    }

    @Override
    public void sendGiftDirect(GiftDO data, GiftTarget target, GiftAgentCallback callback) {
        senderDelegate.sendGiftDirect(data, target, callback);
    }

    @Override
    public void enqueueGift(GiftDO data) {
        senderDelegate.enqueueGift(data);
    }

    /**
     * Messages stop here; neither delegate ever receives them.
     */
    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void destroy() {
        // The sender is destroyed before the core, so sending logic is released while the queues
        // still exist.
        senderDelegate.destroy();
        coreDelegate.destroy();
    }

    @Override
    public void dispatch(AnimationPlayer listener, int queue) {
        // The queue index is passed through unchanged. The facade adds no validation, so valid
        // values are whatever GiftServiceImpl accepts.
        coreDelegate.dispatch(listener, queue);
    }

    @Override
    public void setListener(NoticeQueueHost listener) {
        coreDelegate.setListener(listener);
    }

    @Override
    public RenderCore handlerFor(int queue) {
        return coreDelegate.handlerFor(queue);
    }

    @Override
    public GiftNoticeManager getQueueManager() {
        return coreDelegate.getQueueManager();
    }
}
