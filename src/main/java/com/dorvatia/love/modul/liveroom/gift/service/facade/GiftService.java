/*
 * Gift display contract: route an animation player to a render core by numeric source type, fetch
 * a core for a source type, and hand a listener to the notice queue manager.
 */
package com.dorvatia.love.modul.liveroom.gift.service.facade;

import com.dorvatia.love.modul.liveroom.gift.core.a.GiftNoticeManager;
import com.dorvatia.love.modul.liveroom.gift.core.a.NoticeQueueHost;
import com.dorvatia.love.modul.liveroom.gift.core.b.AnimationPlayer;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCore;
import com.dorvatia.love.modul.liveroom.gift.service.common.Service;

public interface GiftService extends Service {
    void dispatch(AnimationPlayer animation, int sourceType);

    void setListener(NoticeQueueHost listener);

    RenderCore handlerFor(int sourceType);

    GiftNoticeManager getQueueManager();
}
