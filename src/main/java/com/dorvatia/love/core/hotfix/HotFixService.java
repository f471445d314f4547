/*
 * Runs a hot-fix check for each start command. It gathers the patch id, platform, app version, OS
 * version, device model and cache directory, then fetches on a background PatchThread. The thread
 * posts to a ServiceHandler on the main looper. A message with what 1 carries the new patch id and
 * level, which applyPatch saves before installing the patch through HotFixTinkerManager. A message
 * with what 2 means there is nothing to apply. Both paths end in stopSelf.
 */
package com.dorvatia.love.core.hotfix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatia.love.common.notification.NotificationHelper;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.hotfix.entity.HotFixInfo;
import com.dorvatia.love.core.hotfix.tinker.HotFixTinkerManager;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.core.hotfix.aidl.PatchCallback;
import com.zaltatro.dorvatia.core.hotfix.aidl.service.PatchCallbackStub;

import java.lang.ref.WeakReference;

/**
 * 热修复Service
 */

public class HotFixService extends Service {

    /**
     * Guarded by null checks in the binder methods, because onDestroy clears it.
     */
    private RemoteCallbackList<PatchCallback> callbacks = new RemoteCallbackList<>(); //回调列表

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("HotFixService", "onCreate: " );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getBooleanExtra("is_foreground", false)) {
            NotificationHelper.createBuilder(this, "后台运行中，正在更新资源");
        }

        if (intent != null) {
            // Falls back to the saved id, so the server only offers patches newer than the one
            // last applied for this app version.
            int patchId = intent.getIntExtra("patch_id", HotFixPrefs.getSavedPatchId());
            // 46 is the platform number used when the intent carries none.
            int platform = intent.getIntExtra("platform", 46);
            int version = AppHelper.getVersionCode();
            String osVer = intent.getStringExtra("os_version");
            // Spaces are stripped, so "Nexus 5" becomes "Nexus5", the form documented in
            // fetchPatch.
            String deviceModel = SystemUtils.getDeviceModel().replaceAll(" ", "");

            // Uses external cache storage when it is available, otherwise the internal cache
            // directory.
            String cacheDir = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : getCacheDir().getAbsolutePath();
            ServiceHandler handler = new ServiceHandler(this); //在服务中创建Handler，不指定Looper,因此默认使用主线程的Looper
            // Each start command spawns its own thread, so repeated starts can fetch concurrently.
            PatchThread pathchThread = new PatchThread(handler, patchId, platform, version, osVer, deviceModel, cacheDir);
            pathchThread.setName("hotfix thread");
            pathchThread.start();
        }
        // With START_STICKY the system may restart the service with a null intent, and the null
        // check above then skips any fetch.
        return START_STICKY;
    }

    /**
     * 保存补丁包信息，然后应用补丁包
     *
     * @param patchId  保存应用补丁包id
     * @param hotfixId 补丁包等级
     */
    public void applyPatch(int patchId, int hotfixId) {
        // The fix level is saved first, then the patch id, and only then is the patch installed.
        HotFixTinkerManager.saveFixLevel(hotfixId);
        HotFixPrefs.savePatchId(Integer.valueOf(patchId));
        //应用补丁
        HotFixTinkerManager.installPatchDefault();
        // The service stops right after the install call returns.
        finishService();
    }

    /**
     * 热修复流程结束时调用这个，关闭自己
     */
    public void finishService() {
        stopSelf();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        callbacks = null; //防止引用导致内存泄露
        super.onDestroy();
    }

    /**
     * 异步方式获取补丁包下载包+信息
     */
    static class PatchThread extends Thread {

        private ServiceHandler handler;

        //patch param
        private int patchId;
        private int platform;
        private int appVersion;
        private String osVersion;
        private String deviceModel;
        private String cacheDir;


        public PatchThread(ServiceHandler handler, int patchId, int platform, int appVersion, String osVersion, String
                deviceModel, String cacheDir) {
            this.handler = handler;
            this.patchId = patchId;
            this.platform = platform;
            this.appVersion = appVersion;
            this.osVersion = osVersion;
            this.deviceModel = deviceModel;
            this.cacheDir = cacheDir;
        }

        @Override
        public void run() {
            // fetchPatch blocks on network and file I/O, which is why it runs on this thread
            // instead of the main thread.
            HotFixInfo hotFixInfo = PatchManager.getInstance().fetchPatch(patchId, platform, appVersion, osVersion, deviceModel,
                    cacheDir);
            Message message = handler.obtainMessage();
            // A null result or a zero patch id means nothing to apply, which is sent as what 2.
            if (hotFixInfo == null || hotFixInfo.getPatchId() == 0 || handler == null) {
                message.what = 2;
                handler.sendMessage(message);
            } else {
                Log.d("hotfix", "call save patchid");
                message.what = 1;
                // The int fields arg1 and arg2 carry the patch id and level, so the message needs
                // no object payload.
                message.arg1 = hotFixInfo.getPatchId();
                message.arg2 = hotFixInfo.getPatchLevel();
                handler.sendMessage(message);
            }

        }
    }

    /**
     * 静态Handler只持有Service的弱引用，防止内存泄露
     */
    static class ServiceHandler extends Handler {

        private WeakReference<HotFixService> serviceRef;

        public ServiceHandler(HotFixService service) {
            this.serviceRef = new WeakReference<HotFixService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the service has already been collected, the message is dropped.
            if (serviceRef == null || serviceRef.get() == null) {
                return;
            }
            HotFixService service = serviceRef.get();
            // A what 1 message with a zero id matches neither branch and is ignored.
            if (msg.what == 1 && msg.arg1 != 0) {
                //应用补丁
                service.applyPatch(msg.arg1, msg.arg2);
            } else if (msg.what == 2) {
                //没有可用补丁时关闭HotFixService
                service.finishService();
            }
        }
    }

    /**
     * The register and unregister methods check for null because onDestroy clears the callback
     * list.
     */
    private final PatchCallbackStub binder = new PatchCallbackStub() {

        @Override
        public void registerCallback(PatchCallback cb) throws RemoteException {
            if (callbacks != null) {
                callbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallback(PatchCallback cb) throws RemoteException {
            if (callbacks != null) {
                callbacks.unregister(cb);
            }
        }
    };

}
