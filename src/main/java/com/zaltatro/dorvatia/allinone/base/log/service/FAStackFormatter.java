/*
 * Builds a trace of the current thread's callers. Frames whose class starts with java.lang.Thread,
 * this class or the log package are skipped, and at most depth of the rest are kept.
 */
package com.zaltatro.dorvatia.allinone.base.log.service;

/**
 * The calling frames of a log call, as "at class.method(file:line)" lines.
 */
public class FAStackFormatter {
    public static String getStackFormatString(int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (StackTraceElement e : stack) {
            String c = e.getClassName();
            if (c.startsWith("java.lang.Thread") || c.startsWith(FAStackFormatter.class.getName())
                    || c.startsWith("com.zaltatro.dorvatia.allinone.base.log.")) {
                continue;
            }
            // The counter is compared before it is incremented, so a depth of 0 or less gives an
            // empty string.
            if (shown++ >= depth) {
                break;
            }
            sb.append("\n  at ").append(e.toString());
        }
        return sb.toString();
    }
}
