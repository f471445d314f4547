/*
 * Fans lifecycle callbacks out to a list of LifecycleListener objects, calling each one in list
 * order on the caller's thread. The list starts empty and clearListeners empties it again.
 */
package com.dorvatia.love.common.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {
	private List<LifecycleListener> listeners;

	public LifecycleDispatcher() {
		listeners = new ArrayList<LifecycleListener>();
	}

	public void clearListeners() {
		listeners.clear();

	}

	public void dispatchStart() {
		for (LifecycleListener l : listeners) {
			l.onStart();
		}
	}

	public void dispatchResume() {
		for (LifecycleListener l : listeners) {
			l.onResume();
		}
	}

	public void dispatchPause() {
		for (LifecycleListener l : listeners) {
			l.onPause();
		}
	}

	public void dispatchStop() {
		for (LifecycleListener l : listeners) {
			l.onStop();
		}
	}

	public void dispatchDestroy() {
		for (LifecycleListener l : listeners) {
			l.onDestroy();
		}
	}

	/**
	 * Forwards an integer action code to every listener's onCustomEvent; the base listener ignores
	 * it, so only subclasses that override it react.
	 */
	public void dispatchEvent(int action) {
		for (LifecycleListener l : listeners) {
			l.onCustomEvent(action);
		}
	}

}
