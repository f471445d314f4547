/*
 * Measures how long a loading run lasts on the monotonic elapsedRealtime clock, excluding time
 * spent in marked pauses. startRecord clears old state, stamps the start and posts a one-shot tick
 * to the main looper that calls the listener, while markPauseStart and markPauseEnd bracket
 * pauses. pauseRecord and destroyRecord both end the run through finish; destroyRecord also clears
 * all pending handler messages and, when a run was in progress, sets a stopped flag that makes
 * every later finish return early. finish and the pause markers synchronize on the instance, while
 * startRecord and reset do not.
 */
package com.dorvatia.love.common.widget.ptr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.zaltatro.dorvatia.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadingTimeRecorder {
    private static final String logTag;
    private long createTime = -1;
    private long startTime = -1;
    private long lastChangeTime = -1;
    private boolean stopped = false;
    /**
     * Lengths of closed pauses in milliseconds, summed by finish and emptied by reset.
     */
    private List<Long> pauseDurations = new ArrayList<Long>();
    /**
     * -1 means no pause is open; any other value is the elapsedRealtime at which the current pause
     * began.
     */
    private long pauseStartTime = -1;

    private int requestId;
    private String pageName;
    private int mode;

    private Handler handler;
    private long changeInterval = -1;
    private OnTimeChangeListener listener;

    static
    {
        logTag = "b";
    }

    public LoadingTimeRecorder(int requestId, String pageName, int mode, OnTimeChangeListener listener)
    {
        this.requestId = requestId;
        this.pageName = pageName;
        this.mode = mode;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        createTime = SystemClock.elapsedRealtime();
    }

    public LoadingTimeRecorder(int requestId, @NonNull Class<?> page, int mode, OnTimeChangeListener listener)
    {
        this(requestId, page.getName(), mode, listener);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void startRecord(int requestId)
    {
        if (requestId != this.requestId)
        {
            this.requestId = requestId;
        }
        FxLogger.debug(logTag, "startRecord");
        reset();
        startTime = SystemClock.elapsedRealtime();
        FxLogger.debug(logTag, "changeTime == " + changeInterval);
        // With changeInterval at its initial -1, Handler treats the negative delay as 0, so the
        // tick runs on the next main-loop pass.
        handler.postDelayed(changeTask, changeInterval);
    }

    /**
     * Runs once per post and is not reposted, so the listener hears one change per startRecord.
     */
    private Runnable changeTask = new Runnable() {
        @Override
        public void run() {
            FxLogger.debug(logTag, "change time");
            lastChangeTime = SystemClock.elapsedRealtime();
            if (listener != null)
            {
                listener.onTimeChanged();
            }
        }
    };

    public void reset()
    {
        FxLogger.debug(logTag, "reset");
        startTime = -1;
        lastChangeTime = -1;
        pauseStartTime = -1;
        if (handler != null && changeTask != null) {
            // Removing the pending tick keeps a previous run's callback from firing after a
            // restart.
            handler.removeCallbacks(changeTask);
        }
        if (pauseDurations != null && !pauseDurations.isEmpty())
        {
            pauseDurations.clear();
        }
    }

    public void pauseRecord(int requestId)
    {
        if (requestId != this.requestId)
        {
            this.requestId = requestId;
        }
        stopRecord();
    }

    private void stopRecord()
    {
        FxLogger.debug(logTag, "stopRecord");
        finish(false);
    }

    public void destroyRecord(int requestId)
    {
        if (requestId != this.requestId)
        {
            this.requestId = requestId;
        }
        release();
    }

    private void release() {
        finish(true);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Active duration is end minus start minus all pause lengths; for example, a start at 1000, an
     * end at 5000 and pauses of 500 and 300 give 3200 ms. With fromRelease true, the stopped flag
     * stays set and no later finish gets past the second check.
     */
    private synchronized void finish(final boolean fromRelease) {
        if (startTime == -1) {
            FxLogger.debug(logTag, "取消:mStartTime == INVALID_TIME");
            return;
        }
        if (stopped) {
            FxLogger.debug(logTag, "取消:已经退出界面");
            return;
        }
        FxLogger.debug(logTag, "页面路径:"+ pageName);
        stopped = fromRelease;
        handler.removeCallbacks(changeTask);
        Map<String, Object> logs = new HashMap<>();
        // 本次完整计时记录结束时系统时间
        long endTime = SystemClock.elapsedRealtime();
        if (pauseStartTime != -1) {
            // 本次完整计时记录过程中最后一次暂停时，没有标记暂停结束时间，在计时结束时补上这次暂停
            markPauseEnd();
        }
        // 本次完整计时记录过程中，所有有效的暂停关闭总时长
        long durationPause = 0;
        if (pauseDurations != null && !pauseDurations.isEmpty()) {
            for (long dr : pauseDurations) {
                durationPause += dr;
            }
        }
        FxLogger.debug("LoadingApmProxy", "本次总共暂停记录时间为 " + (durationPause));
        // 总时长 = 本次完整计时记录结束时系统时间 - 本次完整计时记录开启时系统时间 - 本次完整计时记录中所有有效的暂停关闭总时长
        // 若发现数据不正常，直接舍弃
        if ((endTime - startTime - durationPause) < 0) {
            // Returning here skips reset, so startTime and the pause list keep their values.
            return;
        }
        // reset puts startTime back to -1, so a second finish without a new startRecord returns at
        // the first check.
        reset();
    }

    public synchronized void markPauseStart() {
        // 没有在记录，不处理这次暂停
        if (startTime == -1) {
            return;
        }
        // 若存在暂停开始时间，则以第一次暂停开始计算时长的时间为准，之后发生的暂停暂不处理，这一次完整计时记录结束时将强制标记这次“暂停关闭”
        if (pauseStartTime == -1) {
            pauseStartTime = SystemClock.elapsedRealtime();
            FxLogger.debug("LoadingApmProxy", "开始记录后台时间 ");
        }
    }

    public synchronized void markPauseEnd() {
        // 若从没暂停，则不处理暂停关闭时间
        if (pauseStartTime == -1) {
            return;
        }
        // 本次暂停总时间 = 暂停关闭系统时间 - 暂停开始系统时间
        long duration = SystemClock.elapsedRealtime() - pauseStartTime;
        FxLogger.debug("LoadingApmProxy", "本次暂停记录时间为 " + duration);
        // 有效的暂停总时间列表
        if(pauseDurations == null){
            pauseDurations = new ArrayList<>();
        }
        // Each closed pause adds one entry; pauses of 200 and 300 ms make finish subtract 500.
        pauseDurations.add(duration);
        // 重置状态
        pauseStartTime = -1;
    }

    public static interface OnTimeChangeListener
    {
        public void onTimeChanged();
    }
}
