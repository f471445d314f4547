/*
 * Keeps floating gift notices in two lists, pending and active, and tells a NoticeQueueHost
 * dispatcher when active ones are added, updated or removed. A notice enters through addPending.
 * activate moves it to the active list and hands the dispatcher an expiry listener, which later
 * drops the notice and posts message 22 to the MessageHandler. setDispatcher must be called before
 * activate, before a merge into an active notice, and before removal of an active notice, because
 * those calls use the dispatcher directly.
 */
package com.dorvatia.love.modul.liveroom.gift.core.a;

import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorvatia.love.modul.liveroom.gift.core.a.a.GiftNotice;
import com.dorvatia.love.modul.liveroom.gift.service.common.MessageHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 飘屏礼物队列
 */
public class GiftNoticeQueue implements GiftNoticeManager {

    /**
     * Copy-on-write lists let findNotice iterate over a snapshot, so a removal during a search
     * does not throw ConcurrentModificationException.
     */
    private List<GiftNotice> activeNotices;
    private List<GiftNotice> pendingNotices;
    private NoticeQueueHost dispatcher;
    private NoticeExpiryListener noticeCallback;

    private MessageHandler messageHandler;

    public GiftNoticeQueue(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        activeNotices = new CopyOnWriteArrayList<>();
        pendingNotices = new CopyOnWriteArrayList<>();
        noticeCallback = new ExpiredNoticeHandler();
    }

    /**
     * 队列是否全满
     */
    @Override
    public boolean isFull() {
        // Pending notices count toward capacity. For example, with capacity 4, one active and
        // three pending notices report full; without a dispatcher the capacity is 4.
        return activeNotices.size() + pendingNotices.size() >= getCapacity();
    }

    /**
     * 队列中是否存在指定礼物
     *
     * @param giftNotice 飘屏礼物元素
     */
    @Override
    public boolean contains(GiftNotice giftNotice) {
        GiftNotice searchResult = findActive(giftNotice);
        if (searchResult == null) {
            searchResult = findPending(giftNotice);
        }
        return searchResult != null;
    }

    private int getCapacity() {
        return dispatcher != null ? dispatcher.getCapacity() : 4;
    }

    /**
     * 添加一个礼物飘屏到等待队列
     */
    @Override
    public void addPending(GiftNotice giftNotice) {
        // Appends without any capacity or duplicate check.
        pendingNotices.add(giftNotice);
    }

    /**
     * 在队列中找到礼物飘屏对象（分待播／在播），进行合并操作；否则什么都不做
     *
     * @param giftNotice 礼物飘屏对象
     */
    @Override
    public void merge(GiftNotice giftNotice) {
        if (giftNotice == null) {
            return;
        }
        GiftNotice notice = findActive(giftNotice);
        if (notice != null) {
            // Only an active notice is reported to the dispatcher, because pending ones have not
            // yet been handed to it through onNoticeAdded.
            notice.mergeFrom(giftNotice);
            dispatcher.onNoticeUpdated(notice);
            return;
        }
        notice = findPending(giftNotice);
        if (notice != null) {
            notice.mergeFrom(giftNotice);
        }
    }

    /**
     * 激活队列中的一个礼物飘屏，即把礼物飘屏从待播队列到在播列表
     */
    @Override
    public void activate(GiftNotice giftNotice) {
        // The matching pending entry is removed even if it is a different instance, and the
        // argument itself is what becomes active.
        removeFromPending(giftNotice);
        addToActive(giftNotice);
    }

    private GiftNotice findNotice(List<GiftNotice> notices, GiftNotice notice) {
        if (notice != null && !notices.isEmpty()) {
            // When the probe has a combo id, only an entry with an equal combo id matches, so an
            // entry for the same gift with no combo id is not found. Without a combo id, the first
            // entry for the same gift matches.
            if (!TextUtils.isEmpty(notice.getComboId())) {
                for (GiftNotice gn : notices) {
                    if (notice.getComboId().equals(gn.getComboId())) {
                        return gn;
                    }
                }
            } else {
                for (GiftNotice gn : notices) {
                    if (gn.isSameGift(notice)) {
                        return gn;
                    }
                }
            }
        }
        return null;
    }

    private void removeFromPending(GiftNotice giftNotice) {
        GiftNotice result = findPending(giftNotice);
        if (result != null) {
            pendingNotices.remove(result);
        }
    }

    private void addToActive(GiftNotice giftNotice) {
        activeNotices.add(giftNotice);
        dispatcher.onNoticeAdded(giftNotice, noticeCallback);
    }

    @Override
    public void remove(GiftNotice giftNotice) {
        if (activeNotices.isEmpty() && pendingNotices.isEmpty()) {
            return;
        }
        // Pending is searched first and removed silently because the dispatcher never saw it; only
        // an active match triggers onNoticeRemoved.
        GiftNotice notice = findPending(giftNotice);
        if (notice != null) {
            pendingNotices.remove(notice);
            return;
        }
        notice = findActive(giftNotice);
        if (notice != null) {
            activeNotices.remove(notice);
            dispatcher.onNoticeRemoved(notice);
        }
    }

    @Override
    public void setDispatcher(NoticeQueueHost dispatcher) {
        this.dispatcher = dispatcher;
    }

    private GiftNotice findPending(GiftNotice giftNotice) {
        return findNotice(pendingNotices, giftNotice);
    }

    @Nullable
    private GiftNotice findActive(GiftNotice giftNotice) {
        return findNotice(activeNotices, giftNotice);
    }

    protected void sendMessage(int event, Object obj) {
        if (messageHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = event;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    private class ExpiredNoticeHandler implements NoticeExpiryListener {

        @Override
        public void onNoticeExpired(GiftNotice giftNotice) {
            // Drops the active match without calling back the dispatcher, and posts message 22
            // with the given notice whether or not a match was found.
            GiftNotice result = findActive(giftNotice);
            if (result != null) {
                activeNotices.remove(result);
            }
            sendMessage(22, giftNotice);
        }
    }
}
