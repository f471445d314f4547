/*
 * Checks the server for a newer app version, shows the update screen, and downloads and installs
 * the new package. `checkUpdate` and `requestVersion` both store the server's latest version code
 * in shared preferences and keep the reply in the shared `version` field, which `fetchUpdateInfo`
 * later overwrites before opening the update screen. `startUpdate` hands `.apk` URLs to the system
 * DownloadManager and other URLs to a browser. While a download runs, a polling task on the
 * main-looper handler reports progress to the listener. A one-shot broadcast receiver then
 * installs the file only when its signing certificate's MD5 matches that of the installed app.
 * `onDestroy` clears the handler so polling stops.
 */
package com.dorvatia.love.modul.user.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.AppResources;
import com.dorvatia.love.common.utils.DecimalMath;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.core.network.api.SafeApiCallback;
import com.dorvatia.love.core.params.VersionChecker;
import com.dorvatia.love.modul.ActivityNavigator;
import com.dorvatia.love.modul.liveroom.delegate.MessageFactory;
import com.dorvatia.love.modul.liveroom.events.MessageHandlerPresenter;
import com.dorvatia.love.modul.user.entity.SimpleEntity;
import com.dorvatia.love.modul.user.entity.VersionEntity;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.io.File;

/**
 * Presenter whose activity receives dispatched messages only if it implements MessageCallback;
 * otherwise the callback stays null.
 */
public class UpdateDelegate extends MessageHandlerPresenter {


    /**
     * Starts as an empty entity so `getVersion` and `fetchUpdateInfo` never see null before the
     * first server reply; each successful query replaces it.
     */
    private VersionEntity version = new VersionEntity();

    public UpdateDelegate(Activity activity) {
        super(activity, null);
        if (activity instanceof MessageCallback) {
            super.setCallback((MessageCallback) activity);
        }
    }

    /**
     * Queries the server version and decides between the remote update check and the update
     * screen; `showToast` marks a user-started check, which also gets toasts for both branches and
     * for errors.
     */
    @SuppressWarnings("unchecked")
    public void checkUpdate(final boolean showToast) {
        LiveApiRequests.queryAppVersion(new SafeApiCallback<VersionEntity>() {
            @Override
            public void handleData(VersionEntity data) {
                // The latest server version code is saved before any branching, so other screens
                // can read it even when no dialog opens.
                FxLogger.debug("UpdateDelegate", data.toString());
                /**
                 * 保存服务器上最新的版本信息
                 */
                SharedPrefs.writeSharedData(getActivity3(), "NEW_VERSION_CODE", data.getNewVersion());

                version = data;

                // Version code previously stored under "version_code", defaulting to 0 when
                // absent, so a fresh install compares as older than any positive server version.
                int version_code = (int) SharedPrefs.readSharedData(getActivity3(), "version_code", 0);
                // A reply flagged new goes to the VersionChecker path, which fills in the download
                // details itself; other replies may open the update screen directly.
                if (data.isNew()) {
                    if (showToast) {
                        ToastUtils.showShort(AppResources.getString(R.string.fa_is_now));
                    }
                    fetchUpdateInfo();
                } else {
                    // Opens the update screen when an update is forced, the user asked, or the
                    // stored code is lower; for example stored 0 against server 5 opens it even
                    // without a toast.
                    if (data.needForceUpdate()
                            || showToast
                            || version_code < data.getNewVersion()) {
                        ActivityNavigator.openUpdate(getActivity3(), data);
                    }
                }
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<VersionEntity>> res) {
                if (showToast) {
                    ToastUtils.showShort(R.string.fa_check_new_version_error);
                }
            }
        });
    }

    /**
     * 不需要弹窗提示
     */
    public void requestVersion() {
        // Silent variant that shows nothing and forwards the reply to the message callback as
        // message 1; failures are ignored.
        LiveApiRequests.queryAppVersion(new SafeApiCallback<VersionEntity>() {
            @Override
            public void handleData(VersionEntity data) {
                version = data;
                SharedPrefs.writeSharedData(getActivity3(), "NEW_VERSION_CODE", data.getNewVersion());
                dispatchMessage(MessageFactory.obtainMessage(1, data));
            }

            @Override
            public void handleResponse(HttpResponse<BaseResponseEntity<VersionEntity>> res) {
            }
        });
    }

