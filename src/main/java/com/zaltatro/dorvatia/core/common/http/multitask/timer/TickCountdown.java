package com.zaltatro.dorvatia.core.common.http.multitask.timer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.dorvatia.core.common.http.multitask.facade.TaskFacade;

/**
 * 倒计时，按固定间隔回调onTick，时间到时回调onFinish
 * 
 */
@Deprecated
public abstract class TickCountdown implements Runnable {
    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);
    
    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
    
    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public TickCountdown(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    private final Object lock = new Object();

    private long finishTime;
    private final long millisInFuture;
    private final long countdownInterval;
    
    private boolean cancelled = false;

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
    	synchronized (lock) {
    		TaskFacade.cancelTask(this);
    		cancelled = true;
            handler.removeMessages(MSG);
		}
        
    }

    /**
     * Start the countdown.
     */
    public final void start() {
        synchronized (lock) {
            // The deadline uses elapsedRealtime, so changes to the wall clock do not move it.
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            cancelled = false;
            TaskFacade.scheduleDelayed(this, 0);
        }
    }
    
    @Override
    public final void run() {
    	// A run already queued before cancel() can still arrive. The flag stops it from posting
    	// another tick.
    	if (!cancelled) {
            handler.sendEmptyMessage(MSG);
        }
        else {
            handler.removeMessages(MSG);
        }
    }

    private static final int MSG = 0;

    /**
     * A Handler built without a Looper binds to the thread that creates this countdown, so onTick
     * and onFinish run on that thread.
     */
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg) 
    	{
    		
    		// cancel() clears queued messages, but a message already taken off the queue is
    		// dropped here.
    		if (cancelled) return;
            
            final long millisLeft = finishTime - SystemClock.elapsedRealtime();

            if (millisLeft <= 0) {
                onFinish();
            } else {
                long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                
                long delay;

                // special case: user's onTick took more than interval to
                // complete, skip to next interval

                for (delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime(); delay < 0; delay += countdownInterval) {
                }

                delay = Math.max(0, Math.min(delay, finishTime - SystemClock.elapsedRealtime()));

        		TaskFacade.scheduleDelayed(TickCountdown.this, delay);
            }
		}
    };
}
