/*
 * Turns outgoing gifts into send calls and incoming gifts into on-screen animations and notices.
 * Outgoing gifts are checked, marked and passed to a DispatchingGiftSender. Incoming gifts enter
 * through enqueueGift, may wait for their animation to download, and are then posted to a
 * main-thread Handler. That handler picks an animation type and either merges the gift into
 * something already showing or queues it per type. Render callbacks arriving through onMessage
 * start the next play for each type, and these entry points do nothing once isDestroyed() is true.
 */
package com.dorvatia.love.modul.liveroom.gift.service.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvatia.love.modul.liveroom.event.GiftEventHolder;
import com.dorvatia.love.modul.liveroom.gift.agent.GiftAgentCallback;
import com.dorvatia.love.modul.liveroom.gift.core.a.GiftNoticeManager;
import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;
import com.dorvatia.love.modul.liveroom.gift.core.b.RenderCore;
import com.dorvatia.love.modul.liveroom.gift.core.b.a.AnimationItem;
import com.dorvatia.love.modul.liveroom.gift.core.c.DispatchingGiftSender;
import com.dorvatia.love.modul.liveroom.gift.core.c.GiftSender;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.entity.GiftTarget;
import com.dorvatia.love.modul.liveroom.gift.service.common.BaseService;
import com.dorvatia.love.modul.liveroom.gift.service.common.ServiceRegistry;
import com.dorvatia.love.modul.liveroom.gift.service.facade.GiftService;
import com.dorvatia.love.modul.liveroom.gift.service.queue.GiftQueue;
import com.dorvatia.love.modul.liveroom.gift.service.queue.GiftQueueItem;
import com.dorvatia.love.modul.liveroom.gift.service.queue.GiftQueueRouter;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.allinone.base.log2.AppLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GiftLogicService extends BaseService implements GiftLogic {

    private Activity activity;

    private GiftSender sender;

    //礼物消息队列
    private GiftQueueRouter queue;

    //动画延迟器
    private AnimationDownloadWaiter downloadWaiter;

    //数据类型和动画的判定
    private GiftRenderPolicy animationHelper;

    /**
     * Bound to the main looper, so posted gifts and play requests run on the UI thread whatever
     * thread made the request.
     */
    private Handler handler;

    /**
     * Gates the download wait in enqueueGift; the constructor sets it to true and nothing here
     * changes it.
     */
    private boolean animationEnabled;

    /**
     * Wait limit handed to the download waiter; the constructor sets it to 10 * 1000.
     */
    private int downloadTimeout;


    /**
     * Read only by hasOtherOwnerGift; while it is false, type-3 playback never holds back for
     * another user's queued gift.
     */
    private volatile boolean enabled;

    public GiftLogicService(ServiceRegistry registry, Activity activity) {
        super(registry);
        this.activity = activity;
        this.downloadTimeout = 10 * 1000;
        this.sender = new DispatchingGiftSender(activity);
        this.queue = new GiftQueueRouter();
        this.downloadWaiter = new AnimationDownloadWaiter();
        // The listener is set before any gift can be enqueued; its eviction hook does nothing with
        // the evicted item.
        this.queue.setListener(new QueueCallback());
        this.animationHelper = new GiftRenderPolicy(registry);
        this.handler = new MessageHandler(Looper.getMainLooper());
        this.animationEnabled = true;
    }

    @Override
    public void sendGift(GiftDO gift, GiftTarget target, GiftAgentCallback callback) {
        // Rejects a null gift or target, a non-positive giftid or kugouId, and any call after
        // destroy, without touching the callback.
        if (gift != null && gift.giftid > 0 && target != null && target.kugouId > 0 && !isDestroyed()) {
            if (callback != null) callback.onGiftCancelled(gift);
            // giftSendType is set to 1 on the gift object itself before the sender sees it.
            markSendType(gift);
            dispatchSend(gift, target, callback);
        }
    }

    @Override
    public void sendGiftDirect(GiftDO gift, GiftTarget target, GiftAgentCallback callback) {
        // Same checks and marking as sendGift; only the sender entry point differs,
        // sendSpecialGift instead of sendGift.
        if (gift != null && gift.giftid > 0 && target != null && target.kugouId > 0 && !isDestroyed()) {
            if (callback != null) callback.onGiftCancelled(gift);
            markSendType(gift);
            dispatchSendDirect(gift, target, callback);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        downloadWaiter.release();
        // A null token removes every pending message, so queued show, play and remove requests are
        // dropped instead of running after teardown.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips the render policy: forcing type 0 with needNotice on means shouldSkip never drops the
     * gift and only the basic notice path applies.
     */
    private void forceShow(GiftDO gift) {
        if (gift == null) return;
        gift.giftAnimationType = 0;
        gift.needNotice = true;
        playGift(gift);
    }

    /**
     * Main-thread entry for message 1, where chooseRenderMode decides the animation type before
     * playing.
     */
    private void showGiftWithType(GiftDO gift) {
        if (gift == null) return;
        resolveAnimationType(gift);
        playGift(gift);
    }

    /**
     * Order matters: skip, then merge into something already showing, then let an own type-3 gift
     * displace another user's, and only then queue it and try to start that type's queue.
     */
    private void playGift(GiftDO gift) {
        if (shouldSkip(gift)) return;
        if (tryPlayInQueue(gift)) return;
        if (tryReplaceOwnGift(gift)) return;
        enqueueItem(gift);
        playByType(gift.giftAnimationType);
    }

    /**
     * Message 4 path. type is matched against giftType, not the animation type; queued items of
     * that giftType are removed, but only items active in the type-3 render core are stopped.
     */
    private void removeGiftsByType(int type) {
        queue.removeByType(type);

        RenderCore handler = findAnimationQueue(3);
        if (handler == null) return;
        List<AnimationItem> activeItems = handler.getActiveNotices();
        if (activeItems == null || activeItems.isEmpty()) return;

        for (AnimationItem item : activeItems) {
            if (item == null || item.getGift() == null) continue;
            if (item.getGift().giftType == type) handler.stopNotice(item);
        }
    }


    /**
     * Hands the gift to the main thread. Nothing is posted when handler is null or isDestroyed() is
     * true.
     */
    private void postShowGift(GiftDO gift) {
        if (!canPost()) return;
        Message message = Message.obtain();
        message.what = 1;
        message.obj = gift;

        handler.sendMessage(message);
    }

    /**
     * Asks the main thread to play the next item of one animation type; playFromCurrent uses this
     * to drain the basic queue one item per message.
     */
    private void postPlayType(int animationType) {
        if (!canPost()) return;
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = animationType;
        handler.sendMessage(message);
    }

    private boolean canPost() {
        return handler != null && !isDestroyed();
    }

    /**
     * Handles render callbacks (11 to 14) and notice readiness (22). All are ignored once
     * isDestroyed() is true.
     */
    @Override
    public void onMessage(Message message) {
        if (isDestroyed()) return;

        switch (message.what) {
            case 11:
                onAnimationStart((AnimationItem) message.obj);
                break;
            case 12:
                onAnimationFinish((AnimationItem) message.obj);
                break;
            case 13:
                onAnimationInterrupt((AnimationItem) message.obj);
                break;
            case 14:
                onAnimationCancel((AnimationItem) message.obj);
                break;
            case 22:
                onNoticeReady((GiftNotice) message.obj);
                break;
        }

    }

    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Cases 1 and 2 carry a GiftDO in obj, cases 3 and 4 carry a number in arg1; other
            // what values are ignored.
            if (isDestroyed()) return;

            switch (message.what) {
                case 1:
                    showGiftWithType((GiftDO) (message.obj));
                    break;
                case 3:
                    playByType(message.arg1);
                    break;
                case 4:
                    removeGiftsByType(message.arg1);
                    break;
                case 2:
                    forceShow((GiftDO) (message.obj));
                    break;
            }
        }
    }

    /**
     * A type-1 gift that needs no notice has nothing to show, so it is dropped before any
     * queueing.
     */
    private boolean shouldSkip(GiftDO gift) {
        if (gift == null) return true;

        return !gift.needNotice && gift.giftAnimationType == 1;
    }

    private boolean tryPlayInQueue(GiftDO gift) {
        if (gift == null) return false;
        // Types 2 and 4 never merge with a showing item and always go on to the replace or queue
        // step.
        if (gift.giftAnimationType == 2
                || gift.giftAnimationType == 4) return false;
        GiftNoticeManager queueManager = findAnimationManager();
        if (queueManager == null) return false;

        GiftNotice notice = new GiftNotice(gift);
        // Basic types merge only when the notice manager already holds an equal notice; otherwise
        // they fall through to be queued.
        if (isBasicType(gift.giftAnimationType)) {
            if (queueManager.contains(notice)) {
                queueManager.merge(notice);
                return true;
            }
        } else {
            RenderCore handler = findAnimationQueue(gift.giftAnimationType); if (handler == null) return false;

            // For another user's type-3 gift, a queued head with a smaller priority value blocks
            // the merge, e.g. head priority 1 against new priority 2 returns false and the gift is
            // queued instead.
            if (!gift.isOwnGift() && gift.giftAnimationType == 3) {
                GiftQueueItem queueItem = queue.peek(gift.giftAnimationType);
                if (queueItem != null && queueItem.getGift() != null) {
                    int queuePriority = queue.priority(gift.giftAnimationType, queueItem);
                    int newPriority = queue.priority(gift.giftAnimationType, newQueueItem(gift));
                    if (queuePriority < newPriority) return false;
                }
            }

            AnimationItem noticeItem = new AnimationItem(gift);
            // If an equal item is already playing, it is updated in place, listeners get event 3,
            // and the notice is merged or activated when the gift wants one.
            if (handler.isActive(noticeItem)) {
                handler.updateNotice(noticeItem);
                EventBus.getDefault().post(new GiftEventHolder(3, noticeItem));
                if (gift.needNotice) {
                    if (queueManager.contains(notice)) {
                        queueManager.merge(notice);
                    } else {
                        queueManager.activate(notice);
                    }
                }
                return true;
            }
        }

        return false;
    }

    @NonNull
    private GiftQueueItem newQueueItem(GiftDO gift) {
        return new GiftQueueItem(gift);
    }

    /**
     * Own type-3 gifts preempt: the first active item belonging to someone else is stopped and the
     * own gift starts at once. If no item is active or every active item is own, the gift goes on
     * to be queued normally.
     */
    private boolean tryReplaceOwnGift(GiftDO gift) {
        if (!gift.isOwnGift()) return false;
        if (gift.giftAnimationType != 3) return false;
        RenderCore handler = findAnimationQueue(gift.giftAnimationType);
        if (handler == null) return false;

        List<AnimationItem> activeItems = handler.getActiveNotices();
        if (activeItems == null || activeItems.isEmpty()) return false;
        AnimationItem itemForStop = null;
        for (AnimationItem item : activeItems) {
            GiftDO tmpGift = item.getGift();
            if (tmpGift == null || tmpGift.isOwnGift()) continue;

            itemForStop = item;
            break;
        }

        if (itemForStop == null) return false;
        // overlap cache animation
        handler.stopNotice(itemForStop);
        handler.playNotice(new AnimationItem(gift));
        notifyPlaying(gift);
        return true;
    }

    private void enqueueItem(GiftDO gift) {
        // Queues are keyed by animation type, so a gift whose type changes must be enqueued again
        // under the new type.
        queue.enqueue(gift.giftAnimationType, newQueueItem(gift));
    }


    private class QueueCallback implements GiftQueue.Listener {

        @Override
        public void onEvicted(GiftQueueItem item) {
        }
    }

    /**
     * Types 0 and 1 are served through the notice manager, every other type through its render
     * core.
     */
    private void playByType(int animationType) {
        if (isBasicType(animationType)) {
            playFromCurrent(animationType);
        } else {
            playFromQueue(animationType);
        }
    }

    private void playFromQueue(int animationType) {
        RenderCore handler = findAnimationQueue(animationType);
        if (handler == null) return;
        // A busy render core leaves its queue untouched; the later finish, cancel or interrupt
        // callback calls back here.
        if (handler.isBusy()) return;

        // Type-3 playback waits while the queue head belongs to another user, which
        // hasOtherOwnerGift reports only when enabled is true.
        if (animationType == 3
                && hasOtherOwnerGift(animationType)) {
            return;
        }
        // The head is removed here, so the gift leaves the queue as it starts playing.
        GiftQueueItem item = peekQueue(animationType);
        if (item == null || item.getGift() == null) return;
        GiftDO gift = item.getGift();
        handler.playNotice(new AnimationItem(gift));
        notifyPlaying(gift);
    }

    private void playFromCurrent(int animationType) {
        GiftNoticeManager queueManager = findAnimationManager();
        if (queueManager == null) return;
        // While the manager is full nothing is dequeued, so basic gifts wait in the queue until a
        // later callback asks again.
        if (queueManager.isFull()) return;
        GiftQueueItem item = peekQueue(animationType);
        if (item == null || item.getGift() == null) return;

        // A gift matching a notice already shown is folded into it, then type 0 is requested again
        // by message so the next queued basic gift is checked without recursion.
        if (queueManager.contains(new GiftNotice(item.getGift()))) {
            notifyCompleted(item.getGift());
            postPlayType(0);
            return;
        }

        // Otherwise the gift's notice is activated as a new entry.
        notifyWaiting(item.getGift());
    }

    private GiftQueueItem peekQueue(int animationType) {
        // Removes and returns the head of that type's queue, or null when it is empty.
        return queue.isEmpty(animationType) ? null :
                queue.dequeue(animationType);
    }

    private boolean hasOtherOwnerGift(int animationType) {
        // Returns false outright while enabled is false, so playFromQueue then never holds back.
        if (!enabled) return false;
        GiftQueueItem current = queue.peek(animationType);

        return (current != null && current.getGift() != null && !current.getGift().isOwnGift());
    }

    /**
     * The three notify methods differ only in what they do with the gift's notice: activate,
     * addPending or merge, each only when needNotice is set and a manager is found.
     */
    private void notifyWaiting(GiftDO gift) {
        if (gift == null) return;

        if (gift.needNotice) {
            GiftNoticeManager queueManager = findAnimationManager();
            if (queueManager == null) return;
            queueManager.activate(new GiftNotice(gift));

        }
    }

    private void notifyPlaying(GiftDO gift) {
        if (gift == null) return;

        if (gift.needNotice) {
            GiftNoticeManager queueManager = findAnimationManager();
            if (queueManager == null) return;
            queueManager.addPending(new GiftNotice(gift));
        }
    }

    private void notifyCompleted(GiftDO gift) {
        if (gift == null) return;

        if (gift.needNotice) {
            GiftNoticeManager queueManager = findAnimationManager();
            if (queueManager == null) return;
            queueManager.merge(new GiftNotice(gift));
        }
    }

    private void onAnimationStart(AnimationItem item) {
        if (item == null || item.getGift() == null) return;

        // Event 1 marks the start, and the notice is activated alongside the animation.
        EventBus.getDefault().post(new GiftEventHolder(1, item));

        notifyWaiting(item.getGift());
    }

    private void onAnimationFinish(AnimationItem item) {
        if (item == null || item.getGift() == null) return;
        GiftDO gift = item.getGift();
        int oldType = gift.giftAnimationType;
        // degradeMode may give a new type after playback; e.g. type 3 degraded to 2 is re-queued
        // under 2 and played, while a degrade to 1 is re-queued only when needDegradation is set.
        // An unchanged type ends the gift with event 2.
        int newType = animationHelper.degradeMode(gift);
        if (oldType != newType && (gift.needDegradation ||
                newType != 1)) {
            gift.giftAnimationType = newType;
            enqueueItem(gift);
            playByType(gift.giftAnimationType);
        } else {
            EventBus.getDefault().post(new GiftEventHolder(2, item));
            notifyWaiting(gift);
        }

        // Runs in both branches so the queue the gift came from starts its next item.
        playByType(oldType);
    }

    private void onAnimationCancel(AnimationItem item) {
        // Cancel posts event 5 and interrupt posts event 4; both then drop the notice and advance
        // that type's queue.
        EventBus.getDefault().post(new GiftEventHolder(5, item));
        onAnimationRemove(item);
    }

    private void onAnimationInterrupt(AnimationItem item) {
        EventBus.getDefault().post(new GiftEventHolder(4, item));
        onAnimationRemove(item);
    }

    private void onAnimationRemove(AnimationItem item) {
        if (item == null || item.getGift() == null) return;

        GiftDO gift = item.getGift();
        GiftNoticeManager queueManager = findAnimationManager();
        if (queueManager == null) return;
        queueManager.remove(new GiftNotice(gift));
        // giftAnimationType is still the type the gift played under, so that same queue advances.
        playByType(gift.giftAnimationType);
    }

    private void onNoticeReady(GiftNotice notice) {
        if (notice == null) return;
        // A ready notice lets the type-0 queue continue; the notice itself is used only for the
        // null check.
        playByType(0);
    }

    @Nullable
    private RenderCore findAnimationQueue(int animationType) {
        GiftService service = getService(GiftService.class);
        if (service == null) return null;

        return service.handlerFor(animationType);
    }

    @Nullable
    private GiftNoticeManager findAnimationManager() {
        GiftService service = getService(GiftService.class);
        if (service == null) return null;

        return service.getQueueManager();
    }

    private void markSendType(GiftDO gift) {
        gift.giftSendType = 1;
    }

    private void assignGiftType(GiftDO gift) {
        // Streamer gifts get giftType 4 and all others 1; removeGiftsByType matches this value.
        gift.giftType = gift.isStreamer > 0 ? 4 : 1;
    }

    private void dispatchSend(GiftDO gift, GiftTarget target, GiftAgentCallback callback) {
        sender.sendGift(gift, target, callback);
    }

    private void dispatchSendDirect(GiftDO gift, GiftTarget target, GiftAgentCallback callback) {
        sender.sendSpecialGift(gift, target, callback);
    }

    @Override
    public void enqueueGift(GiftDO gift) {
        if (gift == null || isDestroyed()) return;

        resolveAnimationId(gift);
        assignGiftType(gift);
        // Only gifts sent by this user or addressed to the current account may wait for an
        // animation download; others are shown at once.
        boolean showAnimation = gift.isOwnGift() || gift.toId == UserSession.getAccountId();

        if (animationEnabled && showAnimation && gift.needDegradation
                && GiftRenderPolicy.hasAnimation(gift.animationId)
                && !GiftRenderPolicy.isAnimationReady(gift)) {
            // Whatever thread the waiter calls back on, postShowGift hands the gift to the
            // main-thread handler and posts nothing after destroy.
            AnimationDownloadWaiter.WaitCallback callback = new AnimationDownloadWaiter.WaitCallback() {
                @Override
                public void onReady(GiftDO gift) {
                    if (gift == null) return;
                    AppLog.debug("GiftLogicService", "GiftLogicService waitAnimationDownload complete:" + gift.animationId);
                    postShowGift(gift);
                }
            };
            // downloadTimeout bounds the wait, 10 * 1000 with the constructor value.
            downloadWaiter.waitForDownload(gift, downloadTimeout, callback);
        } else {
            postShowGift(gift);
        }
    }

    private void resolveAnimationId(GiftDO gift) {
        gift.animationId = animationHelper.resolveGiftId(gift);
    }

    private void resolveAnimationType(GiftDO gift) {
        gift.giftAnimationType = animationHelper.chooseRenderMode(gift);
    }

    /**
     * Types 0 and 1 are the notice-manager types; every other value is rendered by a RenderCore.
     */
    private boolean isBasicType(int animationType) {
        return animationType == 1
                || animationType == 0;
    }
}
