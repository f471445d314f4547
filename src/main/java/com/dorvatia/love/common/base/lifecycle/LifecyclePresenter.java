/*
 * Presenter base that holds a view, tracks its lifecycle phase, and passes each phase on to its
 * own LifecycleDispatcher. Construction registers it on the default EventBus, and destroy() undoes
 * that and releases the view. After destroy the dispatcher is null, so later lifecycle calls only
 * update the state.
 */
package com.dorvatia.love.common.base.lifecycle;

import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;

import de.greenrobot.event.EventBus;

public class LifecyclePresenter<T> {
	private T view;
	private int state;
	public static final int START = 1;
	public static final int RESUME = 2;
	public static final int PAUSE = 3;
	public static final int STOP = 4;
	public static final int DESTROY = 5;
	private LifecycleDispatcher listeners;

	public LifecyclePresenter(T view) {
		this.view = view;
		// State 0 means created but not yet started, since every phase constant is 1 or higher.
		this.setState(0);
		// Registering makes EventBus deliver IntObjectPair events to onEventMainThread on the main
		// thread until destroy() unregisters.
		EventBus.getDefault().register(this);
		listeners = new LifecycleDispatcher();
	}

	public void start() {
		this.setState(START);
		if(listeners!=null){
		listeners.dispatchStart();
		}

	}

	public void resume() {
		this.setState(RESUME);
		if(listeners!=null){
		listeners.dispatchResume();
		}
	}

	public void pause() {
		this.setState(PAUSE);
		if(listeners!=null){
		listeners.dispatchPause();
		}
	}

	public void stop() {
		this.setState(STOP);
		if(listeners!=null){
		listeners.dispatchStop();
		}
	}

	/**
	 * Listeners get onDestroy while the presenter is still registered and holds its view, then the
	 * dispatcher is emptied and nulled, so repeat calls skip dispatch.
	 */
	public void destroy() {
		if(listeners!=null){
		listeners.dispatchDestroy();
		listeners.clearListeners();
		listeners = null;
		}
		this.setState(DESTROY);
		EventBus.getDefault().unregister(this);
		this.view = null;
	}

	public void dispatchEvent(int action) {
		if(listeners!=null){
		listeners.dispatchEvent(action);
		}
	}

	void setState(int state) {
		this.state = state;
	}
	
	public T getView(){
		return view;
	}

	public void onEventMainThread(IntObjectPair event) {

	}

}
