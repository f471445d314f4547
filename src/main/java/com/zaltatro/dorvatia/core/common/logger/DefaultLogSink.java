/*
 * Routes each log call to logcat and to the per-account log file run by FxLogConfig. Levels at or
 * above minLevel always reach logcat; lower levels are kept only while file logging is running,
 * and then go only to the file. For the file, the sink walks the stack to find the first frame
 * outside the logging classes and sends that class, method and line along with the message.
 */
package com.zaltatro.dorvatia.core.common.logger;

import android.util.Log;

import com.zaltatro.dorvatia.core.common.logger.entity.LogMsg;

public class DefaultLogSink implements LogSink{
	
	// 达到此等级的日志输出到系统日志，低于此等级的日志仅在开启日志记录时处理
	private static int minLevel = Log.ERROR;

	@Override
	public void log(int level, String tag, String msg, Throwable tr) {
		// E.g. a DEBUG call with file logging stopped returns here; an ERROR call with it stopped
		// still reaches logcat, and sendRemote then does nothing.
		if (level < minLevel &&!FxLogConfig.INSTANCE.isLogging()) {
			return;
		}
		
		if (tr != null) {
			msg += "\n" + Log.getStackTraceString(tr);
		}
		
		// 输出到系统日志
		if (level >= minLevel) {
			Log.println(level, tag, msg);
		}
		
		sendRemote(level, tag, msg);
		
	}

	@Override
	public void log(int level, String tag, String msgFormat, Object... args) {
		if (level < minLevel &&!FxLogConfig.INSTANCE.isLogging()) {
			return;
		}
		
		String msg = msgFormat;
		// With no arguments the format string is used as written, so a percent sign in it is not
		// read as a format specifier.
		if (args.length > 0) {
			msg = String.format(msgFormat, args);
		}
		
		// 输出到系统日志
		if (level >= minLevel) {
			Log.println(level, tag, msg);
		}
		
		sendRemote(level, tag, msg);
	}
	
	private void sendRemote(int level, String tag, String msg){
		if (FxLogConfig.INSTANCE.isLogging()) {
			LogMsg temp = buildCallerInfo();
			FxLogConfig.INSTANCE.sendMsgLog(temp.callerClazzName, temp.callerMethodName,
					temp.callerLineNum, levelToTag(level), tag, msg);
		}
	}

	private LogMsg buildCallerInfo(){
		LogMsg temp = new LogMsg();
		StackTraceElement[] array = Thread.currentThread().getStackTrace();
		if(array == null){
			return temp;
		}
		int index = findCallerIndex(array);
		if(index >= 0 && index < array.length){
			StackTraceElement callerElement = Thread.currentThread().getStackTrace()[index];
			String className = callerElement.getClassName();
			// Strips the package: "com.a.Foo" gives "Foo"; a name with no dot is kept whole
			// because lastIndexOf returns -1.
			String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
			temp.callerClazzName = classSimpleName;
			temp.callerMethodName = callerElement.getMethodName();
			temp.callerLineNum = callerElement.getLineNumber();
		}
		return temp;
	}

	private int findCallerIndex(StackTraceElement[] array){
		int loggerIndex = -1;
		boolean isFindLogger = false;
		// E.g. for frames [Thread, DefaultLogSink, DefaultLogSink, FxLogger, Foo, Bar] this
		// returns the index of Foo; it returns -1 if no logging frame appears or none follows one.
		for(int i = 0; i < array.length; i++){
			String clzName = array[i].getClassName();
			//寻找出FxLogger的真正调用方。
			if(!clzName.equals(FxLogger.class.getName()) && !clzName.equals(LogMsg.class.getName())
					&& !clzName.equals(DefaultLogSink.class.getName())){
				//已经离开日志相关的类了。
				if(isFindLogger){
					loggerIndex = i;
					break;
				}
			}else{
				//查找到日志相关的类
				isFindLogger = true;
			}
		}
		return loggerIndex;
	}
	
	private String levelToTag(int level){
		String tag = "";
		switch (level) {
		case Log.VERBOSE:
			tag = "V";
			break;
		case Log.DEBUG:
			tag = "D";
			break;
		case Log.INFO:
			tag = "I";
			break;
		case Log.WARN:
			tag = "W";
			break;
		case Log.ERROR:
			tag = "E";
			break;
		case Log.ASSERT:
			tag = "A";
			break;
		// -1 maps to "N"; any level not listed gives an empty tag.
		case -1:
			tag = "N";
		default:
			break;
		}
		return tag;
	}
}
