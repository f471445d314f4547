/*
 * Runs a queue of song and plain file downloads on one background thread, one task at a time. It
 * keeps each song's DownloadItem in DownloadStore and broadcasts every change inside the app.
 * Callers may queue from any thread; each enqueue hands the worker one runNext call that takes the
 * front of the queue, so forward tasks jump ahead. A song task with no address first asks the song
 * info service for one, then streams the file to its target and checks it. When a run leaves the
 * queue empty, the listener is told on the main thread.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads songs one at a time for DownloadService, and tells it on the main thread when the
 * queue runs empty. A song task knows only its hash: its file's
 * address comes from the song info service. Every change of an item is stored in DownloadStore and
 * broadcast to DownloadController.
 */
public class SongDownloadManager {
    static final String SONG_INFO_URL = "http://mobilecdn.example/new/app/i/song.php";

    private final Context context;
    private final DownloadStore store;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single thread, so downloads never overlap and at most one task is current.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this, like current, because callers and the worker both touch it.
     */
    private final LinkedList<DownloadTask> queue = new LinkedList<>();
    /**
     * The task the worker is running, or null between tasks. hasPendingTasks counts it, so a
     * running download keeps the manager from looking idle after the queue drains.
     */
    private DownloadTask current;
    /**
     * Volatile because callers set it while the worker and main thread read it.
     */
    private volatile boolean released;
    private QueueEmptyListener queueEmptyListener;

    public interface QueueEmptyListener {
        void onQueueEmpty(SongDownloadManager manager);
    }

    public static class DownloadTask {
        public final String hash;
        public String singerName;
        public String songName;
        public int songId;
        public boolean multiTrack;
        public boolean isPayMusic;
        public int taskType;
        public String fileType = "mp3";
        public long mixSongId;
        String url;
        File target;
        /**
         * Set from other threads by cancel. run checks it between steps and the copy loop before
         * each read, so a cancel stops a running download within one 16 KB buffer.
         */
        volatile boolean cancelled;

        public DownloadTask(String hash) {
            this.hash = hash;
        }
    }

