/*
 * Tracks two kinds of leftover animation resources and persists the record as JSON under the
 * resource root: unpacked "dirty" directories and temporary zip files, each keyed by gift id.
 * After init loads the saved record, the download code calls checkExistDirtyRes and checkZipRes
 * after fetching a new list. It calls cacheDirtyRes and cacheZipRes to record entries, and the
 * clear methods to delete files together with their records. Most changes are written back through
 * DirtyInfo.writeToLocalPersistent. Every public method except clearZipRes returns early until
 * init has run.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.dirty;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorvatia.love.common.download.DownloadQueue;
import com.dorvatia.love.common.utils.FileHelper;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.DownloadList;
import com.zaltatro.dorvatia.allinone.base.common.utils.FileUtils;
import com.zaltatro.dorvatia.allinone.base.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 脏资源管理
 */
public class DirtyManager implements IDirtyManager {
	private static final String TAG = "DirtyManager";
	/**
	 * volatile works with the double-checked locking in getInstance, so other threads see a fully
	 * constructed instance.
	 */
	private static volatile IDirtyManager instance = null;

	/**
	 * 脏数据 信息名字
	 */
	private static final String DIRTY_INFO_NAME = "dirtyinfo.cfg";

	/**
	 * 脏数据 信息内存缓存
	 * */
	private DirtyInfo mDirtyInfo;

	/**
	 * 脏数据目录
	 * */
	private String mAnimResRootPath;

	/**
	 * 脏数据 信息持久化路径
	 */
	private String mPersistentPath;

	/**
	 * Read without a lock by the early-return checks. It is set to true only after mDirtyInfo is
	 * loaded, so a true value implies the record exists.
	 */
	private volatile boolean hasInit = false;

	private Object mSynLocker = new Object();

	private DirtyManager() {
	}
	/**
	 * Fixed by the first init call. When true, cacheZipRes also hands each cached zip to the
	 * download queue.
	 */
	private boolean mUseP2P = false;
	public static IDirtyManager getInstance() {
		if (instance == null) {
			synchronized (DirtyManager.class) {
				if (instance == null) {
					instance = new DirtyManager();
				}
			}
		}
		return instance;
	}


	@Override
	public synchronized IDirtyManager init(String animResRootPath, boolean useP2P) {
		long startT = SystemClock.elapsedRealtime();
		boolean skipInit = true;
		synchronized (mSynLocker) {
			// Only the first call takes effect. Later calls return this unchanged and keep the
			// first root path and P2P flag.
			if (this.hasInit) {
				return this;
			}
			skipInit = this.hasInit;
		}
		if (!skipInit) {
			mUseP2P = useP2P;
			this.mAnimResRootPath = animResRootPath;
			// The trailing slash lets later string joins form valid paths. For example, root
			// "/x/anim" becomes "/x/anim/", giving the record file "/x/anim/dirtyinfo.cfg" and
			// dirty directories "/x/anim/" + animDirPath.
			if (!mAnimResRootPath.endsWith("/")) {
				this.mAnimResRootPath += "/";
			}
			this.mPersistentPath = mAnimResRootPath + DIRTY_INFO_NAME;
			myLogD("begin init mPersistentPath=" + mPersistentPath);
			// Loads the saved record, or an empty one when none can be read.
			mDirtyInfo = DirtyInfo.initFromLocalPersistent(mPersistentPath);
			this.hasInit = true;
			myLogD(mDirtyInfo.toString());
			myLogD("------init consume time:" + (SystemClock.elapsedRealtime() - startT));
		}
		return this;
	}

