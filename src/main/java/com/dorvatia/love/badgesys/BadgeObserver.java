package com.dorvatia.love.badgesys;

/**
 * Marker type for anything watching a BadgeKey, such as RedDotView.
 */
public interface BadgeObserver {
}
