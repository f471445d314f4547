/*
 * Keeps a list of lifecycle listeners and, in each of onCreate, onStart, onStop and onDestroy,
 * calls the matching listener method after the framework's own step has run. A listener must be
 * added before onCreate to hear the created event; LifeCycleAdapter gives empty bodies so a
 * listener overrides only what it needs.
 */
package com.dorvatia.love.widget.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An activity that tells listeners about its lifecycle (the crop screen's progress dialogs
 * follow it).
 */
public class CropMonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityCreated(CropMonitoredActivity activity);

        void onActivityDestroyed(CropMonitoredActivity activity);

        void onActivityStarted(CropMonitoredActivity activity);

        void onActivityStopped(CropMonitoredActivity activity);
    }

    public static class LifeCycleAdapter implements LifeCycleListener {
        @Override
        public void onActivityCreated(CropMonitoredActivity activity) {
        }

        @Override
        public void onActivityDestroyed(CropMonitoredActivity activity) {
        }

        @Override
        public void onActivityStarted(CropMonitoredActivity activity) {
        }

        @Override
        public void onActivityStopped(CropMonitoredActivity activity) {
        }
    }

    /**
     * Call order follows the order of adding; the contains check keeps each listener at most once,
     * judged by equals.
     */
    private final ArrayList<LifeCycleListener> listeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterating over a copy lets a listener add or remove listeners during the callback
        // without a ConcurrentModificationException; such changes take effect from the next event.
        for (LifeCycleListener l : new ArrayList<>(listeners)) {
            l.onActivityCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener l : new ArrayList<>(listeners)) {
            l.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener l : new ArrayList<>(listeners)) {
            l.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener l : new ArrayList<>(listeners)) {
            l.onActivityDestroyed(this);
        }
    }
}