	@Override
	public void checkExistDirtyRes(DownloadList downloadList) {
		if (!hasInit) {
			return;
		}
		if (downloadList == null || downloadList.bigGiftList == null) {
			return;
		}
		long startT = SystemClock.elapsedRealtime();
		int onlineResSize = downloadList.bigGiftList.size();
		myLogD("begin checkExistDirtyRes------ DownloadList size:" + onlineResSize);

		for (int j = 0; j < onlineResSize; j++) {
			AnimationDownloadItem item = downloadList.bigGiftList.get(j);

			AnimationDownloadItem dirtyItem=findDirtyRes(item.giftId);
			if(dirtyItem!=null&& item.hasDownload ) {

				clearDirtyRes(dirtyItem);

			}
		}

		myLogD("------checkExistDirtyRes consume time:" + (SystemClock.elapsedRealtime() - startT));
	}

	@Override
	public synchronized void checkZipRes(DownloadList downloadList, int cacheLimit) {
		if (!hasInit) {
			return;
		}
		if (downloadList == null || downloadList.bigGiftList == null) {
			return;
		}
		long startT = SystemClock.elapsedRealtime();
		int cacheZipSize = mDirtyInfo.cacheZipSize();
		int onlineResSize = downloadList.bigGiftList.size();
		myLogD("begin checkZipRes------ onlineZipSize:" + onlineResSize + ", cacheZipSize:" + cacheZipSize
				+ ", maxLimit" + cacheLimit);

		// Nothing is trimmed unless the online list is longer than the limit.
		if (onlineResSize > cacheLimit) {
			// count starts at -1 so the first zip found makes it 0. Zips are kept in online-list
			// order, and any beyond the first cacheLimit are deleted. For example, with a limit of
			// 2 and five listed gifts that all have zips, counts 0 and 1 are kept and counts 2, 3
			// and 4 are deleted.
			int count = -1;
			for (int j = 0; j < onlineResSize; j++) {
				AnimationDownloadItem item = downloadList.bigGiftList.get(j);


				AnimationDownloadItem zipItem = mDirtyInfo.findZipByGiftId(item.giftId);

				if (zipItem != null  ) {
					count++;
					if (count > cacheLimit-1) {
						// The loop walks the online list rather than mZipRes, so removing the zip
						// entry here shifts no loop index. Zips for gifts absent from the list are
						// never counted.
						clearZipRes(zipItem);
					}
				}

			}
			myLogD("newCacheZipSize:" + mDirtyInfo.cacheZipSize());
			DirtyInfo.writeToLocalPersistent(mPersistentPath, mDirtyInfo);
		}
		myLogD("------checkZipRes consume time:" + (SystemClock.elapsedRealtime() - startT));
	}

	@Override
	public synchronized void cacheDirtyRes(AnimationDownloadItem item) {

		if (!hasInit) {
			return;
		}
		long startT = SystemClock.elapsedRealtime();

		myLogD("begin cacheDirtyRes------ giftid:" + item.giftId);
		//先清理脏数据，再添加脏数据

		clearDirtyRes(item);

		mDirtyInfo.put(item.giftId, item);

		//清理zip
		clearZipRes(item);

		DirtyInfo.writeToLocalPersistent(mPersistentPath, mDirtyInfo);
		myLogD("------cacheDirtyRes consume time:" + (SystemClock.elapsedRealtime() - startT));
	}

	@Override
	public synchronized void cacheZipRes(DownloadList downloadList,AnimationDownloadItem item, int cacheLimit) {
		if (!hasInit) {
			return;
		}
		if (item == null) {
			return;
		}
		long startT = SystemClock.elapsedRealtime();
		myLogD("begin cacheZipRes------ giftId:" + item.giftId + ",giftName:" + item.giftName + ",giftUrl:" + item.giftUrl + ",version:" + item.giftVersion);

		// Removing before adding keeps a single zip entry per gift id. The new entry goes to the
		// end of mZipRes, which is the list checkZipRes trims against.
		mDirtyInfo.removeZipByGiftId(item.giftId);
		mDirtyInfo.putAsZip(item.giftId, item);
		myLogD("cacheZipSize:" + mDirtyInfo.cacheZipSize() +",mUseP2P:"+mUseP2P);

		if (mUseP2P) {
			String zipAbsPath = item.getTmpZipAbsPath();
			String zipParentPath = item.getTmpZipParentPath();
			myLogD("generateShareSeed: zipAbsPath=" + zipAbsPath+", zipParentPath="+zipParentPath);
			// Dispatch happens only when both the zip path and its parent path are non-empty.
			if (!(TextUtils.isEmpty(zipAbsPath) || TextUtils.isEmpty(zipParentPath))) {
				DownloadQueue.getInstance().dispatch("FxBigGiftQueue", zipAbsPath, zipParentPath, 0);
			}
		}

		DirtyInfo.writeToLocalPersistent(mPersistentPath, mDirtyInfo);
		myLogD("------cacheZipRes consume time:" + (SystemClock.elapsedRealtime() - startT));
	}

