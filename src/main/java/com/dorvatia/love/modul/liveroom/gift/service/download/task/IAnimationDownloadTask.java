/*
 * Contract between download tasks and the executors and queue that schedule them. run does the
 * work on the caller's thread. Priority and sequence drive the Comparable order of the priority
 * queues. The pending, running, finish and P2P flags let each executor decide whether to run a
 * task it takes.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.task;

public interface IAnimationDownloadTask extends Comparable<IAnimationDownloadTask> {


     void run();

     void setPriority(AnimationDownloadPriority priority);

     AnimationDownloadPriority getPriority();

     void setSequence(int sequence);

     int getSequence();

     void setCdnPending(boolean pending);

     boolean isCdnPending();

     boolean isFinish();

     boolean isRunning();

     void useP2P(boolean canP2P, boolean tryCdnIfP2PFail);

     boolean useP2P();
}
