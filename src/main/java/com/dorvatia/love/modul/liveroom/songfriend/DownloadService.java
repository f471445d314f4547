/*
 * Runs song and file download requests in a background service. Static start helpers pack
 * arguments into intent extras, onStartCommand reads them back by action and hands them to one
 * static SongDownloadManager, and a delayed check stops the service once that manager has no
 * pending tasks. The manager outlives service instances and is released in onDestroy only when
 * nothing is pending, so queued work carries over to the next instance. Extra keys written by the
 * helpers must match the keys read in onStartCommand.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.dorvatia.love.common.notification.NotificationHelper;
import com.dorvatia.love.common.utils.VersionUtil;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.zaltatro.dorvatia.core.common.storage.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Started service that passes each intent to one shared SongDownloadManager and stops itself once the
 * queue stays empty.
 */
public class DownloadService extends Service {

    /**
     * Static so one manager and its queue are shared across service instances; onStartCommand
     * builds a new one only when it is null or released.
     */
    private static SongDownloadManager manager;
    private Handler handler;


    /**
     * Each queue-empty event schedules at most one stop check: message 0 is posted with a 15 s
     * delay and skipped while one is already waiting, so bursts of events do not stack checks. The
     * handler is created on first use.
     */
    SongDownloadManager.QueueEmptyListener listener = new SongDownloadManager.QueueEmptyListener() {
        @Override
        public void onQueueEmpty(SongDownloadManager manager) {
            FxLogger.debug("DownloadService", "onTaskQueueEmpty");
            if (handler == null) {
                handler = new DownloadHandler(DownloadService.this);
            }
            if (handler.hasMessages(0)) {
                return;
            }
            FxLogger.debug("DownloadService", "post check");
            handler.sendEmptyMessageDelayed(0, 15000);
        }
    };

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FxLogger.debug("DownloadService", "服务创建");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Set by sendServiceIntent; when true a foreground notification is shown, which is what a
    	// start through startForegroundService on Oreo and later requires.
    	if(intent.getBooleanExtra("is_foreground", false)){
           NotificationHelper.startForegroundNotification(this, "后台运行中，正在歌曲更新");
    	}
    	
