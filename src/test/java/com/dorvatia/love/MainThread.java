package com.dorvatia.love;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Test helper: the main thread run as a phone's, for the start and the tests. Robolectric's
 * idle() and idleFor() run every task due now before the clock moves, so a task that posts
 * itself again until the clock has moved on (a Gallery's fling: the main frame's banners scroll
 * themselves every 3 s) would hold them forever.
 */
public final class MainThread {

    private MainThread() {
    }

    /** Runs the tasks that are due now (ShadowLooper.idle()'s place), and a fling under way to its end. */
    public static void idle() {
        idleFor(Duration.ZERO);
    }

    /**
     * Runs the main thread for the given time (ShadowLooper.idleFor's place); a task still posting
     * itself at the end runs on, a frame at a time, until nothing is due now, so that a later
     * idle() or ActivityController.setup() does not meet it half-way.
     */
    public static void idleFor(Duration time) {
        runMain(SystemClock.uptimeMillis() + time.toMillis());
        while (nextTask() <= SystemClock.uptimeMillis()) {
            runMain(SystemClock.uptimeMillis() + 16);
        }
    }

    /**
     * Runs the main thread until its clock shows end, as a phone's runs: the tasks that are due,
     * the clock moving on to the next one or to the screen's next frame, never past end; while a
     * task keeps posting itself for the same moment (a Gallery's fling), the clock moves on a frame
     * (16 ms) now and then, as a phone's does.
     */
    static void runMain(long end) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int same = 0;
        while (true) {
            long now = SystemClock.uptimeMillis();
            long next = nextTask();
            if (next <= now) {
                main.runOneTask();
                if (++same > 100) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, Math.min(16, end - SystemClock.uptimeMillis()))));
                    same = 0;
                    if (SystemClock.uptimeMillis() >= end) {
                        return;
                    }
                }
                continue;
            }
            same = 0;
            if (next > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - now)));
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
        }
    }

    /**
     * When the main thread's next task is due: the first message, or past a frame's sync barrier
     * the first asynchronous one (the one Robolectric's runOneTask runs), or the next frame.
     */
    private static long nextTask() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long frame = ShadowChoreographer.getNextVsyncTime();
        synchronized (queue) {
            Message m = ReflectionHelpers.getField(queue, "mMessages");
            if (m != null && m.getTarget() == null) {
                do {
                    m = ReflectionHelpers.getField(m, "next");
                } while (m != null && !m.isAsynchronous());
            }
            return Math.min(m == null ? Long.MAX_VALUE : m.getWhen(), frame > 0 ? frame : Long.MAX_VALUE);
        }
    }
}
