/*
 * Keeps one process-wide handle to the gift animation download service and forwards every query,
 * listener and start/stop call to it. Callers must call init with a Context first: until then
 * downloadService is null, so each forwarding method does nothing or returns false, null or -1.
 * init also resets the two public flags and records the display size, and all of these are read
 * and written directly by callers. createFacade is separate from the download service and builds a
 * new per-Activity gift service facade on each call.
 */
package com.dorvatia.love.modul.liveroom.gift.service;

import android.app.Activity;
import android.content.Context;

import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.modul.liveroom.gift.service.download.AnimationDownloadService;
import com.dorvatia.love.modul.liveroom.gift.service.download.IAnimationDownloadListener;
import com.dorvatia.love.modul.liveroom.gift.service.download.IAnimationDownloadService;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;

import java.util.List;

public class AnimationDownloadManager {

    /**
     * Reset by init; this class never reads these flags itself, so their meaning comes from the
     * callers that set and check them.
     */
    public boolean resourceEnabled = true;
    public boolean downloadPaused = false;
    public volatile boolean ready = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private Context context;
    private IAnimationDownloadService downloadService;

    /**
     * Holder idiom: the JVM creates INSTANCE only on the first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class Holder {
        private static final AnimationDownloadManager INSTANCE = new AnimationDownloadManager();
    }

    public static final AnimationDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    private AnimationDownloadManager() {
    }

    /**
     * Like every forwarding method below, this returns early while init has not run, so calls made
     * before init are dropped rather than queued.
     */
    public void stopDownload(){
        if(downloadService == null){
            return;
        }
        downloadService.stopDownloadAnimationResources(false);
    }

    public void startDownload(){
        if(downloadService == null){
            return;
        }
        downloadService.startDownloadAnimationResources(false);
    }

    /**
     * GiftRenderPolicy passes the gift's isOwnGift value as isAtOnceDown.
     */
    public boolean hasResource(int animationId, boolean isAtOnceDown) {
        if(downloadService == null){
            return false;
        }
        return downloadService.hasAnimationResource(animationId, isAtOnceDown);
    }

    public void removeResource(long animationId) {
        if(downloadService == null){
            return;
        }
        downloadService.removeResourceByAnimationId(animationId);
    }

    /**
     * Returns null, not an empty list, before init, so callers such as
     * GiftRenderPolicy.hasAnimation must check for null.
     */
    public List<AnimationDownloadItem> getDownloadItems() {
        if(downloadService == null){
            return null;
        }
        return downloadService.getAnimationDownloadItemList();
    }

    public AnimationDownloadItem getDownloadItem(int animationId) {
        if(downloadService == null){
            return null;
        }
        return downloadService.getAnimationDownloadItem(animationId);
    }

    public int getAnimationType(int animationId){
        if(downloadService == null){
            return -1;
        }
        return downloadService.getAnimationTypeId(animationId);
    }

    public void addListener(IAnimationDownloadListener listener) {
        if(downloadService == null){
            return;
        }
        downloadService.registerAnimationDownloadListener(listener);
    }

    public void removeListener(IAnimationDownloadListener listener) {
        if(downloadService == null){
            return;
        }
        downloadService.unregisterAnimationDownloadListener(listener);
    }

    /**
     * Calling init again replaces downloadService with a new object, and listeners added earlier
     * stay registered on the previous one.
     */
    public void init(Context context) {
        this.context = context;
        resourceEnabled = true;
        downloadPaused = false;
        // Display size is read once here and is not refreshed later, for example on rotation.
        screenWidth = SystemUtils.getDisplayWidth(context);
        screenHeight = SystemUtils.getDisplayHeight(context);
        downloadService = new AnimationDownloadService(context);
    }

    public Context getContext() {
        if (context != null) {
            return context;
        }else {
            return null;
        }

    }

    /**
     * Does not need init; each call builds a new facade with its own ServiceManager.
     */
    public GiftService createFacade(Activity activity) {
        return new GiftServiceFacade(activity);
    }

    /**
     * Returns -1 before init, and GiftRenderPolicy caches whatever this returns.
     */
    public int queryProfile(int index) {
        if(downloadService == null){
            return -1;
        }
        return downloadService.queryProfile(index);
    }
}
