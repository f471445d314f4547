/*
 * Receives each log call from FxLogger, carrying either a Throwable or format arguments.
 */
package com.zaltatro.dorvatia.core.common.logger;

public interface LogSink {
	
	public void log(int level, String tag, String msg, Throwable tr);
	
	public void log(int level, String tag, String msgFormat, Object... args);
}