        // Reuses the live manager, so tasks queued by an earlier instance keep running.
        if (manager == null || manager.isReleased()) {
            manager = new SongDownloadManager(getApplicationContext());
        }
        // Set on every start because the listener belongs to this service instance and posts to
        // its handler.
        manager.setQueueEmptyListener(listener);
        String hash = intent.getStringExtra("hash");
        String action = intent.getAction();
        if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_INSERT_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "添加下载");
            String singer = intent.getStringExtra("singer");
            String song = intent.getStringExtra("song");
            int songId = intent.getIntExtra("songId", 0);
            int albumId = intent.getIntExtra("albumId", 0);
            boolean multiTrack = intent.getBooleanExtra("multiTrack", false);
            boolean forward = intent.getBooleanExtra("forward", false);
            String fileType = intent.getStringExtra("fileType");
            boolean isPayMusic = intent.getBooleanExtra("isPayMusic", false);
            int taskType = intent.getIntExtra("taskType", 0);
            SongDownloadManager.DownloadTask task = new SongDownloadManager.DownloadTask(hash);
            task.singerName = singer;
            task.songName = song;
            task.songId = songId;
            task.multiTrack = multiTrack;
            task.isPayMusic = isPayMusic;
            task.taskType = taskType;
            // An empty or absent fileType leaves the task's own value in place.
            if(!TextUtils.isEmpty(fileType)){
                task.fileType = fileType;
            }
            long mixSongId = intent.getLongExtra("mixSongId", 0);
            task.mixSongId = mixSongId;
            File downloadDir = StorageUtils.getDownloadDir(getApplicationContext());
            manager.addTaskToDirectory(task, forward, downloadDir);
        } else if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_VIDEO_TASK".equals(action)) {
            String url = intent.getStringExtra("url");
            String saveName = intent.getStringExtra("savePath");
            int taskType = intent.getIntExtra("taskType", 0);
            manager.addDownloadTask(url, saveName, taskType);
        } else if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_UPDATE_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "修改任务");
            // 0, the default and what startUpdateTask sends, inserts and starts a task from full
            // file details; any other value, such as the 1 from startUpdateSingTask, only passes
            // singTime to updateTaskSize.
            int isSingTask = intent.getIntExtra("isSingTask", 0);
            if (isSingTask == 0) {// 更新下载状态
                String filePath = intent.getStringExtra("name");
                int size = intent.getIntExtra("size", 0);
                String url = intent.getStringExtra("path");
                int duration = intent.getIntExtra("duration", 0);
                int bitRate = intent.getIntExtra("bitRate", 0);
                String singer = intent.getStringExtra("singer");
                String song = intent.getStringExtra("display");
                int songId = intent.getIntExtra("songId", 0);
                int multiTrack  = intent.getIntExtra("multiTrack", 0);
                manager.insertAndStartTask(hash, filePath, size, url, duration, bitRate, singer, song, songId, multiTrack);
            } else {// 更新唱歌状态
                long singTime = intent.getLongExtra("singTime", 0);
                manager.updateTaskSize(hash, singTime);
            }

        } else if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_REMOVE_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "移除下载");
            manager.removeTask(hash);
        } else if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_DELETE_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "删除任务");
            manager.deleteTask(hash);
        } else if ("com.zaltatro.dorvatia.ACTION_DOWNLOAD_CHECK_TASK".equals(action)) {
            FxLogger.debug("DownloadService", "检查任务");
            manager.restoreTasks();
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so work resumes only when a new intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A manager with pending tasks is kept in the static field for the next instance to reuse.
        if (manager != null && !manager.hasPendingTasks()) {
            FxLogger.debug("DownloadService", "destory manager");
            manager.release();
            manager = null;
        } else {
            FxLogger.debug("DownloadService", "just destory");
        }
        // Removes the foreground notification that onStartCommand may have shown.
        if (VersionUtil.isOreoOrLater()) {
            stopForeground(true);
        }
    }

    /**
     * Holds the service weakly so a delayed stop check cannot keep a destroyed service alive; a
     * cleared reference turns the check into a no-op.
     */
    private static class DownloadHandler extends Handler {
        final WeakReference<DownloadService> serviceRef;

        private DownloadHandler(DownloadService service) {
            serviceRef = new WeakReference<DownloadService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService service = serviceRef.get();
            if (service == null) {
                FxLogger.debug("DownloadService", "handle service is null");
                return;
            }
            service.checkStop();
        }
    }

    private void checkStop() {
        FxLogger.debug("DownloadService", "checkStop");
        // If tasks remain, nothing is rescheduled here; the next queue-empty event posts a new
        // check.
        if (manager == null || manager.isReleased() || !manager.hasPendingTasks()) {
            FxLogger.debug("DownloadService", "stop service");
            if (manager != null) {
                // Detaching the listener first keeps a late queue-empty event from posting a check
                // to a stopping service.
                manager.setQueueEmptyListener(null);
            }
            stopSelf();
        }
    }

    /**
     * fileType, isPayMusic and taskType are not sent, so onStartCommand uses false and 0 for the
     * last two and leaves the task's fileType unchanged.
     */
    public static void startInsertTask(Context context, String hash, String singer, String song,
                                       int songId, int albumId, boolean multiTrack, long mixSongId,
                                       boolean forward) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.dorvatia.ACTION_DOWNLOAD_INSERT_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        intent.putExtra("singer", singer);
        intent.putExtra("song", song);
        intent.putExtra("songId", songId);
        intent.putExtra("albumId", albumId);
        intent.putExtra("forward", forward);
        intent.putExtra("multiTrack", multiTrack);
        intent.putExtra("mixSongId", mixSongId);
        sendServiceIntent(context, intent);
    }

    /**
     * Keys differ from parameter names: filePath goes under name, url under path, song under
     * display, multiTrache under multiTrack; isSingTask is left out, so it reads as 0 and takes
     * the insert-and-start branch.
     */
    public static void startUpdateTask(Context context, String hash, String filePath, int size,
                                       String url, int duration, int bitRate, String singer,
                                       String song, int songId, int multiTrache) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.dorvatia.ACTION_DOWNLOAD_UPDATE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        intent.putExtra("name", filePath);
        intent.putExtra("size", size);
        intent.putExtra("path", url);
        intent.putExtra("duration", duration);
        intent.putExtra("bitRate", bitRate);
        intent.putExtra("singer", singer);
        intent.putExtra("display", song);
        intent.putExtra("songId", songId);
        intent.putExtra("multiTrack", multiTrache);
        sendServiceIntent(context, intent);
    }

    /**
     * Sends isSingTask 1 so onStartCommand only updates the task from singTime.
     */
    public static void startUpdateSingTask(Context context, String hash, long singTime) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.dorvatia.ACTION_DOWNLOAD_UPDATE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isSingTask", 1);
        intent.putExtra("hash", hash);
        intent.putExtra("singTime", singTime);
        sendServiceIntent(context, intent);
    }

    public static void startRemoveTask(Context context, String hash) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.dorvatia.ACTION_DOWNLOAD_REMOVE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        sendServiceIntent(context, intent);
    }
    
    
	/**
	 * Flags the intent with whether FileDownloadUtils says the service must run in the foreground;
	 * on Oreo and later that case uses startForegroundService, otherwise startService. Any
	 * exception from starting is caught and printed, so callers get no failure result.
	 */
	private static void sendServiceIntent(Context context,Intent intent){
    	try{
	    	boolean isSystemProcessForeground = com.liulishuo.filedownloader.util.FileDownloadUtils.needMakeServiceForeground(context); 		
			intent.putExtra("is_foreground", isSystemProcessForeground);
			if(VersionUtil.isOreoOrLater() && isSystemProcessForeground){
	                context.startForegroundService(intent);
			}else{
				context.startService(intent);
			}
    	} catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    
}
