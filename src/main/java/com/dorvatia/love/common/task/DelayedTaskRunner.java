package com.dorvatia.love.common.task;

/**
 * The same main-thread runner under the photo pages' package name.
 */
public final class DelayedTaskRunner extends com.dorvatia.love.common.thread.DelayedTaskRunner {

    private DelayedTaskRunner() {
    }
}
