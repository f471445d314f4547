package com.dorvatia.love.core.hotfix.event;

/**
 * Posted when the user agrees to restart the app so that an installed patch takes effect.
 */
public class RestartEvent {
}
