/*
 * Base fragment that loads its data lazily once it is both attached to a created activity and
 * visible to the user, and fans its lifecycle out to a ListenerGroup. onActivityCreated and
 * setUserVisibleHint each set one flag and then ask shouldLoadData, so loadData runs once,
 * whichever of them comes last. onDestroyView resets the flags so that a recreated view loads
 * again. Between onAttach and onDetach the fragment is registered with the default EventBus, and
 * it turns bus events into overridable hooks. It implements LoadingCapable with a dialog it builds
 * on demand.
 */
package com.dorvatia.love.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.dorvatia.love.common.image.ImageLoader;
import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;
import com.zaltatro.common.AppHelper;
import com.zaltatro.common.event.KugouEvent;
import com.zaltatro.common.listener.group.ListenerGroup;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment implements LoadingCapable{

	protected BaseActivity activity;
	protected boolean viewCreated;
	//是否显示给用户
    private boolean visibleToUser;
	//调用了 activity.onCreate 标志
    private boolean activityCreated;
    //加载完成标志
    private boolean dataLoaded;
	protected boolean paused;
	/**
	 * Created in onCreate and released in onDestroy; each use null-checks it, because events and
	 * lifecycle calls can arrive outside that window.
	 */
	private ListenerGroup lifecycleHelper;
	private Dialog loadingDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleHelper = new ListenerGroup();
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("BaseFragment", "onActivityCreated() called with: " + "savedInstanceState = [" + savedInstanceState + "]");
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        // Example: a tab fragment that is not yet visible sets activityCreated here and waits; the
        // later setUserVisibleHint(true) finds both flags set and loads.
        if (shouldLoadData()) {
            loadData();
            dataLoaded = true;
        }
    }


	@Override
	public void onAttach(Activity activity) {
        Log.d("BaseFragment", "onAttach() called with: " + "activity = [" + activity + "]");
		super.onAttach(activity);
		// Pairs with the unregister in onDetach; the onEventMainThread methods below are the
		// receivers.
		EventBus.getDefault().register(this);
		// For hosts that are not a BaseActivity, activity stays null; isFinishingActivity then
		// reports true, so the event handlers and loading calls return early.
		if(activity instanceof BaseActivity){
			this.activity = (BaseActivity)activity;
		}
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (shouldLoadData()) {
            loadData();
            dataLoaded = true;
        }
    }

    public boolean shouldLoadData() {
        return activityCreated && visibleToUser && !dataLoaded;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    protected void loadData() {
    }

    public void onVisibleChanged(boolean visible) {
    }

	@Override
	public void onDetach() {
        Log.d("BaseFragment", "onDetach() called");
        super.onDetach();
		EventBus.getDefault().unregister(this);
		activity = null;
	}

	/**
	 * Forwards an event type to the lifecycle listeners as a progress notification; it is ignored
	 * after onDestroy.
	 */
	public void dispatchKugouEvent(int event) {
        if(lifecycleHelper != null){
            lifecycleHelper.notifyProgress(event);
        }
    }

    public void onEventMainThread(KugouEvent event){
	    if(event == null){
	        return;
        }
        dispatchKugouEvent(event.type);
    }

	public boolean isFinishingActivity(){
		return  activity == null||activity.isFinishing();
	}

	@Override
	public void onStart() {
        Log.d("BaseFragment", "onStart() called");
        super.onStart();
        if(lifecycleHelper != null){
            lifecycleHelper.notifyStart();
        }

    }
	@Override
	public void onResume() {
        Log.d("BaseFragment", "onResume() called");
        paused = false;
		super.onResume();
        if(lifecycleHelper != null){
            lifecycleHelper.notifyResume();
        }
	}
	
	@Override
	public void onPause() {
        Log.d("BaseFragment", "onPause() called");
        paused = true;
		super.onPause();
        if(lifecycleHelper != null){
            lifecycleHelper.notifyPause();
        }
	}

	@Override
	public void onStop() {
        Log.d("BaseFragment", "onStop() called");
        super.onStop();
        // onStop maps to notifyFinish and onDestroy to notifyCancel followed by clear, so
        // listeners see finish before cancel.
        if(lifecycleHelper != null){
            lifecycleHelper.notifyFinish();
        }

    }

	@Override
	public void onDestroy() {
        Log.d("BaseFragment", "onDestroy() called");
        super.onDestroy();
        if(lifecycleHelper != null){
            lifecycleHelper.notifyCancel();
            lifecycleHelper.clear();
            lifecycleHelper = null;
        }
	}

    public BaseActivity getBaseActivity() {
		return activity;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		view.setFocusable(true);
	}

	@Override
	public void onDestroyView() {
        Log.d("BaseFragment", "onDestroyView() called");
        viewCreated = false;
		super.onDestroyView();
        // With both flags cleared after the view is gone, the next onActivityCreated plus
        // visibility calls loadData again.
        dataLoaded = false;
        activityCreated = false;
    }

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(View parent,int id){
		// Unchecked cast: the caller's target type must match the view with that id, or a
		// ClassCastException is thrown at the assignment.
		return (T)parent.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewOnClick(View parent,int id,View.OnClickListener listener){
		View view = findView(parent, id);
		// If no view has that id, findViewById returns null and this call throws a
		// NullPointerException.
		view.setOnClickListener(listener);
		return (T)view;
	}
	
	
	protected ImageLoader getCommonHelper() {
		return AppHelper.getLoginListener();
	}

	public void onEventMainThread(IntObjectPair objectPair){
		if(objectPair == null){
			return;
		}
		if(isFinishingActivity()){
			return;
		}
		// 257: a login ended (BaseLoginMethod), 258: it failed, 260: a logout. Other codes are ignored.
		switch (objectPair.code){
			case 257:
                onLiveEventEnd();
				break;
			case 258:
                onLiveEventPause();
				break;
			case 260:
                onLiveEventRefresh();
				break;
		}
	}

	public void onEventMainThread(LoginUserInfoEvent event){
		if(isFinishingActivity()){
			return;
		}
		// Events of type 0 are ignored; any other type is passed on to onUserStateChanged.
		if(event.type == 0){
            return;
		}
        onUserStateChanged(event.type);
	}


    public void onUserStateChanged(int type) {
    }

    public void onLiveEventEnd() {
    }

    public void onLiveEventPause() {
    }

    public void onLiveEventRefresh() {
    }

    /**
     * Delegates to the host BaseActivity and returns false when the fragment is detached or hosted
     * elsewhere.
     */
    public boolean handleMessage(Message message) {
		if (activity != null) {
			return activity.handleMessage(message);
		}
		return false;
	}

	@Override
	public Context getContext() {
		// Returns the BaseActivity field rather than the framework context, so it is null when
		// detached or when the host is not a BaseActivity.
		return getBaseActivity();
	}

	@Override
	public void showLoading() {
		if(isFinishingActivity()){
			return;
		}
		// The builder is used on the first call and the dialog is kept; later calls call show() on
		// that kept instance.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialogBuilder(getActivity(), 0).setCancelable(true).build();
		}else{
			loadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		// While the activity is finishing, the dialog is left as it is.
		if(isFinishingActivity()){
			return;
		}
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

}