	@Override
	public synchronized void clearZipRes(AnimationDownloadItem item) {
		if (item ==null) {
			return;
		}
		deleteZipItem(item);
	}

	@Override
	public synchronized void clearDirtyRes(AnimationDownloadItem item) {
		if (!hasInit) {
			return;
		}
		// Looks up the entry by the argument's gift id, so the entry found may be a different
		// object from item. Deletion uses the recorded entry's directory.
		AnimationDownloadItem dirtyItem =  findDirtyRes(item.giftId);
		if(dirtyItem!=null){
			long startT = SystemClock.elapsedRealtime();
			myLogD("begin clearDirtyRes------ giftid:" + item.giftId);

			deleteItem(dirtyItem);
			mDirtyInfo.removeByGiftId(dirtyItem.giftId);
			// Resets the recorded item so it no longer points at the deleted directory or claims
			// to be downloaded.
			dirtyItem.animDirPath = null;
			dirtyItem.hasDownload = false;
			DirtyInfo.writeToLocalPersistent(mPersistentPath, mDirtyInfo);
			myLogD("------clearDirtyRes consume time:" + (SystemClock.elapsedRealtime() - startT));

		}

	}

	@Override
	public void clearExpiredRes(SparseArray<AnimationDownloadItem> expiredItems) {
		if (!hasInit) {
			return;
		}
		long startT = SystemClock.elapsedRealtime();
		myLogD("begin clearExpiredRes------ ");
		if(expiredItems != null) {
			int expiredSize = expiredItems.size();

			myLogD("expiredSize=" + expiredSize);

			for (int i = 0; i < expiredSize; i++) {
				AnimationDownloadItem item = expiredItems.get(expiredItems.keyAt(i));
				// Deletes the expired item's own directory first, then any dirty entry and zip
				// recorded for the same gift id, which may point at other paths.
				deleteItem(item);
				// 如果item为dirtyItem，需要删除并移除持久化数据
				clearDirtyRes(item);
				//删除之前下载的
				clearZipRes(item);
			}
			// Written once after the loop. A null map skips both the loop and the write.
			DirtyInfo.writeToLocalPersistent(mPersistentPath, mDirtyInfo);
		}
		myLogD("------clearExpiredRes consume time:" + (SystemClock.elapsedRealtime() - startT));
	}

	private void deleteItem(AnimationDownloadItem item) {
		// animDirPath is relative to the resource root. A null or empty path deletes nothing.
		if (item != null && !TextUtils.isEmpty(item.animDirPath)) {
			myLogD("deleteItem: giftId=" + item.giftId+",name="+item.giftName+",version="+item.giftVersion+",path=" + item.animDirPath);
			FileHelper.deleteRecursively(new File(mAnimResRootPath + item.animDirPath));
		}
	}

	private void deleteZipItem(AnimationDownloadItem item) {
		if (item != null ) {
			// The zip entry is removed from the record even when the item has no zip path. File
			// deletion happens only for a non-empty path.
			mDirtyInfo.removeZipByGiftId(item.giftId);
			String zipAbsPath = item.getTmpZipAbsPath();
			myLogD("deleteZipItem: giftId=" + item.giftId+",name="+item.giftName+",version="+item.giftVersion+",path=" + zipAbsPath);

			if (!TextUtils.isEmpty(zipAbsPath)) {
				FileHelper.deleteRecursively(new File(zipAbsPath));
			}
		}
	}


