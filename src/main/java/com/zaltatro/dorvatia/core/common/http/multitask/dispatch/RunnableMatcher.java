/*
 * Wraps a runnable so that removal searches calling matcher.equals(element) match queued wrappers
 * by identity with it, unwrapping TimedTask and DelayedTask first.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.dispatch;

import com.zaltatro.dorvatia.core.common.http.multitask.task.TimedTask;
import com.zaltatro.dorvatia.core.common.http.multitask.core.ScheduledTaskExecutor;

class RunnableMatcher {

    RunnableMatcher(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimedTask) {
            return equals(((TimedTask) obj).getRunnable());
        } else if (obj instanceof ScheduledTaskExecutor.DelayedTask) {
            // Unwrapping recurses, so a DelayedTask holding a TimedTask around the target matches
            // after two steps.
            return equals(((ScheduledTaskExecutor.DelayedTask) obj).getRunnable());
        } else if (obj instanceof Runnable) {
            return runnable == obj;
        }
        return super.equals(obj);
    }

    final Runnable runnable;
}
