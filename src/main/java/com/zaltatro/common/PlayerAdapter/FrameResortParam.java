/*
 * Immutable holder for four frame-resort settings, passed around as one Entity: a redisplay switch
 * and three durations that the _ms suffix marks as milliseconds. The constructor stores each value
 * as given, with no range checks, so callers must supply sensible non-negative times.
 */
package com.zaltatro.common.PlayerAdapter;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class FrameResortParam implements Entity {
    private boolean renderRedisplaySwitch;
    private int forwardTotalTime_ms;
    private int backwardTotalTime_ms;
    private int forwardActionTime_ms;

    public FrameResortParam(boolean renderRedisplaySwitch, int forwardTotalTime_ms, int backwardTotalTime_ms, int forwardActionTime_ms) {
        this.renderRedisplaySwitch = renderRedisplaySwitch;
        this.forwardTotalTime_ms = forwardTotalTime_ms;
        this.backwardTotalTime_ms = backwardTotalTime_ms;
        this.forwardActionTime_ms = forwardActionTime_ms;
    }

    public boolean isRenderRedisplaySwitch() {
        return renderRedisplaySwitch;
    }

    public int getForwardTotalTime_ms() {
        return forwardTotalTime_ms;
    }

    public int getBackwardTotalTime_ms() {
        return backwardTotalTime_ms;
    }

    public int getForwardActionTime_ms() {
        return forwardActionTime_ms;
    }
}
