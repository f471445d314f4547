/*
 * Log settings that ImConfig.init reads. Only logDir has a setter, and it returns this for
 * chaining, so level, enabled flag, flush interval and retry count keep their initial values.
 */
package com.dorvatia.love.im.config;

public class LogConfig {

    private static final String TAG = "b";

    // 缓冲区日志刷新时间（默认：60）
    private int flushInterval = 60;

    // 缓冲区失败最大重试次数（默认：15）
    private int retryCount = 15;

    // 日志级别
    private int logLevel = 0;

    // log重定向输出路径
    private String logDir;

    // 是否打印日志
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取平台初始化log级别
     */
    public int getLogLevel() {
        // Level 0 and the false enabled flag are the values ImConfig passes to the SDK's
        // setLogLevel and enableLogPrint.
        return logLevel;
    }

    public LogConfig setLogDir(String logDir) {
        this.logDir = logDir;
        return this;
    }


    public String getLogDir() {
        return logDir;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

}
