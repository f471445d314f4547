/*
 * Groups integer protocol constants: client platform codes, paired per app as Android and iOS
 * values, and user type codes numbered 0 to 3.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download;

/**
 * 动画协议
 */
public interface IAnimationProtocol {
	/**
	 * 客户端类型
	 */
	public interface Platform {

		public static final int kugou_android = 1;
		public static final int kugou_ios = 2;

		public static final int dorvatia_android = 5;
		public static final int dorvatia_ios = 6;

		public static final int qianshou_android = 46;
		public static final int qianshou_ios = 47;

	}

	public interface UserType {
		public static final int dorvatia = 0;
		public static final int ting = 1;
		public static final int kan = 2;
		public static final int chang = 3;
	}
}
