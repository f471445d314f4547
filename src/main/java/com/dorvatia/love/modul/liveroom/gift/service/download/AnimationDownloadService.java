/*
 * Keeps a stored list of gift animation resources in step with a list fetched from the server, and
 * downloads, unpacks and registers each resource zip. The public start call runs a device profile
 * check on a background thread and then requests the list. The reply goes to
 * upgradeLatestAnimationList, which merges it with the list stored under the resource root and
 * writes the result back. Items that still need downloading go into a task queue. Its callback
 * unzips each finished zip through handleZipResFile and then notifies the registered listeners.
 * mLocalDownloadList is the in-memory copy of the stored list, and the lookup methods read it,
 * turning to the dirty manager's older copies when the current entry is not downloaded.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dorvatia.love.common.download.DownloadManager;
import com.dorvatia.love.common.download.DownloadQueue;
import com.dorvatia.love.common.thread.BackgroundExecutor;
import com.dorvatia.love.common.utils.LocalFileUtils;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.ZipUtils;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.core.network.BaseCallback;
import com.dorvatia.love.core.params.ApiParams;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.modul.liveroom.gift.GifConfig;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.dorvatia.love.modul.liveroom.gift.service.common.entity.AnimType;
import com.dorvatia.love.modul.liveroom.gift.service.download.dirty.DirtyManager;
import com.dorvatia.love.modul.liveroom.gift.service.download.dirty.IDirtyManager;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimTypeConfig;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.AnimationDownloadItem;
import com.dorvatia.love.modul.liveroom.gift.service.download.entity.DownloadList;
import com.dorvatia.love.modul.liveroom.gift.service.download.exception.GiftConfigException;
import com.dorvatia.love.modul.liveroom.gift.service.download.exception.UnZipGiftResException;
import com.dorvatia.love.modul.liveroom.gift.service.download.task.AnimationDownloadPriority;
import com.dorvatia.love.modul.liveroom.gift.service.download.task.AnimationDownloadTask;
import com.dorvatia.love.modul.liveroom.gift.service.download.task.AnimationDownloadTaskQueue;
import com.dorvatia.love.modul.utils.Md5Utils;
import com.dorvatia.love.modul.utils.NetworkUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.common.utils.FileUtils;
import com.zaltatro.dorvatia.allinone.base.util.JsonUtils;
import com.zaltatro.dorvatia.allinone.base.common.utils.ProfileChecker;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;
import com.zaltatro.dorvatia.core.common.http.HttpConfig;
import com.zaltatro.dorvatia.core.common.storage.StoragePathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * One instance owns the download state flags, the task queue and the stored list. The one-time
 * settings and the dirty manager are only created by the first call to
 * startDownloadAnimationResources, so the queue and the merge code depend on that call having run.
 */
public class AnimationDownloadService implements IAnimationDownloadService {

	private static final String TAG = "AniDownloadService";

	/**
	 * Used to initialise DownloadManager and passed to ProfileChecker during the profile check.
	 */
	private Context mContext;

	// 传统逻辑,控制动画资源的下载
	private volatile boolean canDownload = false;
	private volatile DownloadList mLocalDownloadList;// 本地礼物特效资源json
	/**
	 * Set true only when a non-empty reply arrives; a network error or failure sets it back to
	 * false, so the next start call sends the request again.
	 */
	private volatile boolean hasRequestProtocol = false;// 是否已经请求过礼物协议
	/**
	 * Set before the background request is posted and cleared in each request callback; while it
	 * is true, both the public start call and the on-demand priority path return at once.
	 */
	private volatile boolean isRequestingProtocol = false;// 是否正在请求礼物协议
	/**
	 * Set by the private start overload once every gate passes and cleared by
	 * stopDownloadAnimationResources; while it is true, the public start call does nothing after
	 * its init steps.
	 */
	private volatile boolean mIsDownloadServiceOpen = false;// 下载服务是否开启
	/**
	 * Guards initPreDowloadSetting so that the queue and the settings are created only once.
	 */
	private boolean hasPreDownloadSetting = false;

	/**
	 * Serializes afterDownload callbacks, so that unzipping, stored-list writes and listener calls
	 * for two finished tasks cannot interleave.
	 */
	private Object monitor = new Object();

	/**
	 * Null until the first start call; upgradeLatestAnimationList uses it without a null check,
	 * while the lookup methods do check it.
	 */
	private IDirtyManager mDirtyManager;

	/**
	 * Keyed by AnimType value; handleZipResFile skips the processing step for any type with no
	 * entry here.
	 */
	private ConcurrentHashMap<Integer, IDownloadItemProcessor> mDownloadItemProcessorMap;
	/**
	 * 普通CDN下载任务队列
	 */
	private AnimationDownloadTaskQueue mDownloadTaskQueue;
	/**
	 * 普通下载并发
	 */
	private int mConcurrenceCDNDownloadNums = 1;

	/**
	 * 动画资源即点即下开关
	 */
	private boolean isDownloadOnDemand = false;
	/**
	 * 非WiFi环境下是否允许下载
	 */
	private boolean canMainPage4GDownload = false;

	/**
	 * p2p下载并发
	 */
	private int mConcurrenceP2PDownloadNums = 1;

	/**
	 * 是否开启p2p下载开关
	 */
	private boolean mCanP2PDownload = false;

	/**
	 * p2p最多保存的zip包的数量
	 */
	private int mMaxShareZipResOfP2P = 10;

