/*
 * Asks the platform codec list whether a codec can handle a given video size. isAvcSizeSupported
 * fixes the MIME type to AVC and the role to decoder, then calls isVideoSizeSupported. That method
 * finds the first matching codec through findCodec and checks its VideoCapabilities. Any
 * unsupported API level, missing codec or thrown error yields false.
 */
package com.zaltatro.dorvatia.allinone.base.util;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;

public class CodecSupport {
	/**
	 * Scans codecs in MediaCodecList order and returns the first whose encoder flag equals
	 * isEncoder and whose supported types include mimeType, compared case-insensitively. It
	 * returns null when none matches.
	 */
	@SuppressLint("NewApi")
	private static MediaCodecInfo findCodec(String mimeType, boolean isEncoder) {
		int numCodecs = android.media.MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = android.media.MediaCodecList.getCodecInfoAt(i);

			if (codecInfo.isEncoder() != isEncoder) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 判断指定格式的编码/解码器是否支持指定的视频宽高分辨率
	 * 
	 * @param mimeType 视频MIME，如：视频时，"video/avc"
	 * @param isEncoder 是否查询编码器
	 * @param widthPixels 指定检查的宽
	 * @param heightPixels 指定检查的高
	 */
	@SuppressLint("NewApi")
	public static boolean isVideoSizeSupported(String mimeType, boolean isEncoder, int widthPixels,
			int heightPixels) {
		boolean isAPI16OK = android.os.Build.VERSION.SDK_INT >= 16;
		if (!isAPI16OK) {
			return false;
		}
		boolean ret = false;
		try {
			// Only the first matching codec is checked. A later codec of the same type that
			// supports the size is never considered.
			MediaCodecInfo avcCodecInfo = findCodec(mimeType, isEncoder);
			// VideoCapabilities needs API 21. On API 16-20 a codec may be found, but ret stays
			// false.
			if (avcCodecInfo != null && android.os.Build.VERSION.SDK_INT >= 21) {
				MediaCodecInfo.CodecCapabilities avcCaps = avcCodecInfo
						.getCapabilitiesForType(mimeType);
				if (avcCaps != null) {
					MediaCodecInfo.VideoCapabilities videoCaps = avcCaps.getVideoCapabilities();
					ret = videoCaps != null && videoCaps.isSizeSupported(widthPixels, heightPixels);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return ret;
	}

	/**
	 * For example, isAvcSizeSupported(1920, 1080) asks whether the first "video/avc" decoder
	 * accepts 1920x1080.
	 */
	public static boolean isAvcSizeSupported(int widthPixels, int heightPixels) {
		return isVideoSizeSupported("video/avc", false, widthPixels, heightPixels);
	}
}
