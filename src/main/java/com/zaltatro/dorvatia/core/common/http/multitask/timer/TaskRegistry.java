/*
 * Keeps weak references to the periodic tasks it hands to TaskFacade, so it can cancel them later
 * without keeping them alive. schedule() submits the task, records a reference and sets the task's
 * owner, then drops references whose tasks were collected. A task's own cancel() calls back into
 * cancelTask, which cancels it and removes its reference, while cancelAll() cancels every live
 * task at once. All list access goes through the one lock object.
 */
package com.zaltatro.dorvatia.core.common.http.multitask.timer;

import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class TaskRegistry {

    private final List<WeakReference<ManagedTask>> tasks = new ArrayList<WeakReference<ManagedTask>>();
    private final Object lock = new Object();
    
    public void cancelAll() {
        synchronized (lock) {
            Iterator<WeakReference<ManagedTask>> iter = tasks.iterator();
            while (iter.hasNext()) {
            	WeakReference<ManagedTask> ref = iter.next();
            	// Only live tasks are cancelled and removed; cleared references stay until the
            	// next schedule() purges them. The tasks keep their owner, so a later cancel() on
            	// one calls TaskFacade again and finds no reference to remove.
            	if(ref.get() != null){
            		TaskFacade.cancelTask(ref.get());
            		iter.remove();
            	}
            }
        }
        
    }

    /**
     * 将任务取消并移除其引用
     * 
     */
    void cancelTask(ManagedTask task) {
        TaskFacade.cancelTask(task);
        removeReference(task);
    }

    /**
     * 将任务提交调度执行，并将任务与TaskRegistry关联，方便之后对任务的取消与清理
     */
    public void schedule(ManagedTask task, long delayMillis, long periodMillis) {
        TaskFacade.schedulePeriodically(task, delayMillis, periodMillis);
        addTask(task);
        purgeCleared();
    }

    private void addTask(ManagedTask task) {
        synchronized (lock) {
            tasks.add(new WeakReference<ManagedTask>(task));
            task.setOwner(this);
        }
    }

    private void removeReference(ManagedTask task) {
        synchronized (lock) {
            Iterator<WeakReference<ManagedTask>> iter = tasks.iterator();
            while (iter.hasNext()) {
                WeakReference<ManagedTask> ref = iter.next();
                // Matches by identity, and the break removes only the first match, so a task
                // scheduled twice keeps one entry after a single cancel.
                if (task == ref.get()) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * 清理任务列表中已被垃圾回收的任务引用
     */
    private void purgeCleared() {
        synchronized (lock) {
            Iterator<WeakReference<ManagedTask>> iter = tasks.iterator();
            while (iter.hasNext()) {
                WeakReference<ManagedTask> ref = iter.next();
                if (ref.get() == null) {
                    iter.remove();
                }
            }
        }        
    }
}
