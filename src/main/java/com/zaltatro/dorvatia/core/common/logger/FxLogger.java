/*
 * Static entry point for logging: every helper maps to an Android log level and hands tag, message
 * and either a Throwable or format arguments to one shared LogSink, a DefaultLogSink unless sink
 * is replaced. Helpers without a tag format the message themselves and build a tag from the
 * calling frame in the form "Class.method(L:line)".
 */
package com.zaltatro.dorvatia.core.common.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志主类，将日志转交给LogSink处理
 * 
 */
public class FxLogger {

	private static LogSink sink = new DefaultLogSink();

	public static void log(int level, String tag, String msg, Throwable tr) {
		if (sink != null) {
			sink.log(level, tag, msg, tr);
		}
	}

	public static void log(int level, String tag, String msg, Object... args) {
		if (sink != null) {
			sink.log(level, tag, msg, args);
		}
	}

	public static void verbose(String tag, String msg, Throwable tr) {
		log(Log.VERBOSE, tag, msg, tr);
	}

	public static void verbose(String tag, String msg) {
		verbose(tag, msg, (Throwable) null);
	}

	public static void verbose(String msgFormat, Object... args) {
		String msg = msgFormat;
		// Null or empty args leave the format string as written, so it is not parsed for
		// specifiers.
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		verbose(callerTag(), msg);
	}

	public static void debug(String tag, String msg, Object... args) {
		log(Log.DEBUG, tag, msg, args);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr);
	}

	public static void debug(String tag, String msg) {
		// Without the cast, a null third argument would fit both the Throwable and the Object...
		// overload and the call would not compile.
		debug(tag, msg, (Throwable) null);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void debug(String msgFormat, Object... args) {
		String msg = msgFormat;
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		debug(callerTag(), msg);
	}

	public static void info(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, tr);
	}

	public static void infoWithArgs(String tag, String msg, Object... args) {
		log(Log.INFO, tag, msg, args);
	}

	public static void info(String tag, String msg) {
		info(tag, msg, (Throwable) null);
	}

	public static void info(String msgFormat, Object... args) {
		String msg = msgFormat;
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		info(callerTag(), msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, tr);
	}

	public static void warn(String tag, String msg) {
		warn(tag, msg, (Throwable) null);
	}

	public static void warn(String msgFormat, Object... args) {
		String msg = msgFormat;
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		warn(callerTag(), msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	public static void errorWithArgs(String tag, String msg, Object... args) {
		log(Log.ERROR, tag, msg, args);
	}

	public static void error(String tag, String msg) {
		// Null or empty messages are dropped without logging; e(tag, msg) goes through here too.
		if (TextUtils.isEmpty(msg))
			return;
		error(tag, msg, (Throwable) null);
	}

	public static void error(String msgFormat, Object... args) {
		String msg = msgFormat;
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		error(callerTag(), msg);
	}

	public static void error(String msgFormat, Throwable tr, Object... args) {
		String msg = msgFormat;
		if (args != null && args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		error(callerTag(), msg, tr);
	}

	private static String callerTag() {
		StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
		String className = stackTraceElement.getClassName();
		String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
		return String.format("%s.%s(L:%d)", classSimpleName, stackTraceElement.getMethodName(),
				stackTraceElement.getLineNumber());
	}

}
