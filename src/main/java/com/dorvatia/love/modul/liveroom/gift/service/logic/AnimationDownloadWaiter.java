/*
 * Lets gift code wait until an animation resource is downloaded, with a per-wait timeout as a
 * backstop. Each wait is a TimeoutRunnable stored in a list keyed by animation id and posted with
 * a delay on a main-looper Handler. When the download service reports completion for that id,
 * every waiting callback fires and its timeout is cancelled. If the timeout runs first, it fires
 * its own callback and removes itself. An AtomicBoolean in each runnable ensures its callback runs
 * at most once on either path. release unregisters the listener and drops all pending timeouts.
 */
package com.dorvatia.love.modul.liveroom.gift.service.logic;

import android.os.Handler;
import android.os.Looper;

import com.dorvatia.love.modul.liveroom.gift.entity.GiftDO;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.download.IAnimationDownloadListener;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.zaltatro.dorvatia.allinone.base.log2.AppLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnimationDownloadWaiter implements IAnimationDownloadListener{

    private Handler handler;
    /**
     * The lists are CopyOnWriteArrayList, so a timeout removing itself while complete iterates the
     * same list does not throw.
     */
    private Map<Integer, List<TimeoutRunnable>> waitersByAnimationId;

    public interface WaitCallback {
        void onReady(GiftDO gift);
    }

    /**
     * Registration only takes effect if AnimationDownloadManager.init has already run; otherwise
     * addListener does nothing and only timeouts can release waiters.
     */
    public AnimationDownloadWaiter(){
        waitersByAnimationId = new ConcurrentHashMap<Integer,List<TimeoutRunnable>>();
        handler = new Handler(Looper.getMainLooper());
        AnimationDownloadManager.getInstance().addListener(this);
    }

    /**
     * downloadTimeout is in milliseconds. Example: two gifts waiting on id 940 with 3000 each; a
     * completion at 1000 fires both and cancels both timeouts, and without a completion each fires
     * on its own at 3000.
     */
    public void waitForDownload(GiftDO gift, int downloadTimeout, WaitCallback callback){
        AppLog.debug("AnimationWaiter","AnimationWaiter waitAnimationDownload animationId:" + gift.animationId);
        TimeoutRunnable timeoutRunnable = new TimeoutRunnable(gift,callback);
        List<TimeoutRunnable> timeoutRunnableList = waitersByAnimationId.get(gift.animationId);
        // The list is created on first use per id and stays in the map after being emptied, so
        // later waits reuse it.
        if(timeoutRunnableList == null){
            timeoutRunnableList = new CopyOnWriteArrayList<>();
            waitersByAnimationId.put(gift.animationId, timeoutRunnableList);
        }
        timeoutRunnableList.add(timeoutRunnable);
        AppLog.debug("AnimationWaiter","AnimationWaiter waitAnimationDownload wait download:" + timeoutRunnable);
        handler.postDelayed(timeoutRunnable, downloadTimeout);
    }

    public void release(){
        AppLog.debug("AnimationWaiter","AnimationWaiter release");
        AnimationDownloadManager.getInstance().removeListener(this);
        // A null token removes every pending timeout on this handler, so callbacks still waiting
        // at release never fire.
        handler.removeCallbacksAndMessages(null);
        waitersByAnimationId.clear();
    }

    @Override
    public void complete(AnimationDownloadItem item, int result) {
        if(item == null){
            return;
        }
        AppLog.debug("AnimationWaiter","AnimationWaiter complete animationId:" + item.giftId + "   result:" + result);
        // The completed item's giftId is matched against the animation-id keys used in
        // waitForDownload.
        List<TimeoutRunnable> timeoutRunnableList = waitersByAnimationId.get(item.giftId);
        if(timeoutRunnableList == null || timeoutRunnableList.isEmpty()){
            return;
        }
        for (TimeoutRunnable r : timeoutRunnableList){
            // Firing before removing the timeout is harmless: if the timeout slips in, the
            // released flag stops a second callback.
            r.fireCallback();
            AppLog.debug("AnimationWaiter","AnimationWaiter complete mainHandler remove timeout runnable:" + r);
            handler.removeCallbacks(r);
        }
        // Only the list is emptied; the map keeps the key.
        timeoutRunnableList.clear();
    }

    private class TimeoutRunnable implements Runnable {
        private WaitCallback callback;
        /**
         * Shared by the completion path and the timeout path, so only the first one to set it runs
         * the callback.
         */
        private AtomicBoolean released = new AtomicBoolean(false);
        private int animationId;
        private GiftDO gift;

        private TimeoutRunnable(GiftDO gift, WaitCallback callback){
            this.gift = gift;
            this.animationId = gift.animationId;
            this.callback = callback;
        }

        @Override
        public void run() {
            AppLog.debug("AnimationWaiter","TimeoutRunnable download timeout! animationId:" + animationId);
            fireCallback();
            // Runs on the main thread. A waiter already removed by complete simply finds an empty
            // list.
            List<TimeoutRunnable> timeoutRunnableList = waitersByAnimationId.get(animationId);
            if(timeoutRunnableList != null && !timeoutRunnableList.isEmpty()){
                AppLog.debug("AnimationWaiter","TimeoutRunnable remove this runnable from timeoutRunnableList:" + this);
                timeoutRunnableList.remove(this);
            }
        }

        // Invokes the callback at most once, whether by download completion or timeout
        private void fireCallback(){
            if(released.compareAndSet(false, true) && callback != null){
                callback.onReady(gift);
            }
        }
    }

}
