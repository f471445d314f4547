/*
 * Holds the scheduling state shared by download tasks: priority, sequence, the running, cdnPending
 * and finish flags, and the P2P choice. The flag accessors synchronize on the task itself, which
 * is the same monitor AnimationDownloadTask uses in run and notifyFinish. compareTo gives the
 * priority queues their order.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

import android.support.annotation.NonNull;

public abstract class BaseAnimationDownloadTask implements IAnimationDownloadTask {


    /**
     * A new task starts at DEFAULT until the queue sets its priority.
     */
    private   AnimationDownloadPriority priority = AnimationDownloadPriority.DEFAULT;
    private        int                         sequence;

    protected volatile     boolean     running;
    protected volatile     boolean     cdnPending;
    protected volatile     boolean     finish;

    protected              boolean     canP2P;
    protected              boolean     tryCdnIfP2PFail;


    @Override
    public void setPriority(AnimationDownloadPriority priority) {
        this.priority = priority;
    }

    @Override
    public AnimationDownloadPriority getPriority() {
        return this.priority;
    }

    @Override
    public void setSequence (int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }

    @Override
    public synchronized void setCdnPending(boolean pending) {
        this.cdnPending = pending;
    }

    @Override
    public synchronized boolean isCdnPending() {
        return this.cdnPending;
    }

    @Override
    public synchronized boolean isFinish() {
        return this.finish;
    }

    @Override
    public synchronized boolean isRunning() {
        return this.running;
    }


    @Override
    public void useP2P(boolean canP2P, boolean tryCdnIfP2PFail) {
        this.canP2P = canP2P;
        this.tryCdnIfP2PFail = tryCdnIfP2PFail;
    }

    @Override
    public boolean useP2P() {
        return this.canP2P;
    }

    @Override
    public int compareTo(@NonNull IAnimationDownloadTask task) {
        AnimationDownloadPriority ownPriority = this.getPriority();
        AnimationDownloadPriority otherPriority = task.getPriority();

        // A higher priority ordinal sorts first, and equal priorities fall back to the smaller
        // sequence. Own HIGHT (2) against DEFAULT (1) gives 1 - 2 = -1, so HIGHT comes first.
        // Sequences 5 and 9 at equal priority give -4, so the older task comes first.
        return ownPriority == otherPriority ? this.getSequence() - task.getSequence() : otherPriority.ordinal() - ownPriority.ordinal();
    }

}
