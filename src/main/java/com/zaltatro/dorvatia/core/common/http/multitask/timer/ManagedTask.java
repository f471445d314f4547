/*
 * Base for periodic tasks that remember the registry that scheduled them, so cancel() both stops
 * the task and drops the registry's reference.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.timer;

/**
 * 由TaskRegistry调度执行的定时任务需要继承此类
 * 
 */
@Deprecated
public abstract class ManagedTask implements Runnable {
    private TaskRegistry owner;
    
    void setOwner(TaskRegistry owner){
    	this.owner = owner;
    }

    public void cancel() {
        // The owner is cleared after cancelling, so a second cancel(), or one on a task never
        // scheduled, does nothing.
        TaskRegistry owner = this.owner;
        if (owner != null) {
            owner.cancelTask(this);
            this.owner = null;
        }
    }
}
