package com.dorvatia.love.badgesys;

/**
 * Anything watching a BadgeKey, such as RedDotView: told the key's count whenever it changes.
 */
public interface BadgeObserver {
    void onBadgeChanged(BadgeKey badgeKey, int count);
}