	/**
	 * 机型profile检测结果
	 */
	private int[] mProfiles;

	/**
	 * A copy-on-write list lets listeners be added or removed while afterDownload is iterating
	 * over them.
	 */
	private List<IAnimationDownloadListener> downloadListenerList;

	/**
	 * The stored list is read right away, using whatever GifConfig root path is set at this
	 * moment.
	 */
	public AnimationDownloadService(Context context) {
		this.mContext = context;
		DownloadManager.getInstance().init(mContext);
		downloadListenerList = new CopyOnWriteArrayList<IAnimationDownloadListener>();
		mLocalDownloadList = getLocalDownLoadList();
		canDownload = true;
		initDownLoadProcessor();
	}

	/**
	 * The two SVGA kinds each get their own SVGADownloadItemProcessor instance, and MP4 has its
	 * own processor.
	 */
	private void initDownLoadProcessor() {
		mDownloadItemProcessorMap = new ConcurrentHashMap<>();
		mDownloadItemProcessorMap.put(AnimType.SVGA_ANIM.getValue(), new SVGADownloadItemProcessor());
		mDownloadItemProcessorMap.put(AnimType.SVGA_GROUP_ANIM.getValue(), new SVGADownloadItemProcessor());
		mDownloadItemProcessorMap.put(AnimType.MP4.getValue(), new MP4DownloadItemProcessor());
	}

	/**
	 * Runs after initPreDowloadSetting in the start call, so the P2P flag passed here already
	 * holds its final value.
	 */
	private void initDirtyMgr() {
		mDirtyManager = DirtyManager.getInstance().init(GifConfig.INSTANCE.animResRootPath, mCanP2PDownload);
	}

	/**
	 * Every value is taken from HttpConfig once; the P2P switch is forced to false. The task queue
	 * only exists after this runs, which is why the other methods null-check mDownloadTaskQueue.
	 */
	private void initPreDowloadSetting() {
		if (!hasPreDownloadSetting) {
			hasPreDownloadSetting = true;
			isDownloadOnDemand = HttpConfig.isFlagO();
			mConcurrenceCDNDownloadNums = HttpConfig.getRetryCount();
			canMainPage4GDownload = HttpConfig.isFlagP();
			mCanP2PDownload = false;
			mConcurrenceP2PDownloadNums = HttpConfig.getMaxRetry();
			mMaxShareZipResOfP2P = HttpConfig.getTimeoutSeconds();

			mDownloadTaskQueue = new AnimationDownloadTaskQueue(mConcurrenceCDNDownloadNums,
					mConcurrenceP2PDownloadNums, mCanP2PDownload);
			DownloadQueue.getInstance().init();
			Log.i(TAG, "initPreDowloadSetting() isDownloadOnDemand=" + isDownloadOnDemand
					+ ",mConcurrenceCDNDownloadNums=" + mConcurrenceCDNDownloadNums + ",canMainPage4GDownload="
					+ canMainPage4GDownload);
			Log.i(TAG, "initPreDowloadSetting() mCanP2PDownload=" + mCanP2PDownload + ",mConcurrenceP2PDownloadNums="
					+ mConcurrenceP2PDownloadNums + ",mMaxShareZipResOfP2P=" + mMaxShareZipResOfP2P);
		}
	}

