/*
 * Handles session-ending responses by logging the user out and showing a toast. Each call logs
 * out. The toast shows only while the app is in the foreground and at least 5 seconds after the
 * last toast of the same kind.
 */
package com.zaltatro.dorvatia.core.common.http.session;

import android.app.Application;
import android.text.TextUtils;

import com.dorvatia.love.core.ToastUtils;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.common.utils.AppStateUtils;

public class SessionExpiryNotifier {

	static long lastPasswordNotify;
	static long lastLoginNotify;

	/**
	 * 处理密码更改错误消息
	 */
	public static void notifyPasswordChanged(String msg) {
		Application app = AppHelper.getApplication();
		if (app == null) {
			return;
		}
		AppHelper.logoutUser(app);
		long now = System.currentTimeMillis();
		synchronized (SessionExpiryNotifier.class) {
			// The class lock keeps concurrent failures to one toast. The time is saved only when a
			// toast shows, so calls at 0, 3000 and 6000 ms in the foreground show toasts at 0 and
			// 6000.
			if (now - lastPasswordNotify < 5000) {
				return;
			}
			if (!AppStateUtils.isForeground(app)) {
				return;
			}
			ToastUtils.showShort(
					app, TextUtils.isEmpty(msg) ? "密码已更改，请重新登录" : msg);
			lastPasswordNotify = now;
		}
	}

	/**
	 * 处理token过期的消息
	 */
	public static void notifyLoginExpired(String msg) {
		Application app = AppHelper.getApplication();
		if (app == null) {
			return;
		}
		AppHelper.logoutUser(app);
		long now = System.currentTimeMillis();
		synchronized (SessionExpiryNotifier.class) {
			if (now - lastLoginNotify < 5000) {
				return;
			}
			if (!AppStateUtils.isForeground(app)) {
				return;
			}
			ToastUtils.showShort(app, TextUtils.isEmpty(msg) ? "登录失效，请重新登录" : msg);
			lastLoginNotify = now;
		}
	}

}
