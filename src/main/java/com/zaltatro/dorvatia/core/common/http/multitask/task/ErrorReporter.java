/*
 * Forwards each failure to TaskFacade.errorCallback when one is set; otherwise the report is
 * dropped.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.task;

import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

/**
 * 对外抛出异常
 */
public final class ErrorReporter {
    public static void report(Throwable throwable, String type, String msg) {
        if (TaskFacade.errorCallback != null) {
            TaskFacade.errorCallback.onError(throwable, type, msg);
        }
    }
}