	/**
	 * Order matters: return early if a request is in flight, make sure the settings and dirty
	 * manager exist, then pick one branch. If the service is open, do nothing; if the list was
	 * already fetched, reopen downloads; otherwise start the profile check and request plus the
	 * size check. fromLoginOk is not read.
	 */
	@Override
	synchronized public void startDownloadAnimationResources(boolean fromLoginOk) {
		// 正在请求协议
		if (isRequestingProtocol)
			return;

		if (!hasPreDownloadSetting) {
			initPreDowloadSetting();
		}

		if (mDirtyManager == null) {
			initDirtyMgr();
		}

		// 下载正在进行
		if (mIsDownloadServiceOpen) {
			return;
		}
		// 已经请求过协议，只进行主动下载操作
		else if (hasRequestProtocol) {
			// The private overload checks the root path, canDownload and the network type, then
			// moves queued tasks to download at default priority.
			startDownloadAnimationResources(getNeedDownloadItemList());

		}
		// 尚未请求协议
		else {
			// 标记正在请求协议
			isRequestingProtocol = true;
			// 检测机型profile并请求礼物协议
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Profile detection and the list request run together here, off the calling
					// thread.
					runProfileChecker();
				}
			});
			// 统计礼物资源占用大小
			BackgroundExecutor.getInstance().execute(new CheckGiftResourceTotalSizeRunnable());
		}
	}

	/**
	 * Returns -1 until the profile check has finished, or when the index is past the end of the
	 * array. For example, with the fallback array {-1,-1,-1,-1,-1,2}, queryProfile(5) gives 2 and
	 * queryProfile(6) gives -1.
	 */
	@Override
	public int queryProfile(int profileId) {
		if (mProfiles == null) {
			return -1;
		}
		if (profileId >= mProfiles.length) {
			return -1;
		}
		return mProfiles[profileId];
	}

	/**
	 * Defaults are reset before ProfileChecker reads the HttpConfig presets.
	 */
	private void runProfileChecker() {
		// The list request below always sends 0 as giftVersion.
		int BIG_GIFT_VERSION = 0;

		HttpConfig.resetDefaults();
		try {
			int[] profiles = ProfileChecker.check(mContext, HttpConfig.presetA, HttpConfig.presetB, HttpConfig.presetC,
					HttpConfig.presetD, HttpConfig.presetE, HttpConfig.presetF, HttpConfig.presetG, HttpConfig.presetH,
					HttpConfig.presetI, HttpConfig.presetJ, HttpConfig.presetK, HttpConfig.presetL);
			mProfiles = profiles;
		} catch (Throwable e) {
			Log.e("ProfileChecker", "检测机型profile异常", e);
			// The fallback array has six entries so that the mProfiles[5] read below always has a
			// value; here that value is 2.
			int[] profiles = { -1, -1, -1, -1, -1, 2 };
			mProfiles = profiles;
		}

		// 请求礼物协议
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The request carries only the sixth profile entry, together with the channel id and the
		// platform.
		params.put("profile", mProfiles[5]);
		params.put("giftVersion", BIG_GIFT_VERSION);
		params.put("channel", String.valueOf(AppHelper.getChannelId()));
		params.put("platform", ApiParams.getPlatform());
		FxHttpClient.getClientWithInterceptors().url(ApiEndpoints.BIG_GIFT_VERSION.getUrl()).params(params)
				.request(new BaseCallback() {
					@Override
					public void onSuccess(String response) {
						// The in-flight flag is cleared before the empty check, so after an empty
						// reply hasRequestProtocol stays false and the next start call requests
						// again.
						isRequestingProtocol = false;

						if (TextUtils.isEmpty(response)) {
							return;
						}
						hasRequestProtocol = true;

						// 更新有效资源到本地数据
						processAnimationResourceResponse(response);
					}

					@Override
					public void onNetworkError() {
						// Both flags are reset so the next start call repeats the whole profile
						// check and request.
						hasRequestProtocol = false;
						isRequestingProtocol = false;
					}

					@Override
					public void onFail(Integer errorCode, String errorMsg) {
						hasRequestProtocol = false;
						isRequestingProtocol = false;
					}
				});
	}

	@Override
	public void setCanDownload(boolean canDownload) {
		// Persists the flag under KEY_IS_DEEP_USER. Only the private start overload reads
		// canDownload, so tasks already running are not stopped here.
		this.canDownload = canDownload;
		SharedPrefs.writeSharedData(AppHelper.getApplication(), KEY_IS_DEEP_USER, this.canDownload);
	}

	@Override
	public void stopDownloadAnimationResources(boolean onLine) {
		// Queued tasks are moved back to pending at default priority, and closing the service lets
		// a later start call reopen it. onLine is not read.
		if (mIsDownloadServiceOpen) {
			if (mDownloadTaskQueue != null) {
				mDownloadTaskQueue.transferAllToPendingByPriority(AnimationDownloadPriority.DEFAULT);
			}
			mIsDownloadServiceOpen = false;
		}
	}

	/**
	 * Acts only when the on-demand switch is on and no request is in flight. isAtOnceDown chooses
	 * Immediately priority; otherwise the item gets HIGHT.
	 */
	private void startDownloadMostImportance(AnimationDownloadItem item, boolean isAtOnceDown) {
		if (isRequestingProtocol) {
			return;
		}
		if (!isDownloadOnDemand) {
			return;
		}
		if (mDownloadTaskQueue != null) {
			mDownloadTaskQueue.transferToDownload(item, isAtOnceDown ? AnimationDownloadPriority.Immediately
														: AnimationDownloadPriority.HIGHT);
		}
	}

	// 启动
	private void startDownloadAnimationResources(List<AnimationDownloadItem> needDownloadList) {
		boolean isWifi = NetworkUtils.isWifi(AppHelper.getApplication());

		// 资源根目录路径没有设置好，停止下载
		if (TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
			return;
		}

		if (!canDownload) {
			return;
		}

		// For example, on a mobile network with canMainPage4GDownload false this returns before
		// the service is marked open, so a later start call can try again.
		if (!isWifi && !canMainPage4GDownload) {
			return;
		}

		// Marked open before the queue transfer, so the public start call returns early from now
		// on.
		mIsDownloadServiceOpen = true;

		if (mDownloadTaskQueue != null) {
			mDownloadTaskQueue.transferAllToDownloadByPriority(AnimationDownloadPriority.DEFAULT);
		}
	}

	/**
	 * Reads the stored list from disk, not mLocalDownloadList. It returns maxVersion only if every
	 * stored item has an animDirPath; if any item lacks one, or the list is empty, it returns 0.
	 */
	private long getAnimationResourceMaxVersion() {
		DownloadList localDownLoadList = getLocalDownLoadList();
		if (localDownLoadList != null && localDownLoadList.bigGiftList != null
				&& localDownLoadList.bigGiftList.size() > 0) {
			for (AnimationDownloadItem downloadItem : localDownLoadList.bigGiftList) {
				if (TextUtils.isEmpty(downloadItem.animDirPath)) {
					return 0;
				}
			}

			return localDownLoadList.maxVersion;
		}

		return 0;
	}

	/**
	 * Uses the in-memory list; 0 when no list is loaded.
	 */
	public long getAnimResMaxVersionForReport() {
		return mLocalDownloadList != null ? mLocalDownloadList.maxVersion : 0;
	}

	/**
	 * Only ever turns hasDownload from false to true, when the item's directory under the resource
	 * root already exists.
	 */
	private void fixHasDownloadField(AnimationDownloadItem animationDownloadItem) {
		if (animationDownloadItem == null) {
			return;
		}
		if (animationDownloadItem.hasDownload == false && !TextUtils.isEmpty(animationDownloadItem.animDirPath)) {
			String targetFile = GifConfig.INSTANCE.animResRootPath + animationDownloadItem.animDirPath;
			boolean fileExist = LocalFileUtils.fileExists(targetFile);
			if (fileExist) {
				animationDownloadItem.hasDownload = true;
			}
		}
	}

	/**
	 * If the reply cannot be parsed or has no list, the merge is skipped and only the dirty checks
	 * below run on the current list. mDirtyManager must already exist, which the start call
	 * ensures.
	 */
	private void upgradeLatestAnimationList(String response) {
		DownloadList nowLocalDownloadList = (DownloadList) JsonUtils.fromJson(response, DownloadList.class);
		if (nowLocalDownloadList != null && nowLocalDownloadList.bigGiftList != null) {
			// Holds the newest accepted reply item for each giftId and is used to drop older
			// duplicates.
			SparseArray<AnimationDownloadItem> remoteMaxAnimationDownloadItemArray = new SparseArray<AnimationDownloadItem>();
			DownloadList remoteDownloadList = new DownloadList();
			DownloadList mergedDownloadList = new DownloadList();
			SparseArray<AnimationDownloadItem> needRemoveDownLoadItemArray = new SparseArray<AnimationDownloadItem>();
			SparseArray<AnimationDownloadItem> localDownloadItemArray = new SparseArray<AnimationDownloadItem>();
			DownloadList localDownloadList = getLocalDownLoadList();
			remoteDownloadList.bigGiftList = new ArrayList<AnimationDownloadItem>();
			// Version and domain come from the reply, while the item list is built from the stored
			// list below.
			mergedDownloadList.maxVersion = nowLocalDownloadList.maxVersion;
			mergedDownloadList.domain = nowLocalDownloadList.domain;

			// 1.对现在的结果做筛选，保留每个礼物id最大的版本信息
			for (AnimationDownloadItem downloadItem : nowLocalDownloadList.bigGiftList) {
				// 忽略不是zip或不以"/"分割的giftUrl
				if (TextUtils.isEmpty(downloadItem.giftUrl) || !downloadItem.giftUrl.endsWith(".zip")
						|| !downloadItem.giftUrl.contains("/")) {
					// Entries without a zip URL containing a separator are dropped before version
					// filtering.
					continue;
				}
				AnimationDownloadItem remoteItem = remoteMaxAnimationDownloadItemArray.get(downloadItem.giftId);
				int remoteItemIndex = -1;
				if (remoteItem != null) {
					// Example: the reply lists id 7 at v2 and then id 7 at v1, so v1 is skipped. A
					// later id 7 at v2 or v3 replaces the earlier entry in place, so a tie keeps
					// the later one.
					if (remoteItem.giftVersion > downloadItem.giftVersion) {
						continue;
					}
					// 找出remoteItem在remoteDownloadList.bigGiftList中的位置
					remoteItemIndex = remoteDownloadList.bigGiftList.indexOf(remoteItem);
				}
				if (remoteItemIndex != -1) {
					remoteDownloadList.bigGiftList.set(remoteItemIndex, downloadItem);
				} else {
					remoteDownloadList.bigGiftList.add(downloadItem);
				}
				remoteMaxAnimationDownloadItemArray.put(downloadItem.giftId, downloadItem);
			}
			// 2.对比本地结果，获取需要剔除的礼物
			if (localDownloadList != null && localDownloadList.bigGiftList != null) {
				// Walking backwards means removing the current element never shifts an element
				// that has not been visited yet.
				int count = localDownloadList.bigGiftList.size();
				for (int i = count - 1; i > -1; i--) {
					AnimationDownloadItem item = localDownloadList.bigGiftList.get(i);
					if (remoteMaxAnimationDownloadItemArray.get(item.giftId) == null) {
						needRemoveDownLoadItemArray.put(item.giftId, item);
						// The stored list is changed in place; it becomes the base of the merged
						// list, so stored order is kept and new gifts are appended.
						localDownloadList.bigGiftList.remove(item);
					} else {
						// 修正item的hasDownload
						fixHasDownloadField(item);
						localDownloadItemArray.put(item.giftId, item);
					}
				}
				// 剔除过期数据
				mDirtyManager.clearExpiredRes(needRemoveDownLoadItemArray);
				// Stored gifts missing from the reply were already passed to clearExpiredRes
				// before this point.
				mergedDownloadList.bigGiftList = localDownloadList.bigGiftList;
			} else {
				mergedDownloadList.bigGiftList = new ArrayList<AnimationDownloadItem>();
			}

			// 3.本地数据要同远端礼物下载数据进行合并
			for (AnimationDownloadItem remoteItem : remoteDownloadList.bigGiftList) {
				AnimationDownloadItem localItem = localDownloadItemArray.get(remoteItem.giftId);
				int localItemIndex = -1;
				if (localItem != null) {
					// 版本更高
					if (localItem.giftVersion > remoteItem.giftVersion) {
						// A stored version newer than the reply's is kept as is.
						continue;
					}
					// 同版本并且本地已经下载
					else if (localItem.giftVersion == remoteItem.giftVersion && localItem.hasDownload) {
						// The same version that is already downloaded is kept, so it is not
						// fetched again.
						continue;
					}
					localItemIndex = mergedDownloadList.bigGiftList.indexOf(localItem);
					// A downloaded stored copy being replaced by a different URL goes to
					// cacheDirtyRes. The lookup methods call findDirtyRes when the current entry
					// is not downloaded.
					if (localItem.hasDownload) {
						// 下载地址一致的情况下不存脏
						if (localItem.giftUrl == null || remoteItem.giftUrl == null
								|| !localItem.giftUrl.equals(remoteItem.giftUrl)) {
							// 记录需要存脏的数据
							mDirtyManager.cacheDirtyRes(localItem);
						} else {
							// Example: stored v1 is downloaded from URL u and the reply has v2
							// with the same u; the stored entry is kept and no new download is
							// queued.
							continue;
						}
					}
				}
				if (localItemIndex != -1) {
					// The reply item replaces the stored one at the same position; it carries the
					// reply's field values, which are then used for the download.
					mergedDownloadList.bigGiftList.set(localItemIndex, remoteItem);
				} else {
					mergedDownloadList.bigGiftList.add(remoteItem);
				}
				localDownloadItemArray.put(remoteItem.giftId, remoteItem);
			}
			// Writes the merged list to disk and replaces the in-memory copy.
			setLocalDownloadList(mergedDownloadList);
		}
		// 检测可用脏数据
		mDirtyManager.checkExistDirtyRes(mLocalDownloadList);
		// 检测p2p缓存的zip资源
		mDirtyManager.checkZipRes(mLocalDownloadList, mMaxShareZipResOfP2P);

	}

	/**
	 * 处理服务端返回的动画资源json
	 * 
	 * @param strJSON
	 */
	private void processAnimationResourceResponse(final String strJSON) {
		// The merge, queueing and start run in that order on one background task, so the queue is
		// filled from the list the merge just produced.
		BackgroundExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// 更新本地资源配置
				upgradeLatestAnimationList(strJSON);

				// 添加到下载队列
				mDownloadTaskQueue.add(getNeedDownloadItemList(),
						mLocalDownloadList == null ? null : mLocalDownloadList.domain,
						new AnimationDownloadTask.AnimationDownloadTaskCallBack() {

							@Override
							public void afterDownload(AnimationDownloadItem item, int rst, long fileSize) {
								// A null item is dropped before the monitor is taken, so listeners
								// are not called for it.
								if (item == null) {
									return;
								}
								// When rst is 0, the zip is cached and unpacked; any other value
								// only deletes the temporary zip. Listeners receive rst in both
								// cases, after handleZipResFile has updated the item.
								synchronized (monitor) {
									if (rst == 0) {
										// 缓存zip包
										mDirtyManager.cacheZipRes(mLocalDownloadList, item, mMaxShareZipResOfP2P);
										// 解压
										handleZipResFile(item, fileSize);
									} else {
										// 删除zip源文件
										LocalFileUtils.deleteRecursively(new File(item.getTmpZipAbsPath()));
									}
									if (downloadListenerList != null && !downloadListenerList.isEmpty()) {
										for (IAnimationDownloadListener listener : downloadListenerList) {
											listener.complete(item, rst);
										}
									}
								}
							}
						});

				// 启动队列
				mDownloadTaskQueue.startAllExecutor();

				// 做下载启动
				startDownloadAnimationResources(getNeedDownloadItemList());
			}
		});
	}

	/**
	 * The file name is the MD5 of "config.txt" under the resource root; callers treat a null
	 * result as having no stored list.
	 */
	private DownloadList getLocalDownLoadList() {
		String jsonString = FileUtils
				.readFileToString(GifConfig.INSTANCE.animResRootPath + "/" + Md5Utils.md5("config.txt"));
		DownloadList localDownloadList = (DownloadList) JsonUtils.fromJson(jsonString, DownloadList.class);
		return localDownloadList;
	}

	/**
	 * A null list is ignored; otherwise both the in-memory copy and the file are replaced.
	 */
	private void setLocalDownloadList(DownloadList localDownloadList) {
		if (localDownloadList == null) {
			return;
		}
		this.mLocalDownloadList = localDownloadList;
		String jsonString = JsonUtils.toJson(localDownloadList);
		FileUtils.writeStringToFile(jsonString, GifConfig.INSTANCE.animResRootPath + "/"
				+ Md5Utils.md5("config.txt"));
	}

	/**
	 * The file is read only when the in-memory list is missing or empty; a non-empty in-memory
	 * list is never reloaded here.
	 */
	private void injectLocalDownLoadList() {
		if (this.mLocalDownloadList == null || this.mLocalDownloadList.bigGiftList == null
				|| this.mLocalDownloadList.bigGiftList.size() <= 0)
			mLocalDownloadList = getLocalDownLoadList();
	}

	/**
	 * Returns null rather than an empty list when nothing is stored. Items that are downloaded,
	 * currently loading, or have no URL are left out.
	 */
	private List<AnimationDownloadItem> getNeedDownloadItemList() {
		// 内存中的列表为空时从本地配置文件读取
		injectLocalDownLoadList();
		DownloadList localDownLoadList = mLocalDownloadList;
		// 过滤本地已下载和正在下载的资源
		if (localDownLoadList != null && localDownLoadList.bigGiftList != null
				&& localDownLoadList.bigGiftList.size() > 0) {
			List<AnimationDownloadItem> needDownLoadItemList = new ArrayList<AnimationDownloadItem>();
			for (AnimationDownloadItem item : localDownLoadList.bigGiftList) {
				// 本地没有下载并且没有在下载 && giftUrl不能为空
				if (item.hasDownload == false && item.isLoading == false && !TextUtils.isEmpty(item.giftUrl)) {
					needDownLoadItemList.add(item);
				}
			}
			return needDownLoadItemList;
		} else {
			return null;
		}
	}

	/**
	 * 资源zip文件处理 1.解压资源文件 2.修改下载资源json
	 *
	 * @param item
	 * @param zipFileSize
	 */
	public void handleZipResFile(AnimationDownloadItem item, long zipFileSize) {
		// Returns without touching the temporary zip when the item has no directory or the root is
		// unset.
		if (item == null || TextUtils.isEmpty(item.animDirPath)
				|| TextUtils.isEmpty(GifConfig.INSTANCE.animResRootPath)) {
			return;
		}

		String resDirectory = GifConfig.INSTANCE.animResRootPath + item.animDirPath;
		// The item's directory must resolve inside the root; for example, an animDirPath of
		// "/../x" is rejected before any delete or unzip.
		if (!isInsideDir(GifConfig.INSTANCE.animResRootPath, resDirectory)) {
			return;
		}
		String zipFilePath = item.getTmpZipAbsPath();
		try {
			// 解压缩文件
			unZipRes(zipFilePath, resDirectory);

			// The resource's own config.txt is read before changeResName renames it.
			String animConfigPath = resDirectory + File.separator + "config.txt";
			String animConfigJson = FileUtils.readFileToString(animConfigPath);

			AnimTypeConfig animTypeConfig = (AnimTypeConfig) JsonUtils.fromJson(animConfigJson, AnimTypeConfig.class);
			// Throwing here reaches the outer catch, which deletes the unpacked directory and
			// clears the item's flags.
			if (animTypeConfig == null) {
				throw new GiftConfigException("读取礼物配置文件出错");
			}

			changeResName(animTypeConfig, resDirectory);

			// isCanPlay is only ever set to true here; an unsupported type leaves the earlier
			// value.
			if (AnimType.isSupportAnimType(animTypeConfig.animationType)) {
				item.isCanPlay = true;
			}

			item.animationType = animTypeConfig.animationType;
			// 设置已经下载标识
			item.hasDownload = true;

			// A processor failure is turned into UnZipGiftResException, so it goes through the
			// same cleanup as an unzip failure.
			try {
				IDownloadItemProcessor downloadItemProcessor = mDownloadItemProcessorMap.get(item.animationType);
				if (downloadItemProcessor != null) {
					downloadItemProcessor.process(resDirectory, animTypeConfig, item);
				}
			} catch (Exception e) {
				throw new UnZipGiftResException();
			}
			// 修改本地缓存的downloadList
			updateDownloadItem(item);
			// Items with giftSourceType 1 send a report with their grayConditionId and the
			// in-memory max version; there is no response callback.
			if (item.giftSourceType == 1) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("grayConditionId", item.grayConditionId);
				params.put("giftVersion", getAnimResMaxVersionForReport());
				FxHttpClient.getClientWithInterceptors().withVerify().url(ApiEndpoints.REPORT_BIG_GIFT_GRAY.getUrl())
						.params(params).request((ResponseCallback) null);
			}
			if (item != null) {
				EventReporter.reportEvent("qs_big_gift_source_download", String.valueOf(item.giftId));
			}
		} catch (Exception e) {
			Log.d("SVGATest", "AnimationDownloadService --> handleZipResFile  error:" + e);
			e.printStackTrace();

			// 删除解压目录
			LocalFileUtils.deleteRecursively(new File(resDirectory));
			// Only the in-memory item is reset on failure; updateDownloadItem is not called on
			// this path, so the stored entry keeps its earlier values.
			item.hasDownload = false;
			item.isCanPlay = false;

		} finally {
			// 删除zip包
			if (!mCanP2PDownload) {
				// The zip is removed unless the P2P flag is on; that flag is only ever assigned
				// false in this class.
				mDirtyManager.clearZipRes(item);
			}
		}
	}

	/**
	 * Renames each listed image, and each file inside each listed frame directory, through
	 * GifConfig.changeResName, then renames config.txt last. Every source and target path is
	 * checked to stay inside its directory.
	 */
	private void changeResName(AnimTypeConfig animTypeConfig, String resDirectory) throws Exception {
		// 凡是在imageNameList中的图片都需要修改名称
		List<String> imageNameList = null;
		if (animTypeConfig.imageNameList != null && animTypeConfig.imageNameList.size() > 0) {
			imageNameList = animTypeConfig.imageNameList;
			for (String fileName : imageNameList) {
				String path = resDirectory + File.separator + fileName;
				// Names that would resolve outside the resource directory are skipped.
				if (!isInsideDir(resDirectory, path)) {
					continue;
				}
				File resourceFile = new File(path);
				if (resourceFile.exists() && resourceFile.isFile()) {
					String newPath = resDirectory + File.separator + GifConfig.INSTANCE.changeResName(fileName);
					if (isInsideDir(resDirectory, newPath)) {
						resourceFile.renameTo(new File(newPath));
					}
				}
			}
		}

		// 凡是在frameDirNameList中的都需要修改名称
		List<String> frameDirNameList = null;
		if (animTypeConfig.frameDirNameList != null && animTypeConfig.frameDirNameList.size() > 0) {
			frameDirNameList = animTypeConfig.frameDirNameList;
			for (String frameName : frameDirNameList) {
				String path = resDirectory + File.separator + frameName;
				if (!isInsideDir(resDirectory, path)) {
					continue;
				}
				File frameFile = new File(path);
				if (frameFile.exists() && frameFile.isDirectory()) {
					// 有frame这个文件存在才进行修改名称
					if (frameFile.list().length > 0) {
						for (String fileListName : frameFile.list()) {
							String newPath = resDirectory + File.separator + frameName + File.separator + fileListName;
							File frameChildRouseurceFile = new File(newPath);
							if (frameChildRouseurceFile.exists() && frameChildRouseurceFile.isFile()) {
								String newFrameResourceName = resDirectory + File.separator + frameName + File.separator
										+ GifConfig.INSTANCE.changeResName(fileListName);
								// Frame file targets are checked against their own frame
								// directory, not only the resource directory.
								if (isInsideDir(path, newFrameResourceName)) {
									frameChildRouseurceFile.renameTo(new File(newFrameResourceName));
								}
							}
						}
					}
				}
			}
		}

		// 修改完资源名称后，改变config.txt名称
		String configTxtName = "config.txt";
		String originalConfigTxtPath = resDirectory + File.separator + configTxtName;
		File configTxtFile = new File(originalConfigTxtPath);
		if (configTxtFile.exists() && configTxtFile.isFile()) {
			// config.txt is renamed last; after this the original name no longer exists in the
			// directory.
			String changResName = GifConfig.INSTANCE.changeResName("config.txt");
			String newPath = resDirectory + File.separator + changResName;
			configTxtFile.renameTo(new File(newPath));
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The added separator stops "/a/bc" from
	 * counting as inside "/a/b", and the length check rejects the base directory itself. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 解压动画资源zip
	 *
	 * @param zipFilePath
	 *            zip文件路径
	 * @param targetPath
	 *            解压路径
	 */
	private void unZipRes(String zipFilePath, String targetPath) throws UnZipGiftResException {
		try {
			// The target is cleared first, so files from an earlier version do not mix with the
			// new contents.
			LocalFileUtils.deleteRecursively(new File(targetPath));
			ZipUtils.unzip(zipFilePath, targetPath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnZipGiftResException();
		}
	}

	/**
	 * 解压完成后 要及时更新xxx.txt
	 * 
	 * @param item
	 */
	private void updateDownloadItem(AnimationDownloadItem item) {
		// Reads the list from disk, copies fields into the first entry with the same giftId, and
		// saves it. After this, mLocalDownloadList holds the newly read objects rather than the
		// instance passed in.
		DownloadList localDownloadList = getLocalDownLoadList();
		if (localDownloadList == null) {
			return;
		}
		for (AnimationDownloadItem localItem : localDownloadList.bigGiftList) {
			if (localItem.giftId == item.giftId) {
				localItem.animDirPath = item.animDirPath;
				localItem.animationType = item.animationType;
				localItem.hasDownload = item.hasDownload;
				localItem.isCanPlay = item.isCanPlay;

				localItem.svgaConfigModel = item.svgaConfigModel;
				localItem.mp4ConfigModel = item.mp4ConfigModel;

				break;
			}
		}
		setLocalDownloadList(localDownloadList);
	}

	/**
	 * Checks every entry with the id. An entry that is not downloaded is swapped for its dirty
	 * copy when one exists. It returns true on the first downloaded copy of a supported type,
	 * fixing isCanPlay along the way. If none qualifies, the last matching entry is queued for
	 * priority download.
	 */
	@Override
	public boolean hasAnimationResource(int animationId, boolean isAtOnceDown) {
		if (mLocalDownloadList == null || mLocalDownloadList.bigGiftList == null
				|| mLocalDownloadList.bigGiftList.size() <= 0) {
			return false;
		}

		AnimationDownloadItem prepareDownloadItem = null;
		for (AnimationDownloadItem animationDownloadItem : mLocalDownloadList.bigGiftList) {
			if (animationDownloadItem.giftId != animationId) {
				continue;
			}
			prepareDownloadItem = animationDownloadItem;

			// Stays false when a dirty copy was looked up; only the entry's own corrections are
			// written to the stored list, while a dirty copy's corrections stay in memory.
			boolean notFindExactItem = false;
			// 找到最新版本的动画
			if (animationDownloadItem.hasDownload == false && mDirtyManager != null) {
				animationDownloadItem = mDirtyManager.findDirtyRes(animationDownloadItem.giftId);
			} else {
				notFindExactItem = true;
			}

			if (animationDownloadItem != null && animationDownloadItem.hasDownload == true) {
				if (animationDownloadItem.isCanPlay) {
					if (AnimType.isSupportAnimType(animationDownloadItem.animationType)) {
						return true;
					} else {
						animationDownloadItem.isCanPlay = false;
						if (notFindExactItem) {
							updateDownloadItem(animationDownloadItem);
						}
					}
				} else {
					if (AnimType.isSupportAnimType(animationDownloadItem.animationType)) {
						animationDownloadItem.isCanPlay = true;
						if (notFindExactItem) {
							updateDownloadItem(animationDownloadItem);
						}
						return true;
					} else {
						// A downloaded copy whose type is -1 is handed to AnimationDownloadManager
						// for removal.
						if (animationDownloadItem.animationType == -1) {
							AnimationDownloadManager.getInstance().removeResource((long) animationDownloadItem.giftId);
						}
					}

				}

			}
		}

		// Reached only when no copy was playable, so a lookup also acts as a download request.
		if (prepareDownloadItem != null) {
			startDownloadMostImportance(prepareDownloadItem, isAtOnceDown);
		}

		return false;
	}

	/**
	 * Returns -1 when the list is empty, or when no downloaded copy with a type above 0 is found
	 * for the id.
	 */
	@Override
	public int getAnimationTypeId(int animationId) {

		if (mLocalDownloadList == null || mLocalDownloadList.bigGiftList == null
				|| mLocalDownloadList.bigGiftList.size() <= 0) {
			return -1;
		}

		for (AnimationDownloadItem animationDownloadItem : mLocalDownloadList.bigGiftList) {
			if (animationDownloadItem.giftId != animationId) {
				continue;
			}
			// 找到最新版本的动画
			if (animationDownloadItem.hasDownload == false && mDirtyManager != null) {
				animationDownloadItem = mDirtyManager.findDirtyRes(animationDownloadItem.giftId);
			}
			if (animationDownloadItem != null && animationDownloadItem.animationType > 0
					&& animationDownloadItem.hasDownload) {
				return animationDownloadItem.animationType;
			}
		}
		return -1;
	}

	/**
	 * Only the first entry with the id is considered: it is returned if downloaded, otherwise its
	 * dirty copy or null. Any exception also gives null.
	 */
	@Override
	public AnimationDownloadItem getAnimationDownloadItem(int animationId) {
		try {
			if (mLocalDownloadList == null || mLocalDownloadList.bigGiftList == null
					|| mLocalDownloadList.bigGiftList.size() <= 0) {
				return null;
			}
			for (AnimationDownloadItem animationDownloadItem : mLocalDownloadList.bigGiftList) {
				if (animationDownloadItem.giftId != animationId) {
					continue;
				}

				if (animationDownloadItem.hasDownload) {
					return animationDownloadItem;
				} else {
					AnimationDownloadItem dirtyItem = null;
					if (mDirtyManager != null) {
						dirtyItem = mDirtyManager.findDirtyRes(animationDownloadItem.giftId);
					}

					if (dirtyItem != null) {
						return dirtyItem;
					}
					return null;
				}

			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据礼物id删除资源
	 * 
	 * @param animationId
	 */
	@Override
	public void removeResourceByAnimationId(long animationId) {
		if (mLocalDownloadList == null || mLocalDownloadList.bigGiftList == null
				|| mLocalDownloadList.bigGiftList.size() <= 0) {
			return;
		}
		for (AnimationDownloadItem animationDownloadItem : mLocalDownloadList.bigGiftList) {
			if (animationDownloadItem.giftId == animationId) {
				if (!TextUtils.isEmpty(animationDownloadItem.animDirPath)) {
					String resDirectory = GifConfig.INSTANCE.animResRootPath + animationDownloadItem.animDirPath;
					if (isInsideDir(GifConfig.INSTANCE.animResRootPath, resDirectory)) {
						// 删除解压文件夹
						LocalFileUtils.deleteRecursively(new File(resDirectory));
					}
				}
				animationDownloadItem.hasDownload = false;
				animationDownloadItem.animDirPath = null;
				// 更新配置文件
				setLocalDownloadList(mLocalDownloadList);

				if (mDirtyManager != null) {
					mDirtyManager.clearDirtyRes(animationDownloadItem);
				}

				break;
			}
		}
	}

	@Override
	public List<AnimationDownloadItem> getAnimationDownloadItemList() {
		// Returns the live in-memory list, or null when it is empty.
		if (mLocalDownloadList != null && mLocalDownloadList.bigGiftList != null
				&& mLocalDownloadList.bigGiftList.size() > 0) {
			return mLocalDownloadList.bigGiftList;
		}
		return null;
	}

	/**
	 * Adds up file lengths recursively; a missing path counts as 0.
	 */
	private static long getSize(File f) {
		long size = 0;
		if (f.exists()) {
			if (f.isDirectory()) {
				File flist[] = f.listFiles();
				for (int i = 0; i < flist.length; i++) {
					size = size + getSize(flist[i]);
				}
			} else {
				size = f.length();
			}
		}
		return size;

	}

	/**
	 * Preference key written by setCanDownload.
	 */
	public static final String KEY_IS_DEEP_USER = "fx_isdeepuser";

	/**
	 * Lists every entry inside each sibling of the cache directory and records its size in KB as a
	 * string. For example, 2,048,000 bytes gives "2000". Any exception ends the pass without
	 * output.
	 */
	private static class CheckGiftResourceTotalSizeRunnable implements Runnable {

		@Override
		public void run() {
			try {
				File data = StoragePathUtils.getCacheDir(AppHelper.getApplication(), true);
				if (data != null && data.exists() && data.isDirectory()) {
					File[] dirs = data.getParentFile().listFiles();
					List<File> files = new ArrayList<File>();
					for (File dir : dirs) {
						files.addAll(Arrays.asList(dir.listFiles()));
					}
					if (!files.isEmpty()) {
						// 记录每个资源的大小(KB)
						JSONObject json = new JSONObject();
						for (File file : files) {
							if (file == null) {
								continue;
							}

							long temp = getSize(file);
							json.put(file.getName(), String.valueOf(temp / 1024));
						}
					}
				}
			} catch (Exception exception) {
			}
		}

	}
	
	@Override
	public void registerAnimationDownloadListener(IAnimationDownloadListener listener){
		// The same listener can be added twice and is then called twice; unregister removes only
		// one occurrence.
		downloadListenerList.add(listener);
	}

	@Override
	public void unregisterAnimationDownloadListener(IAnimationDownloadListener listener){
		downloadListenerList.remove(listener);
	}
}