    /**
     * Fetches download details from VersionChecker and copies them into the shared `version`
     * entity before opening the update screen with it.
     */
    public void fetchUpdateInfo() {
        VersionChecker checker = new VersionChecker();
        checker.checkUpdate(new VersionChecker.UpdateCallback() {
            @Override
            public void onUpdateAvailable(SimpleEntity info) {
                // Drops the result when the presenter is no longer usable, so nothing is opened on
                // a finished activity.
                if (isUnavailable()) {
                    return;
                }
                if (info != null) {
                    // Keeps the server's description when the checker supplies no remark.
                    if (!TextUtils.isEmpty(info.remark)) {
                        version.setDesc(info.remark);
                    }
                    // `text` becomes the download URL, `typeCode` the new version code and `state`
                    // the need-update flag, and the entity is marked new.
                    version.setDownloadUrl(info.text);
                    version.setNewVersion(info.typeCode);
                    version.setIsNew(1);
                    version.setIsNeedUpdate(info.state);
                    ActivityNavigator.openUpdate(getActivity3(), version);
                }
            }

            @Override
            public void onCheckFailed() {
            }
        });
    }

    public VersionEntity getVersion() {
        return version;
    }

    /**
     * 下载客户端
     */
    public void startUpdate(String updateUrl) {
        // Only a non-empty URL ending in ".apk" is downloaded in-app; if that path throws, and for
        // any other non-empty URL, it opens in a browser; a null or empty URL does nothing.
        if (!TextUtils.isEmpty(updateUrl)
                && updateUrl.endsWith(".apk")
                && Build.VERSION.SDK_INT >= 9) {
            try {
                downloadApk(getActivity3(), updateUrl);
            } catch (Exception e) {
                openInBrowser(getActivity3(), updateUrl);
            }
        } else if (!TextUtils.isEmpty(updateUrl)) {
            openInBrowser(getActivity3(), updateUrl);
        }
    }

    /**
     * 下载监听器
     */
    private DownloadListener2 listener;

