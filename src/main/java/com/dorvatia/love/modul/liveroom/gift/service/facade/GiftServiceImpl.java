/*
 * Registers itself as the GiftService and builds four render cores plus a notice queue manager,
 * all sharing the same registry. dispatch forwards an animation player to one core chosen by
 * source type. handlerFor returns a core using its own source-type mapping. setListener passes its
 * argument to the notice queue manager as its dispatcher.
 */
package com.dorvatia.love.modul.liveroom.gift.service.facade;

import com.dorvatia.love.modul.liveroom.gift.core.a.GiftNoticeManager;
import com.dorvatia.love.modul.liveroom.gift.core.a.GiftNoticeQueue;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeQueueHost;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.BigGiftRenderCore;
import com.dorvatia.love.modul.liveroom.gift.core.b.GiftQueue;
import com.dorvatia.love.modul.liveroom.gift.core.b.GroupGiftRenderCore;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCore;
import com.dorvatia.love.modul.liveroom.gift.core.b.SimpleRenderCore;
import com.dorvatia.love.modul.liveroom.gift.service.common.BaseService;
import com.dorvatia.love.modul.liveroom.gift.service.common.ServiceRegistry;

public class GiftServiceImpl extends BaseService implements GiftService {

    private GiftNoticeManager queueManager;

    private RenderCore packageHandler;

    private RenderCore comboHandler;

    private RenderCore roomHandler;

    private RenderCore broadcastHandler;


    public GiftServiceImpl(ServiceRegistry manager) {
        super(manager);
        broadcastHandler = new BigGiftRenderCore(manager);
        comboHandler = new GiftQueue(manager);
        roomHandler = new GroupGiftRenderCore(manager);
        packageHandler = new SimpleRenderCore(manager);
        queueManager = new GiftNoticeQueue(manager);
    }

    @Override
    public void dispatch(AnimationPlayer player, int sourceType) {
        // Types 3 and 8 go to the broadcast core, 5 to combo, 1 to package and 2 to room; any
        // other value is dropped with no effect.
        switch (sourceType) {
            case 3:
            case 8:
                broadcastHandler.registerAnimation(player, sourceType);
                return;

            case 5:
                comboHandler.registerAnimation(player, sourceType);
                return;

            case 1:
                packageHandler.registerAnimation(player, sourceType);
                return;

            case 2: {
                roomHandler.registerAnimation(player, sourceType);
                return;
            }
        }
    }

    @Override
    public void setListener(NoticeQueueHost dispatcher) {
        // Only the notice queue manager receives this listener; the render cores are not given it.
        queueManager.setDispatcher(dispatcher);
    }

    @Override
    public RenderCore handlerFor(int sourceType) {
        // This mapping differs from dispatch: 1 returns the combo core and 4 the package core,
        // while 5, 8 and unlisted values return null.
        switch (sourceType) {
            default:
                return null;

            case 3:
                return broadcastHandler;

            case 1:
                return comboHandler;

            case 4:
                return packageHandler;

            case 2:
                return roomHandler;
        }
    }


    @Override
    public GiftNoticeManager getQueueManager() {
        return queueManager;
    }
}
