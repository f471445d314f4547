/*
 * Shares scroll events and scroll state, an offset and a scrolling flag, among registered
 * ScrollListener objects. Callers register listeners, then call notifyScrollBegin, notifyScroll
 * and notifyScrollEnd. Each of these walks a copy-on-write list, so a listener may add or remove
 * listeners during a callback without a ConcurrentModificationException. notifyScrollBegin resets
 * the offset and may set the flag. No method here clears the flag other than setScrolling. No
 * method in this class calls the onViewAutoScroll hooks.
 */
package com.dorvatia.love.modul.liveroom.giftanim;

import java.util.concurrent.CopyOnWriteArrayList;

public class ScrollManager {
    /**
     * Created lazily in getInstance, with a null check before and after taking the lock.
     */
    private static ScrollManager instance;
    private static Object lock = new Object();
    private CopyOnWriteArrayList<ScrollListener> listeners = null;
    private float offset;
    private boolean scrolling = false;

    /**
     * Every hook has an empty body, so subclasses override only the ones they need.
     */
    public static class ScrollListener {
        public void onScroll(int type, float xPosition, float offset) {
        }

        public void onScrollBegin(int type) {
        }

        public void onScrollEnd(int type, float xPosition, float offset) {
        }

        public void onViewAutoScroll(float offset) {
        }

        public void onViewAutoScrollEnd() {
        }
    }

    public static ScrollManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ScrollManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so other instances besides the shared one can exist, each with
     * its own listeners and state.
     */
    public ScrollManager() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public boolean getScrolling() {
        return this.scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void addListener(ScrollListener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArrayList<>();
        }
        // A listener already in the list, by equals, is not added again, so it is called once per
        // event.
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    public void removeListener(ScrollListener listener) {
        if (listener == null) {
            return;
        }
        if (this.listeners == null) {
            return;
        }
        this.listeners.remove(listener);
    }

    public void notifyScrollBegin(int type) {
        // The offset is reset before listeners are called, so during onScrollBegin they read 0.
        setOffset(0.0f);
        // only these scroll types mark the view as scrolling
        if (type == 1 || type == 16) {
            setScrolling(true);
        }
        // Iterates a local reference. A snapshot iterator over the copy-on-write list is
        // unaffected by changes made during callbacks.
        CopyOnWriteArrayList<ScrollListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }
        for (ScrollListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onScrollBegin(type);
        }
    }

    /**
     * Only passes the offset on to listeners. It does not update the stored offset.
     */
    public void notifyScroll(int type, float xPosition, float offset) {
        CopyOnWriteArrayList<ScrollListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }
        for (ScrollListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onScroll(type, xPosition, offset);
        }
    }

    /**
     * Does not clear the scrolling flag. Callers must call setScrolling(false) themselves.
     */
    public void notifyScrollEnd(int type, float xPosition, float offset) {
        CopyOnWriteArrayList<ScrollListener> listeners = this.listeners;
        if (listeners == null) {
            return;
        }
        for (ScrollListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onScrollEnd(type, xPosition, offset);
        }
    }

    public float getOffset() {
        return this.offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