    /**
     * 下载进度通知
     */
    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Builds the same file name that `downloadApk` uses as its destination, so the receiver's
     * fallback path points at the file DownloadManager writes; a negative hash keeps its minus
     * sign in the name.
     */
    public String getApkFilePath(String updateUrl) {
        String fileName = "qianban_" + updateUrl.hashCode() + ".apk";
        File appDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return  new File(appDownload,fileName).getAbsolutePath();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void downloadApk(Context context, String urlString) {
        String fileName = "qianban_" + urlString.hashCode() + ".apk";
        String apkFilePath = getApkFilePath(urlString);
        DownloadReceiver receiver = new DownloadReceiver(apkFilePath);
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context before enqueueing, so a broadcast cannot arrive
        // before the receiver exists and it outlives the activity.
        context.getApplicationContext().registerReceiver(receiver, filter);

        try {
            downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(urlString));
            request.setTitle("牵伴更新");
            request.setDescription("正在下载...");

            request.setVisibleInDownloadsUi(true);
            request.setShowRunningNotification(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadId = downloadManager.enqueue(request);
        } catch (RuntimeException e) {
            context.getApplicationContext().unregisterReceiver(receiver);
            throw e;
        }
        // Gives the receiver the exact id, which it prefers over the id carried in the broadcast.
        receiver.setDownloadId(downloadId);
        //启动进度更新器
        downloadTask = new DownloadProgressTask();
        downloadTask.setDownloadId(downloadId);
        handler.post(downloadTask);
        if (listener != null) {
            listener.onStarted();
        }
    }

    /**
     * Holds the DownloadManager from the most recent `downloadApk` call; null until then.
     */
    DownloadManager downloadManager;

    /**
     * Id of the most recent enqueued download; -1 until one is enqueued.
     */
    private long downloadId = -1;

    /**
     * Main-looper handler, so progress polls and their listener callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadProgressTask downloadTask;

    /**
     * 进度查询器
     */
    private class DownloadProgressTask implements Runnable {

        /**
         * Id this poller queries; set before the task is first posted.
         */
        public long downloadId = -1;

        public void setDownloadId(long id) {
            downloadId = id;
        }

        /**
         * Reads bytes so far, total size and status for one download; reports progress, then
         * either finishes on success or failure or posts itself again after 200 ms.
         */
        public void run() {
            // Slots are downloaded bytes, total bytes and status; if the query fails or returns no
            // row the status stays 0, which matches no terminal state, so polling continues.
            long[] bytesAndStatus = new long[]{0, 0, 0};
            DownloadManager downloadManager = (DownloadManager) getActivity3()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = null;
            String apkFileAbsPath = null;
            try {
                c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    // 已经下载的字节数
                    bytesAndStatus[0] = c
                            .getLong(c
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // 总需下载的字节数
                    bytesAndStatus[1] = c
                            .getLong(c
                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // 状态所在的列索引
                    bytesAndStatus[2] = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                        String uriString = c.getString(c.getColumnIndex("local_uri"));
                        apkFileAbsPath = uriString;
                        if (!TextUtils.isEmpty(uriString) && uriString.startsWith("file://")) {
                            apkFileAbsPath = uriString.substring(7);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Progress is reported only once a positive total size is known, which also prevents
            // dividing by zero.
            if (listener != null && bytesAndStatus[1] > 0) {
                int progress = (int) DecimalMath.instance.multiplyToTwoPlaces(DecimalMath.instance.divideToTenPlaces(
                        bytesAndStatus[0], bytesAndStatus[1]), 100.0);
                listener.onProgress(progress, bytesAndStatus[0], bytesAndStatus[1]);
            }
            if (DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                if (listener != null) {
                    listener.onComplete(apkFileAbsPath);
                }
            } else if (DownloadManager.STATUS_FAILED == bytesAndStatus[2]) {
                if (listener != null) {
                    listener.onFailed();
                }
            } else {
                // Reschedules itself; onDestroy() cancels all pending polls, and the terminal
                // states stop the loop.
                handler.postDelayed(this, 200);
            }
        }
    }

    /**
     * Static so it keeps no reference to the presenter or its activity; it installs the finished
     * download, and each instance unregisters itself after handling one broadcast.
     */
    static class DownloadReceiver extends BroadcastReceiver {

        /**
         * 更新的安装包物理路径
         */
        private String apkPath = "";

        private long downloadId = -1;

        public DownloadReceiver(String path) {
            apkPath = path;
        }

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (context == null || intent == null) {
                FxLogger.warn("UpdateDelegate", "context == null || intent == null");
                return;
            }
            FxLogger.warn("UpdateDelegate", "intent.getAction() = " + intent.getAction());
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                FxLogger.warn("DownloadManager.ACTION_DOWNLOAD_COMPLETE 接收到广播");
                // An id set through `setDownloadId` wins; the broadcast's id is used only when
                // none was set.
                if (downloadId == -1) {
                    downloadId = intent
                            .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                }
                // With no id at all, the receiver falls back to installing whatever exists at the
                // expected path.
                if (downloadId == -1) {
                    installFromPath(context, apkPath);
                } else {
                    handleDownloadStatus(context, downloadId);
                }
            }
            // 用完后注销receiver
            try {
                // Unregistering can throw if the receiver is already gone; that is ignored.
                context.getApplicationContext().unregisterReceiver(this);
            } catch (Exception e) {
            }
        }

        public void setDownloadId(long id) {
            downloadId = id;
        }

        /**
         * Installs only an existing file whose first signing certificate hashes to the same MD5 as
         * the installed app's; a missing, unreadable or mismatched file is skipped, the last two
         * with a log entry.
         */
        private void installFromPath(Context context, String path) {
            File uriFile = new File(path);
            if (!uriFile.exists()) {
                return;
            }
            String targetSignature = getArchiveSignature(context, path);
            if (targetSignature == null
                    || !targetSignature.equals(getInstalledSignature(context, context.getPackageName()))) {
                FxLogger.warn("UpdateDelegate", "apk signature mismatch: " + path);
                return;
            }
            SystemUtils.installApk(context, uriFile);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private void handleDownloadStatus(Context context, long id) {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            String uriString = null;
            Cursor c = null;
            try {
                c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    // 下载文件的状态
                    int status = c.getInt(c.getColumnIndex("status"));
                    // The "uri" column is the original request URL, used for the browser fallback.
                    uriString = c.getString(c.getColumnIndex("uri"));
                    switch (status) {
                        // Paused and pending fall through to the running case, so all three only
                        // log and wait.
                        case DownloadManager.STATUS_PAUSED:
                            FxLogger.verbose("STATUS_PAUSED");
                        case DownloadManager.STATUS_PENDING:
                            FxLogger.verbose("STATUS_PENDING");
                        case DownloadManager.STATUS_RUNNING:
                            FxLogger.verbose("STATUS_RUNNING");
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // 下载完毕
                            FxLogger.verbose("下载完成");
                            String localUriString = c
                                    .getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String checkFilePath = localUriString;
                            if (TextUtils.isEmpty(localUriString)) {
                                // 获取不到就用旧的缓存路径
                                checkFilePath = apkPath;
                            } else if (localUriString.startsWith("file://")) {
                                checkFilePath = localUriString.substring(7);
                            }

                            // 首先，比较签名是否一致
                            String targetSignature = getArchiveSignature(context, checkFilePath);

                            // An archive whose signature cannot be read is treated as a broken
                            // download: the entry and its file are removed and the URL opens in a
                            // browser.
                            if (targetSignature == null) {
                                ToastUtils.showShort(context, "牵伴更新安装包下载失败,请重新下载!");
                                // 删除已下载的文件
                                downloadManager.remove(id);
                                openInBrowser(context, uriString);
                                return;
                            }
                            String currentSignature = getInstalledSignature(context,
                                    context.getPackageName());
                            // On a match, `installFromPath` runs the same signature check again
                            // before installing.
                            if (targetSignature.equals(currentSignature)) {
                                // 进行更新
                                installFromPath(context, checkFilePath);
                            } else {
                                ToastUtils.showLong(context, "牵伴更新安装包与当前签名不一置!请卸载当前应用再安装。");
                            }

                            break;
                        // Failure removes the download entry and offers the same URL in a browser.
                        case DownloadManager.STATUS_FAILED:
                            // 下载失败
                            ToastUtils.showLong(context, "牵伴更新安装包下载失败,请重新下载!");
                            downloadManager.remove(id);
                            openInBrowser(context, uriString);
                            break;
                    }
                }
            } finally {
                // Close errors are only logged, so they cannot hide an earlier exception or stop
                // the install flow.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        FxLogger.verbose("Cursor .close关闭异常");
                    }
                }
            }
        }

    }

    /**
     * 下载回调
     *
     */
    public interface DownloadListener2 {

        /**
         * Called on the thread that ran `downloadApk`, right after the progress poll is posted.
         */
        public void onStarted();

        /**
         * `progress` is a whole percentage and the other two are byte counts; delivered on the
         * main thread every 200 ms while the download runs.
         */
        public void onProgress(int progress, long downloaded, long allSize);

        /**
         * @param savePath 已经下载好的文件所在的绝对路径
         */
        public void onComplete(String savePath);

        /**
         * Called once when DownloadManager reports failure; polling stops afterwards.
         */
        public void onFailed();
    }

    /**
     * 在浏览器打开地址
     */
    private static void openInBrowser(Context context, String url) {
        // NEW_TASK is required because the receiver calls this with a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the view intent, the stock browser component is tried explicitly;
            // if that fails too, a toast is shown.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                ToastUtils.showShort("启动下载异常!");
            }
        }
    }

    /**
     * MD5 of the first signing certificate of an unpacked archive; null when the file cannot be
     * parsed or has no signatures.
     */
    public static String getArchiveSignature(Context context, String path) {
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_SIGNATURES);
        String md5SignatureString = null;
        if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
            Signature sig = pi.signatures[0];
            md5SignatureString = Md5Utils.md5(sig.toByteArray());
        }
        return md5SignatureString;
    }

    /**
     * Same MD5 for an installed package; null when the package is not found or has no signatures.
     */
    static String getInstalledSignature(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String md5SignatureString = null;
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                Signature sig = info.signatures[0];
                md5SignatureString = Md5Utils.md5(sig.toByteArray());
            }
            return md5SignatureString;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes every pending progress poll so no callback reaches a destroyed screen; the
        // receiver on the application context is left in place.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }



}