	@Override
	public synchronized AnimationDownloadItem findDirtyRes(int giftId) {
		if (!hasInit) {
			return null;
		}
		return mDirtyInfo.findByGiftId(giftId);
	}

	/**
	 * The persisted record holds two lists, serialized whole to JSON through JsonUtils. Lookups
	 * and removals are linear scans that match giftId and skip null entries.
	 */
	private static class DirtyInfo {
		private List<AnimationDownloadItem> mDirtyRes;

		private void initDefault() {
			mDirtyRes = new ArrayList<AnimationDownloadItem>();
			mZipRes = new ArrayList<AnimationDownloadItem>();
		}

		private List<AnimationDownloadItem> mZipRes;

		@Override
		public String toString() {
			return new StringBuffer().append("--DirtyInfo size:").append(mDirtyRes.size())
					.append("--TempZip size:").append(mZipRes.size()).toString();
		}

		public  int cacheSize() {
			return mDirtyRes.size();
		}

		public int cacheZipSize() {
			return mZipRes.size();
		}

		public AnimationDownloadItem removeByGiftId(int id) {
			return doRemove(mDirtyRes, id);
		}

		public AnimationDownloadItem removeZipByGiftId(int id) {
			return doRemove(mZipRes, id);
		}

		/**
		 * Removes and returns only the first match, or returns null when none matches.
		 */
		private AnimationDownloadItem doRemove(List<AnimationDownloadItem> toRemoveList, int id) {
			int size = toRemoveList.size();
			AnimationDownloadItem temp = null;
			for (int i = 0; i < size; i++) {
				temp = toRemoveList.get(i);
				if (temp != null && temp.giftId == id) {
					return toRemoveList.remove(i);
				}
			}
			return null;
		}

		/**
		 * Appends without checking for an existing gift id, so callers remove the old entry first
		 * to avoid duplicates.
		 */
		public void put(int giftId, AnimationDownloadItem item) {
			mDirtyRes.add(item);
		}

		public void putAsZip(int giftId, AnimationDownloadItem downLoadItem) {
			mZipRes.add(downLoadItem);
		}

		public AnimationDownloadItem findByGiftId(int id) {
			return doFind(mDirtyRes, id);
		}

		public AnimationDownloadItem findZipByGiftId(int id) {
			return doFind(mZipRes, id);
		}

		private AnimationDownloadItem doFind(List<AnimationDownloadItem> toFindList, int id) {
			int size = toFindList.size();
			AnimationDownloadItem temp = null;
			for (int i = 0; i < size; i++) {
				temp = toFindList.get(i);
				if (temp != null && temp.giftId == id) {
					return temp;
				}
			}
			return null;
		}

		/**
		 * 从文件初始化
		 */
		public static DirtyInfo initFromLocalPersistent(String name) {
			String jsonStr = FileUtils.readFileToString(name);
			DirtyInfo info = (DirtyInfo) JsonUtils.fromJson(jsonStr, DirtyInfo.class);
			// When fromJson yields null, an empty record with both lists is used instead. A loaded
			// record that lacks mZipRes gets an empty zip list.
			if (info == null) {
				info = new DirtyInfo();
				info.initDefault();
			}
			if (info.mZipRes == null) {
				info.mZipRes = new ArrayList<AnimationDownloadItem>();
			}
			return info;
		}

		/**
		 * 写入文件
		 */
		public static boolean writeToLocalPersistent(String name, DirtyInfo info) {
			// Returns FileUtils' result, which every caller here ignores.
			String jsonStr = JsonUtils.toJson(info);
			return FileUtils.writeStringToFile(jsonStr, name);
		}
	}

	private void myLogD(String message){
	}


}
