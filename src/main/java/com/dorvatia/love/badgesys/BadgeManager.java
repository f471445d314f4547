package com.dorvatia.love.badgesys;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton created lazily by the holder class on first getInstance. The
 * LinkedHashMaps keep keys in insertion order.
 */
public class BadgeManager {

    private final Map<BadgeKey, Object> payloads = new LinkedHashMap<>();
    private final Map<BadgeKey, List<BadgeObserver>> observers = new LinkedHashMap<>();
    private BadgeStorage storage = new BadgeStorage();

    public static BadgeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static BadgeManager INSTANCE = new BadgeManager();
    }


    /**
     * An unknown key is a no-op. The key is dropped once its last observer leaves, so empty lists
     * do not accumulate.
     */
    public void removeObserver(BadgeKey badgeKey, BadgeObserver observer) {
        if (observers.get(badgeKey) != null) {
            observers.get(badgeKey).remove(observer);

            if (observers.get(badgeKey).size() == 0) {
                observers.remove(badgeKey);
            }
        }
    }

}
