/*
 * Carries a patch fix level, posted on EventBus by TinkerResultService.
 */
package com.dorvatia.love.core.hotfix.event;

public class FixLevelEvent {
    public int level;

    public FixLevelEvent(int level) {
        this.level = level;
    }
}
