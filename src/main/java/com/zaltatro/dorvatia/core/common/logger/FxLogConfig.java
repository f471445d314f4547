/*
 * Single-instance controller that writes log lines to files under a per-account directory on a
 * background thread. init() loads the stored account id and on/off flag from shared preferences
 * and calls startLog(), which replaces any running LogThread with a new one only when logging is
 * on and the account is valid. sendMsgLog() formats a line on the caller's thread and posts it to
 * the thread's Handler, and the thread writes it to the account's LogFile. Login updates the
 * account id, and a switch to a different account turns logging off and stops the thread.
 */
package com.zaltatro.dorvatia.core.common.logger;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvatia.love.modul.user.entity.LoginState;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.log.service.SharedPreferencesUtil;
import com.zaltatro.dorvatia.core.common.logger.storage.LogStorage;
import com.zaltatro.dorvatia.core.common.logger.file.LogFile;

import java.text.SimpleDateFormat;
import java.util.Locale;

public enum FxLogConfig {

	INSTANCE;

	private static final String TAG = "FxLogConfig";

	/**
	 * SimpleDateFormat is not thread-safe, so getCurrentTime() formats under a lock on this shared
	 * instance.
	 */
	public static final SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	private static final long INVAILD_ACCOUNT = -1;
	private static final String LOG_KEY_IS_LOGGING = "LOG_KEY_IS_LOGGING";
	private static final String LOG_KEY_KUGOU_ID = "LOG_KEY_KUGOU_ID";
	private static final String LOG_KEY_DORVATIA_ID = "LOG_KEY_DORVATIA_ID";

	private static final int MSG_LOG = 2;
	private static final int MSG_QUIT = 1;

	/**
	 * Built once when the class loads: Android release, device model and app versionCode, or
	 * "null" if the package lookup fails.
	 */
	private static final String FIXED_INFO;
	static {
		Context context = AppHelper.getApplication();
		String appVersion = "null";
		try {
			appVersion = String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			appVersion = "null";
		}
		FIXED_INFO = " dorvatia " + Build.VERSION.RELEASE + " (" + Build.MODEL + ") " + appVersion + " ";
	}

	private LogThread mLogThread = null;
	private LogStorage mConfig = null;
	private long mKugouId = INVAILD_ACCOUNT;
	private boolean mIsLogging = false;
	private boolean mIsAppStart = false;
	private volatile Handler mLogHandler = null;

	public void init(Context context) {
		mKugouId = (Long) SharedPreferencesUtil
				.get(context, LOG_KEY_KUGOU_ID, INVAILD_ACCOUNT);
		mIsLogging = (Boolean) SharedPreferencesUtil
				.get(context, LOG_KEY_IS_LOGGING, false);
		startLog();
	}

	public void appStart() {
		// The first call only sets the flag; each later call re-runs init() with the application
		// context, reloading the stored settings and restarting the log thread.
		if (!mIsAppStart) {
			mIsAppStart = true;
		} else {
			init(AppHelper.getApplication());
		}
	}

	public void loginSuccess(LoginState state) {
		if (state == null) return;
		long tempKugouId = state.kugouId;
		SharedPreferencesUtil.put(AppHelper.getApplication(), LOG_KEY_KUGOU_ID, tempKugouId);
		// Switching from one valid account to another disables logging, stops the thread and
		// stores the off flag; logging in with the same account, or with none known yet, only
		// updates the id and does not start the thread.
		if (mKugouId != INVAILD_ACCOUNT && mKugouId != tempKugouId) {
			// 退出上一个用户，并切换到新用户登录
			long lastKugouId = mKugouId;
			mKugouId = tempKugouId;
			mIsLogging = false;
			FxLogger.debug(TAG,
					String.format("loginSuccess and switch user, last user[%s], new user[%s]",
					String.valueOf(lastKugouId), String.valueOf(mKugouId)));
			stopLog();
			SharedPreferencesUtil
					.put(AppHelper.getApplication(), LOG_KEY_IS_LOGGING, mIsLogging, true);
		} else {
			mKugouId = tempKugouId;
		}
	}

	public void logout(long kugouId) {
		// Only clears stored preferences, and only for the current account; the in-memory id, flag
		// and thread stay as they are.
		if (mKugouId == kugouId) {
			SharedPreferencesUtil.remove(AppHelper.getApplication(), LOG_KEY_IS_LOGGING);
			SharedPreferencesUtil.remove(AppHelper.getApplication(), LOG_KEY_KUGOU_ID);
			SharedPreferencesUtil.remove(AppHelper.getApplication(), LOG_KEY_DORVATIA_ID);
		}
	}

