/*
 * Base for the app's fragment activities: it registers each instance with the default EventBus
 * from onCreate until onDestroy, tracks lifecycle flags and records the screen size. Bus events
 * delivered on the main thread are routed to empty hook methods that subclasses override. Key
 * presses go through handleKeyDown before the default handling. It also keeps one reusable loading
 * dialog, offers typed view lookups and keyboard hiding, and passes activity results to fragments
 * with a fixed tag.
 */
package com.dorvatia.love.common.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorvatia.love.common.loading.LoadingDialogBuilder;
import com.dorvatia.love.core.stats.PageStatsTracker;
import com.dorvatia.love.modul.liveroom.entity.IntObjectPair;
import com.dorvatia.love.modul.splash.util.LaunchTracker;
import com.dorvatia.love.modul.user.entity.LoginState;
import com.dorvatia.love.modul.user.event.LoginUserInfoEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 页面基础类, 支持EventBus
 */
public abstract class BaseActivity extends FragmentActivity implements Handler.Callback {
	/**
	 * Raw width and height of the default display in pixels, filled in onCreate; both are zero
	 * before that.
	 */
	public int screenWidth;
	public int screenHeight;
	protected Dialog loadingDialog;
	private ArrayList<WeakReference<Object>> weakRefs = new ArrayList<WeakReference<Object>>();
	/**
	 * True from onCreate until onDestroy begins.
	 */
	protected boolean created = false;
	/**
	 * Set by finish() or at the end of onDestroy and never cleared; isFinishedFlag reads it.
	 */
	private boolean finished = false;
	private boolean started = false;
	private boolean resumed = false;
	/**
	 * Volatile, so a read on another thread sees the latest onPause/onResume value; like resumed,
	 * it starts false before the first resume.
	 */
	protected volatile boolean paused = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister at the end of onDestroy; without this call none of the
		// onEventMainThread handlers below are invoked.
		EventBus.getDefault().register(this);
		created = true;

		//计算屏幕宽高
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * True once finish() has been requested or the activity has been destroyed; isDestroyed needs
	 * API 17.
	 */
	protected boolean isDestroyedOrFinishing() {
		return isFinishing() || isDestroyed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LaunchTracker.recordAppResume();
		PageStatsTracker.onPageResume(this);
		resumed = true;
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatsTracker.onPagePause(this);
		resumed = false;
		paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	public boolean isFinishedFlag() {
		return finished;
	}

	public boolean isPageResumed() {
		return resumed;
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before super.onDestroy, so it is not left on a window
		// that is being torn down.
		created = false;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
		finished = true;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void finish() {
		super.finish();
		finished = true;
	}

	/**
	 * Unchecked cast to whatever view type the caller assigns; a wrong type fails with
	 * ClassCastException at the call site, and an id that is not found returns null.
	 */
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Throws NullPointerException when the id is not in the layout, because the listener is set
	 * without a null check.
	 */
	public <T extends View> T findViewWithClick(int viewId, View.OnClickListener listener) {
		T v = findView(viewId);
		v.setOnClickListener(listener);
		return v;
	}

	public <T extends View> T findChildView(View root, int id) {
		return (T) root.findViewById(id);
	}

	public <T extends View> T findChildWithClick(View root, int viewId, View.OnClickListener listener) {
		T v = findChildView(root, viewId);
		v.setOnClickListener(listener);
		return v;
	}

	/**
	 * Searches only the support fragment manager and returns null when no fragment has the tag.
	 */
	public <T extends Fragment> T findFragmentByTag(String tag) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment f = manager.findFragmentByTag(tag);
		return (T) f;
	}

	/**
	 * 按事件码分发到对应的回调
	 */
	public void onEventMainThread(IntObjectPair event) {
		// Code 257 casts the payload to LoginState, while 258 and 260 call hooks that take no
		// arguments; any other code is ignored.
		if (event == null)
			return;

		switch (event.code) {
		case 257:
			onUserProfileEvent((LoginState) event.payload);
			break;
		case 258:
			onLiveStateChanged();
			break;
		case 260:
			onLiveEnded();
			break;
		}
	}

	public void onUserProfileEvent(LoginState profile) {
	}

	public void onUnreadCountChanged(int index) {
	}

	/**
	 * Skipped once the activity is finishing; a non-zero type is passed to onUnreadCountChanged as
	 * its index, and zero is ignored.
	 */
	public void onEventMainThread(LoginUserInfoEvent event) {
		if (isFinishing()) {
			return;
		}
		int type = event.type;
		if (type != 0) {
			onUnreadCountChanged(event.type);
		}
	}

	public void onLiveStateChanged() {

	}

	public void onLiveEnded() {

	}

	/**
	 * 给子类用, 如果处理了该按键, 返回true
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Final, so subclasses can customize keys only through handleKeyDown; when that returns false,
	 * the normal FragmentActivity key handling still runs.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (handleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public BaseActivity asActivity() {
		return this;
	}

	/**
	 * Does nothing once finishing; the first call builds a cancelable dialog through
	 * LoadingDialogBuilder and shows it, and later calls reshow the same instance.
	 */
	public void showLoading() {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			LoadingDialogBuilder builder = new LoadingDialogBuilder(this, 0);
			loadingDialog = builder.setCancelable(true).show();
		} else {
			loadingDialog.show();
		}
	}

	/**
	 * Skipped once finishing, and dismisses only a dialog that exists and is showing, so calling
	 * it without a prior showLoading does nothing.
	 */
	public void hideLoading() {
		if (isFinishing()) {
			return;
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public Dialog getLoadingDialog() { return loadingDialog; }

	/**
	 * Hides the soft keyboard for the focused view's window; nothing happens when the input method
	 * is inactive or no view has focus.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Besides the normal dispatch, passes the result to every fragment tagged
	 * share_empty_fragment; getFragments may return null, which is checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getFragments() != null && !fm.getFragments().isEmpty()) {
			for (Fragment fragment : fm.getFragments()) {
				if (fragment != null && TextUtils.equals(fragment.getTag(), "share_empty_fragment")) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * Handler.Callback hook that handles no messages; returning false leaves each message to the
	 * Handler's own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}
}
