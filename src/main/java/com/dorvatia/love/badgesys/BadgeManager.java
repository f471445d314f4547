package com.dorvatia.love.badgesys;

import java.util.ArrayList;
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


    /** The key's count: set in this run, else kept from an earlier one, else 0. */
    public int getBadgeCount(BadgeKey badgeKey) {
        Object payload = payloads.get(badgeKey);
        if (payload instanceof Integer) {
            return (Integer) payload;
        }
        return storage.getCount(badgeKey);
    }

    /** Sets the key's count (below 0 counts as 0), keeps it, and tells the key's observers. */
    public void setBadgeCount(BadgeKey badgeKey, int count) {
        int value = Math.max(0, count);
        payloads.put(badgeKey, value);
        storage.putCount(badgeKey, value);
        notifyObservers(badgeKey, value);
    }

    /** Adds to the key's count. */
    public void increaseBadgeCount(BadgeKey badgeKey, int delta) {
        setBadgeCount(badgeKey, getBadgeCount(badgeKey) + delta);
    }

    /** Clears the key's red dot. */
    public void clearBadge(BadgeKey badgeKey) {
        setBadgeCount(badgeKey, 0);
    }

    /** Watches the key; the observer is told the current count at once. */
    public void addObserver(BadgeKey badgeKey, BadgeObserver observer) {
        List<BadgeObserver> list = observers.get(badgeKey);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(badgeKey, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
        observer.onBadgeChanged(badgeKey, getBadgeCount(badgeKey));
    }

    private void notifyObservers(BadgeKey badgeKey, int count) {
        List<BadgeObserver> list = observers.get(badgeKey);
        if (list != null) {
            for (BadgeObserver observer : new ArrayList<>(list)) {
                observer.onBadgeChanged(badgeKey, count);
            }
        }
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
