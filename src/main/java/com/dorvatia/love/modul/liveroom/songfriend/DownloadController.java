/*
 * Keeps one process-wide cache of download items keyed by hash and passes changes on to registered
 * listeners. The first addListener call loads every stored item from DownloadStore and registers a
 * broadcast receiver; broadcasts then update or remove cache entries and notify the listeners.
 * When removeListener empties the listener list, the receiver is unregistered and the cache is
 * dropped, so the next addListener reloads from storage. The start and delete methods only hand
 * work to DownloadService, and the cache changes only when a broadcast comes back.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.love.core.stats.UmengTracker;
import com.zaltatro.common.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载队列的控制器
 */
public class DownloadController {
	/**
	 * volatile so a thread that sees a non-null instance in the unlocked check also sees its fully
	 * constructed fields.
	 */
	private static volatile DownloadController instance;
	private Context appContext;

	/**
	 * 获得下载控制类的实例
	 * 
	 * @param context 应用的Context
	 * @return 下载控制器的实例
	 */
	public static DownloadController getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadController.class) {
				if (instance == null) {
					instance = new DownloadController(context);
				}
			}
		}
		return instance;
	}

	private DownloadController(Context context) {
		// Only the application context is kept, so the singleton does not hold an Activity alive.
		appContext = context.getApplicationContext();
	}

	private List<DownloadListener2> listeners;
	/**
	 * Null until the first addListener and again after the last listener is removed; null means
	 * not loaded rather than empty.
	 */
	private HashMap<String, DownloadItem> downloadItems;
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// A delete broadcast carries only the hash; an empty hash is ignored without notifying
			// anyone.
			if ("com.zaltatro.dorvatia.ACTION_DELETE_TASK".equals(intent.getAction())) {
				String hash = intent.getStringExtra("hash");
				if (TextUtils.isEmpty(hash)) {
					return;
				}
				if (downloadItems != null) {
					downloadItems.remove(hash);
				}
				if (listeners != null && !listeners.isEmpty()) {
					// Iterating over a copy lets a listener add or remove listeners inside its
					// callback without a ConcurrentModificationException on the shared list.
					ArrayList<DownloadListener2> cloned = new ArrayList<>(listeners);
					for (DownloadListener2 l : cloned) {
						l.onDownloadDeleted(hash);
					}
				}
				return;
			}
			try {
				// Any other action is treated as a change carrying a parcelled item; an item
				// without a hash cannot be keyed and is dropped.
				DownloadItem item = intent.getParcelableExtra("item");
				if (item == null || item.getHash() == null) {
					return;
				}
				if (downloadItems != null)
					downloadItems.put(item.getHash(), item);
				if (listeners != null && !listeners.isEmpty()) {
					ArrayList<DownloadListener2> cloned = new ArrayList<>(listeners);
					for (DownloadListener2 l : cloned) {
						l.onDownloadChanged(item);
					}
				}
			} catch (Exception e) {
				// Failures while reading the extras or inside a listener callback are reported
				// instead of crashing the receiver, and the remaining listeners are skipped.
				UmengTracker.reportError(AppHelper.getApplication(),
						"DownloadController#" + Log.getStackTraceString(e));
			}
		}
	};

	/**
	 * 添加监听器
	 * 
	 * @param listener 监听器
	 */
	public void addListener(DownloadListener2 listener) {
		if (listener != null) {
			if (listeners == null) {
				listeners = new ArrayList<>();
			}
			listeners.add(listener);
		}
		// Runs even when the listener is null, so a null call still loads the cache and registers
		// the receiver.
		if (downloadItems == null) {
			downloadItems = new HashMap<>();
			DownloadStore store = new DownloadStore(appContext);
			List<DownloadItem> itemList = store.queryAll();
			for (DownloadItem item : itemList) {
				if (item == null)
					continue;
				downloadItems.put(item.getHash(), item);
			}
			store.close();

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.dorvatia.ACTION_DOWNLOAD_CHANGE");
			filter.addAction("com.zaltatro.dorvatia.ACTION_DELETE_TASK");

			try {
				// On Android 13 and later the receiver is registered as not exported, so
				// broadcasts from other apps are not delivered to it; registration failures are
				// ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					appContext.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					appContext.registerReceiver(downloadReceiver, filter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 移除监听器
	 * 
	 * @param listener 监听器
	 */
	public void removeListener(DownloadListener2 listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
		// Also runs when no listener was ever added; unregistering a receiver that is not
		// registered throws, which the empty catch absorbs.
		if (listeners == null || listeners.isEmpty()) {
			try {
				appContext.unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
			}
			if (downloadItems != null) {
				downloadItems.clear();
			}
			downloadItems = null;
			listeners = null;
		}
	}

	/**
	 * 获得下载项
	 * 
	 * @param hash 下载项的hash值，唯一标识
	 * @return 下载项
	 */
	public DownloadItem getDownloadItem(String hash) {
		if (downloadItems != null) {
			// Returns null both for an unknown hash and whenever the cache is not loaded.
			return downloadItems.get(hash);
		}
		return null;
	}

	/**
	 * 开始下载
	 * @param hash 歌曲哈希
	 * @param songName 歌名
	 * @param singerName 歌手
	 * @param duration 时长
	 * @param albumId 专辑ID
	 * @param multiTrack 是否为单双轨
	 * @param size 歌曲大小
	 */
	public void startDownload(String hash, String songName, String singerName, int duration,
							  int albumId, boolean multiTrack, long size) {
		DownloadService.startInsertTask(appContext, hash, songName, singerName, duration, albumId,
				multiTrack, size, true);
	}

	/**
	 * 开始下载
	 * @param hash 歌曲哈希
	 * @param path 歌曲路径
	 * @param songId 歌曲ID
	 * @param songName 歌名
	 * @param albumId 专辑ID
	 * @param singerName 歌手
	 * @param size 歌曲大小
	 * @param duration 时长
	 */
	public void startDownloadWithInfo(String hash, String path, int songId, String songName, int albumId,
									  int albumInfo, String singerName, String displayName, int size, int duration) {
		DownloadService.startUpdateTask(appContext, hash, path, songId, songName, albumId, albumInfo,
				singerName, displayName, size, duration);
	}

	/**
	 * 从某个时间开始下载
	 * @param hash 歌曲哈希
	 * @param duration 时间点
	 */
	public void startDownloadAt(String hash, long duration) {
		DownloadService.startUpdateSingTask(appContext, hash, duration);
	}

	/**
	 * 删除下载
	 * @param hash 下载项的Hash值
	 */
	public void deleteDownload(String hash) {
		// The entry stays in the cache until a delete broadcast for this hash arrives.
		DownloadService.startRemoveTask(appContext, hash);
	}

	/**
	 * 下载监听器
	 */
	public interface DownloadListener2 {
		/**
		 * 当下载项发生改变
		 * 
		 * @param item 下载项
		 */
		void onDownloadChanged(DownloadItem item);

		/**
		 * 当下载项被删除
		 * 
		 * @param hash 下载项的hash值，唯一标识
		 */
		void onDownloadDeleted(String hash);
	}
}
