/*
 * Holds one gift animation's download record: its ids, version, source URL, the flags the download
 * task updates, the unpacked directory and an optional MP4 or SVGA config. The temp zip path is
 * the download manager's temp root plus a name cut from giftUrl, so getTmpZipAbsPath depends on
 * parseFileName and on that URL.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.entity;

import com.dorvatia.love.common.download.DownloadManager;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.mp4.Mp4ConfigModel;

public class AnimationDownloadItem {

	public int id;

	public int giftId;

	public int giftVersion;

	public String giftName;
	public String giftUrl;

	public int giftSourceType;

	public int grayConditionId;

	public long createDate;

	public long modifyDate;

	/**
	 * 送礼特效是否可播放
	 */
	public boolean isCanPlay = false;
	/**
	 * 送礼特效是否已下载
	 */
	public boolean hasDownload = false;
	/**
	 * 送礼特效是否下载开始
	 */
	public boolean isLoading = false;
	/**
	 * 特效资源目录
	 */
	public String animDirPath;
	/**
	 * -1未初始化
	 */
	public int animationType = -1;
	public Mp4ConfigModel mp4ConfigModel;

	public SVGAConfigModel svgaConfigModel;

	@Override
	public String toString() {
		return "DownloadItem{" +
				"id=" + id +
				", giftId=" + giftId +
				", giftVersion=" + giftVersion +
				", giftName='" + giftName + '\'' +
				", giftUrl='" + giftUrl + '\'' +
				", giftSourceType=" + giftSourceType +
				", grayConditionId=" + grayConditionId +
				", createDate=" + createDate +
				", modifyDate=" + modifyDate +
				", animDirPath='" + animDirPath + '\'' +
				", animationType=" + animationType +
				'}';
	}

	/**
	 * 获取临时 zip 文件的完整路径（包含文件名和 zip 后缀）
	 * 无法解析文件名时返回 null
	 */
	public String getTmpZipAbsPath() {
		String filename = parseFileName();
		// A null name, from a null URL or one that cannot be cut, ends here with null; the
		// download task reports that case as result 2.
		if(filename == null) {
			return null;
		}
		return getTmpZipParentPath() + filename + ".zip" ;
	}

	/**
	 * 获取临时文件的 root
	 */
	public String getTmpZipParentPath() {
		return DownloadManager.getInstance().getTmpPath();
	}

	public String parseFileName() {
		if(giftUrl == null) {
			return null;
		}
		String filename = null;
		// The name is the text between the last slash and the last dot; with no slash at all,
		// start is 0.
		int start = giftUrl.lastIndexOf("/") + 1;
		int end   = giftUrl.lastIndexOf(".");
		try {
			filename = giftUrl.substring(start, end);
		} catch (Exception e) { }
		return filename;
	}
}