	public void startLog() {
		// Stopping first keeps at most one log thread alive; if the checks below fail, logging
		// simply stays off.
		stopLog();
		if (mIsLogging && mKugouId != INVAILD_ACCOUNT) {
			mConfig = new LogStorage.LogStorageBuilder()
					.setDir(LogStorage.getLogDir(mKugouId)).build();
			mLogThread = new LogThread();
			mLogThread.setPriority(Thread.MIN_PRIORITY);
			mLogThread.start();
		}
	}

	public void stopLog() {
		if (mLogThread != null) {
			mLogThread.quitAndJoin();
			mLogThread = null;
		}
	}

	public boolean isLogging() {
		LogThread thread = mLogThread;
		// True only after the thread has created its handler and until quitAndJoin() starts or the
		// loop ends, so callers stop queuing lines as soon as stopping begins.
		return thread != null && thread.isReady();
	}

	public void sendMsgLog(String className, String methodName, int lineNum, String levelStr,
			String tag, String msg) {

		if (mKugouId == INVAILD_ACCOUNT) {
			return;
		}

		if (isLogging()) {
			
			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append(getCurrentTime()).append(FIXED_INFO).append("(").append(mKugouId)
					.append(")").append("<").append(className).append("(")
					.append(String.valueOf(lineNum)).append(")>").append(" ").append(levelStr)
					.append("/").append(tag).append(":").append(msg).append("\r\n");

			LogEntry logEntry = new LogEntry();
			// The entry keeps the account id current at send time so writeLog() can drop lines
			// queued before an account switch.
			logEntry.kugouId = mKugouId;
			logEntry.message = logBuffer.toString();

			// mLogHandler is assigned and cleared on the log thread, so it is read once here.
			Handler handler = mLogHandler;
			if (handler != null) {
				handler.obtainMessage(MSG_LOG, logEntry).sendToTarget();
			}
		}
	}

	public static String getCurrentTime() {
		long time = System.currentTimeMillis();
		synchronized (DATA_FORMAT) {
			return DATA_FORMAT.format(time);
		}
	}

	private class LogEntry {

		public long kugouId;
		public String message;
	}

	private class LogThread extends Thread {

		/**
		 * Set by the log thread around its loop and cleared early by quitAndJoin(); together with
		 * mLogHandler it decides isReady().
		 */
		private boolean running = false;
		private volatile boolean quitting = false;

		public LogThread() {
			setName(TAG + "-LogThread");
		}

		@Override
		public void run() {

			Looper.prepare();

			running = true;
			mLogHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_QUIT:
						// Pending log lines are discarded rather than written once quitting.
						mLogHandler.removeMessages(MSG_LOG);
						Looper.myLooper().quit();
						break;
					case MSG_LOG:
						writeLog((LogEntry) msg.obj);
						break;
					}
					return true;
				}
			});
			// quitAndJoin() may have run before the handler existed and so sent no quit message;
			// quitting here ends the loop at once.
			if (quitting) {
				Looper.myLooper().quit();
			}

			Looper.loop();

			running = false;
			// Cleared after the loop so sendMsgLog() stops posting to a looper that has exited.
			mLogHandler = null;
		}

		private void writeLog(LogEntry entry) {

			if (mConfig == null)
				return;

			if (!mConfig.hasFreeSpace()) {
				Log.d(TAG, "log space is not free!");
				return;
			}

			// E.g. an entry sent under account A but handled after a switch to account B is
			// skipped.
			if (entry == null || entry.kugouId != mKugouId) {
				return;
			}

			LogFile loggerFile = null;
			try {
				loggerFile = mConfig.getLogFile(mKugouId);
				loggerFile.write(entry.message.getBytes("GBK"), entry.message.length());
				// 文件达到1MB时滚动
				if (loggerFile.getSize() >= 1048576L) {
					loggerFile.rollOver();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString(), e);
				if (loggerFile != null && loggerFile.getFile() != null) {
					loggerFile.getFile().delete();
				}
			} finally {
				try {
					if (loggerFile != null) {
						loggerFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.toString(), e);
				}
			}
		}

		public boolean isReady() {
			return mLogHandler != null && running;
		}

		public void quitAndJoin() {
			// A thread that has not yet created its handler quits as soon as it does. The caller
			// then blocks in join() until the looper has exited.
			quitting = true;
			// Clearing running makes isReady() false at once, so the sink stops sending lines
			// before the thread ends.
			running = false;
			Handler handler = mLogHandler;
			if (handler != null) {
				handler.sendEmptyMessage(MSG_QUIT);
			}
			interrupt();
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
