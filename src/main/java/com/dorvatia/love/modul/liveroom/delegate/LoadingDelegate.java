/*
 * Shows the live-room loading spinner and, if loading runs too long, an exit dialog. showLoading
 * schedules the spinner to appear after 3 seconds and can also start a 10 second timeout;
 * showLoadingWithTimeout shows the spinner at once and then starts the timeout. When the timeout
 * fires, a dialog offers to leave, and its positive button sends a message to the host.
 * hideLoading cancels both timers, hides the spinner and dismisses the dialog. One Handler carries
 * both delayed tasks, so removeCallbacks on it cancels them.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.dorvatia.love.R;
import com.dorvatia.love.common.loading.FACommonLoadingView;
import com.dorvatia.love.common.utils.DialogUtils;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

public class LoadingDelegate extends BaseDelegate {


    private Dialog exitDialog;

    /**
     * Delay before timeoutTask shows the exit dialog: 10000 ms.
     */
    private int timeoutMs = 10 * 1000;
    private FACommonLoadingView loadingView;
    private View loadingWrapper;
    private Runnable timeoutTask;
    private Handler handler = new Handler();
    /**
     * Non-null while a delayed show is pending; this stops a second one from being posted.
     */
    private Runnable delayShowTask;


    public LoadingDelegate(Activity activity, LiveRoomHost liveRoomListener) {
        super(activity, liveRoomListener);
    }

    /**
     * The timeout task is created before the view is looked up, so startTimeout has something to
     * post.
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);
        createTimeoutTask();
        initLoadingView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        if (delayShowTask != null) {
            handler.removeCallbacks(delayShowTask);
            delayShowTask = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Does nothing if the spinner is already visible. For example, two calls within 3 seconds post
     * only one delayed show, though startTimeout posts again on each call.
     */
    public void showLoading(boolean startTimeout) {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            if (handler != null && delayShowTask == null) {
                delayShowTask = new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        showLoadingView(1, true);
                        delayShowTask = null;
                    }
                };
                handler.postDelayed(delayShowTask, 3 * 1000);
            }
            if(startTimeout) {
                startTimeout();
            }
        }
    }

    /**
     * With isHandlePost set, returns false without restarting when the spinner is already showing;
     * callers post the timeout only on true.
     */
    private boolean showLoadingView(int type, boolean isHandlePost) {
        if (loadingView == null) {
            return false;
        }
        if (isHandlePost && loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setType(type);
        loadingView.startLoading();
        return true;
    }

    public void showLoadingWithTimeout() {
        if (delayShowTask != null) {
            handler.removeCallbacks(delayShowTask);
        }
        boolean showed = showLoadingView(5, true);
        if (showed) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    private void cancelDelayShow() {
        if (delayShowTask != null) {
            handler.removeCallbacks(delayShowTask);
            delayShowTask = null;
        }
    }

    public void hideLoading() {
        cancelDelayShow();
        handler.removeCallbacks(timeoutTask);
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
        }
        dismissExitDialog();
    }

    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    private void initLoadingView(View root) {
        cancelDelayShow();
        loadingWrapper = root.findViewById(R.id.fa_id_mobile_live_room_viewer_loading_wrapper);
        // The root must contain this view, because it is used below without a null check.
        loadingView = (FACommonLoadingView) root.findViewById(R.id.fa_id_mobile_live_room_viewer_loading);
        loadingView.setIsCanAutoStartAnim(false);
        loadingView.setVisibility(View.GONE);
        loadingView.setCanPause(true);
        loadingView.stopLoading();
    }


    /**
     * run first removes any other queued copies of itself, so repeated startTimeout calls end in
     * one dialog show at a time.
     */
    private void createTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeoutTask);
                showExitDialog();
            }
        };
    }

    /**
     * The dialog is built once and kept. Later timeouts show it again only when it is hidden and
     * the presenter is not unavailable.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = DialogUtils.showDialog(activity, "视频加载缓慢", "退出房间", "继续等待", new DialogUtils.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    dispatchMessage(obtainMessage(1000032));
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else if (!exitDialog.isShowing() && !isUnavailable()) {
            exitDialog.show();
        }

    }

    /**
     * Both timer methods do nothing until attachView has created the task.
     */
    public void cancelTimeout() {
        if (timeoutTask != null && handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public void startTimeout() {
        if (timeoutTask != null && handler != null) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    public View getLoadingWrapper() {
        return loadingWrapper;
    }

    @Override
    public void onShow() {
        super.onShow();
        if(loadingView != null){
            loadingView.resumeLoading();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if(loadingView != null){
            loadingView.pauseLoading();
        }
    }
}