    public SongDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.store = new DownloadStore(this.context);
    }

    public void setQueueEmptyListener(QueueEmptyListener listener) {
        this.queueEmptyListener = listener;
    }

    public boolean isReleased() {
        return released;
    }

    public synchronized boolean hasPendingTasks() {
        return current != null || !queue.isEmpty();
    }

    public void release() {
        released = true;
        synchronized (this) {
            // Tasks not yet started are dropped. runNext calls already handed to the worker still
            // run, find nothing to poll, and the listener check then sees released and does
            // nothing.
            queue.clear();
        }
        worker.shutdown();
        store.close();
    }

    /**
     * Queues a song by its hash; forward puts it before the waiting ones.
     */
    public void addTaskToDirectory(DownloadTask task, boolean forward, File dir) {
        // The file is named after the hash with the task's file type: for example, hash ab12 with
        // the default type gives ab12.mp3 inside dir.
        task.target = new File(dir, task.hash + "." + task.fileType);
        // Reuses a stored item, keeping earlier fields such as size and path, or starts a new one.
        // Status and progress are reset to waiting and zero.
        DownloadItem item = itemOf(task.hash);
        item.setSinger(task.singerName);
        item.setName(task.songName);
        item.setDisplayName(task.songName);
        item.setSongId(task.songId);
        item.setMultiTrack(task.multiTrack ? 1 : 0);
        item.setMixSongId(task.mixSongId);
        item.setStatus(0);
        item.setProgress(0);
        changed(item);
        // Queued only after the item is saved and broadcast, so listeners see the waiting state
        // before the worker can change it.
        enqueue(task, forward);
    }

    /**
     * Queues a plain file download with no item behind it.
     */
    public void addDownloadTask(String url, String savePath, int taskType) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            return;
        }
        // No hash, so run keeps no item for this task: nothing is stored or broadcast for it, and
        // cancel cannot reach it.
        DownloadTask task = new DownloadTask(null);
        task.url = url;
        task.target = new File(savePath);
        task.taskType = taskType;
        enqueue(task, false);
    }

    /**
     * Stores what is known of a song and downloads it from url (or from its info when url is empty).
     */
    public void insertAndStartTask(String hash, String filePath, int size, String url, int duration, int bitRate,
                                   String singer, String song, int songId, int multiTrack) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        DownloadItem item = itemOf(hash);
        // Only non-empty or positive values overwrite what is stored, while multiTrack is always
        // taken as given. The song name goes to displayName only.
        if (!TextUtils.isEmpty(filePath)) item.setPath(filePath);
        if (size > 0) item.setSize(size);
        if (!TextUtils.isEmpty(url)) item.setUrl(url);
        if (duration > 0) item.setDuration(duration);
        if (bitRate > 0) item.setBitRate(bitRate);
        if (!TextUtils.isEmpty(singer)) item.setSinger(singer);
        if (!TextUtils.isEmpty(song)) item.setDisplayName(song);
        if (songId > 0) item.setSongId(songId);
        item.setMultiTrack(multiTrack);
        // A song already marked done whose file still exists is not downloaded again; the item is
        // only saved and broadcast with the new details.
        if (item.getStatus() == 1 && item.getPath() != null && new File(item.getPath()).exists()) {
            changed(item);
            return;
        }
        DownloadTask task = new DownloadTask(hash);
        task.url = item.getUrl();
        // An existing path is reused; otherwise the file goes to the download directory as the
        // hash plus .mp3.
        task.target = !TextUtils.isEmpty(item.getPath()) ? new File(item.getPath())
                : new File(com.zaltatro.dorvatia.core.common.storage.StorageUtils.getDownloadDir(context), hash + ".mp3");
        item.setStatus(0);
        changed(item);
        enqueue(task, false);
    }

    /**
     * Stores singTime on an existing item without broadcasting it. An unknown hash is ignored.
     */
    public void updateTaskSize(String hash, long singTime) {
        DownloadItem item = store.query(hash);
        if (item != null) {
            item.setSingTime(singTime);
            store.save(item);
        }
    }

    /** Takes a task out of the queue and forgets its item; a downloaded file stays. */
    public void removeTask(String hash) {
        // Cancels first, so a queued or running task stops before its row is deleted. The delete
        // broadcast carries only the hash.
        cancel(hash);
        store.delete(hash);
        Intent intent = new Intent("com.zaltatro.dorvatia.ACTION_DELETE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        context.sendBroadcast(intent);
    }

    /** Like removeTask, and deletes the file as well. */
    public void deleteTask(String hash) {
        // Read before removeTask deletes the row, because the path is still needed to delete the
        // file.
        DownloadItem item = store.query(hash);
        removeTask(hash);
        if (item != null && item.getPath() != null) {
            new File(item.getPath()).delete();
        }
    }

    /** Queues again every stored song that is not downloaded yet. */
    public void restoreTasks() {
        for (DownloadItem item : store.queryAll()) {
            // Only status 1 is skipped, so waiting, failed, check-failed and items left in the
            // downloading state are all queued again.
            if (item.getStatus() != 1) {
                DownloadTask task = new DownloadTask(item.getHash());
                task.url = item.getUrl();
                task.target = item.getPath() != null ? new File(item.getPath())
                        : new File(com.zaltatro.dorvatia.core.common.storage.StorageUtils.getDownloadDir(context), item.getHash() + ".mp3");
                enqueue(task, false);
            }
        }
    }

    private DownloadItem itemOf(String hash) {
        DownloadItem item = store.query(hash);
        return item != null ? item : new DownloadItem(hash);
    }

    /**
     * Marks tasks instead of removing them: a marked task still leaves the queue through runNext,
     * which skips it. Plain file tasks have a null hash and never match.
     */
    private synchronized void cancel(String hash) {
        for (DownloadTask t : queue) {
            if (hash.equals(t.hash)) {
                t.cancelled = true;
            }
        }
        if (current != null && hash.equals(current.hash)) {
            current.cancelled = true;
        }
    }

    private void enqueue(DownloadTask task, boolean forward) {
        // After release nothing more is queued or handed to the worker, whose executor has been
        // shut down.
        if (released) {
            return;
        }
        synchronized (this) {
            if (forward) {
                queue.addFirst(task);
            } else {
                queue.addLast(task);
            }
        }
        // One runNext per queued task, so the number of worker runs matches the number of tasks
        // even when forward changes their order.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
    }

    private void runNext() {
        DownloadTask task;
        synchronized (this) {
            // Setting current under the same lock as the poll means hasPendingTasks never catches
            // the task in neither place.
            task = queue.pollFirst();
            current = task;
        }
        if (task != null && !task.cancelled) {
            run(task);
        }
        boolean empty;
        synchronized (this) {
            current = null;
            empty = queue.isEmpty();
        }
        if (empty) {
            // on the main thread, where the service handles it
            main.post(new Runnable() {
                @Override
                public void run() {
                    QueueEmptyListener listener = queueEmptyListener;
                    if (listener != null && !released && !hasPendingTasks()) {
                        listener.onQueueEmpty(SongDownloadManager.this);
                    }
                }
            });
        }
    }

    private void run(DownloadTask task) {
        // Plain file tasks have no item, so every item step below is skipped for them.
        DownloadItem item = task.hash == null ? null : itemOf(task.hash);
        try {
            // Only a song task with no address asks the song info service; the returned size, bit
            // rate and length replace the stored ones.
            if (TextUtils.isEmpty(task.url) && task.hash != null) {
                DownloadInfo info = requestInfo(task.hash);
                task.url = info.url;
                if (item != null) {
                    item.setSize(info.fileSize);
                    item.setBitRate(info.bitRate);
                    item.setDuration(info.timeLength);
                }
            }
            // A cancel during the info request ends the task with no further save or broadcast.
            if (task.cancelled) {
                return;
            }
            if (item != null) {
                item.setUrl(task.url);
                item.setPath(task.target.getAbsolutePath());
                item.setStatus(2);
                changed(item);
            }
            download(task, item);
            // The partial file of a cancelled download is deleted, and no status after 2 is
            // broadcast for it.
            if (task.cancelled) {
                task.target.delete();
                return;
            }
            if (item != null) {
                item.setProgress(item.getSize());
                // The finished file is checked against the hash: a valid file gets status 1,
                // otherwise 4.
                item.setStatus(SongFileVerifier.isValidFile(item.getPath(), item.getHash()) ? 1 : 4);
                changed(item);
            }
        } catch (Exception e) {
            // Any exception, whether from the info request, an HTTP error or a file write, marks
            // the item 3 unless the task was cancelled.
            if (item != null && !task.cancelled) {
                item.setStatus(3);
                changed(item);
            }
        }
    }

    private DownloadInfo requestInfo(String hash) throws Exception {
        Request request = new Request.Builder().url(SONG_INFO_URL + "?cmd=playInfo&hash=" + hash).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("song info " + response.code());
            }
            ShortVideoDownloadInfo info = new Gson().fromJson(response.body().string(), ShortVideoDownloadInfo.class);
            // The answer counts only with status 1 and a non-empty first url. Anything else fails
            // the task the same way an HTTP error does.
            if (info == null || info.status != 1 || info.url == null || info.url.length == 0 || TextUtils.isEmpty(info.url[0])) {
                throw new java.io.IOException("no song file for " + hash);
            }
            return info.convertInfo();
        }
    }

    private void download(DownloadTask task, DownloadItem item) throws Exception {
        File parent = task.target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(task.url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new java.io.IOException("download " + response.code());
            }
            // contentLength is -1 when the length is unknown; the positive check then keeps the
            // size from the song info.
            long total = response.body().contentLength();
            if (item != null && total > 0) {
                item.setSize(total);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(task.target);
            try {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                int n;
                // Cancel is checked before each read, and read returns -1 at the end of the
                // stream. Progress changes only in memory here and reaches the store with the next
                // changed call.
                while (!task.cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (item != null) {
                        item.setProgress(done);
                    }
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Saves before broadcasting, so a receiver that queries the store sees the same state. The
     * Intent is limited to this app's package.
     */
    private void changed(DownloadItem item) {
        store.save(item);
        Intent intent = new Intent("com.zaltatro.dorvatia.ACTION_DOWNLOAD_CHANGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("item", item);
        context.sendBroadcast(intent);
    }
}
