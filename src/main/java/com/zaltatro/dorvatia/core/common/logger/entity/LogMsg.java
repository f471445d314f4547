package com.zaltatro.dorvatia.core.common.logger.entity;

/**
 * Where a log line was written from.
 */
public class LogMsg {
    public String callerClazzName = "";
    public String callerMethodName = "";
    public int callerLineNum = -1;
}
