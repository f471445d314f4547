/*
 * Base listener that records the latest lifecycle phase as one of the START to DESTROY constants
 * whenever a dispatcher calls it. On destroy it also leaves the default EventBus and drops its
 * view reference.
 */
package com.dorvatia.love.common.base.lifecycle;

import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;

import de.greenrobot.event.EventBus;

public class LifecycleListener<T, M> {
	private T view;
	private int state;
	public static final int START = 1;
	public static final int RESUME = 2;
	public static final int PAUSE = 3;
	public static final int STOP = 4;
	public static final int DESTROY = 5;

	public void onStart() {
		this.setState(START);
	}

	public void onResume() {
		this.setState(RESUME);
	}

	public void onPause() {
		this.setState(PAUSE);
	}

	public void onStop() {
		this.setState(STOP);
	}

	/**
	 * State is set to DESTROY before the EventBus unregister and before the view is cleared, so a
	 * subclass override calling super still sees the state change first.
	 */
	public void onDestroy() {
		this.setState(DESTROY);
		EventBus.getDefault().unregister(this);
		this.view = null;
	}

	public void onCustomEvent(int action) {
	}

	void setState(int state) {
		this.state = state;
	}

	public void onEventMainThread(IntObjectPair event) {

	}

}
