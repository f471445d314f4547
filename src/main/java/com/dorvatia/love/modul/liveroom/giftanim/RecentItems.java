/*
 * Holds a process-wide list of the up to three integer ids most recently added, oldest first. The
 * holder class creates the single instance on the first getInstance call.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import com.dorvatia.love.modul.user.UserSession;

import java.util.LinkedList;

public class RecentItems {
    private LinkedList<Integer> items = new LinkedList<>();

    private static class InstanceHolder {
        private static final RecentItems instance = new RecentItems();
    }

    private RecentItems() {
    }

    public static RecentItems getInstance() {
        return InstanceHolder.instance;
    }

    // keeps the three most recent ids, moving a repeated id to the end
    public void addRecent(Integer id) {
        // Nothing is recorded while there is no current user.
        if (UserSession.getCurrentUser() == null || this.items == null) {
            return;
        }
        if (this.items.contains(id)) {
            // Because id is an Integer, this calls remove(Object) and removes by value, not by
            // index. For example, adding 7 to [5, 7, 9] gives [5, 9, 7], and then adding 3 gives
            // [9, 7, 3].
            this.items.remove(id);
        } else if (this.items.size() >= 3) {
            this.items.removeFirst();
        }
        this.items.add(id);
    }

    /**
     * Returns the live list, not a copy.
     */
    public LinkedList<Integer> getItems() {
        return this.items;
    }
}
