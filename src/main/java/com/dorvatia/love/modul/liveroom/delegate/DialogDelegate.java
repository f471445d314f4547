/*
 * Base for delegates that own one Dialog at a time. showDialog detaches the previous dialog's
 * listeners, dismisses it, builds new content from the subclass's createContentView, creates the
 * window with the requested size, gravity, dim and background, and registers it with
 * DialogTracker; it does not call show, which is left to the caller. When shown, the dialog hides
 * every other showing tracked dialog, remembers one as current, posts a DialogEvent and records
 * the class name in RoomState.knownIds. When dismissed, it re-shows the remembered dialog, removes
 * the class name and posts close events.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.R;
import com.dorvatia.love.common.loading.FACommonLoadingView;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.event.DialogClosedEvent;
import com.dorvatia.love.modul.liveroom.event.DialogDismissEvent;
import com.dorvatia.love.modul.liveroom.event.DialogEvent;
import com.dorvatia.love.modul.liveroom.event.DismissDialogRequestEvent;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;
import com.dorvatia.love.modul.liveroom.giftanim.DialogTracker;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 带有一个窗口的Delegate
 */
public abstract class DialogDelegate extends BaseDelegate {
    /**
     * Replaced on each showDialog and kept after dismissal, so a non-null value does not mean it
     * is visible.
     */
    protected Dialog dialog;
    /**
     * The dialog's content, for subclasses that keep the view they inflate here.
     */
    protected View contentView;
    /**
     * When false, onDialogShown skips the loading-view step even if a loading view exists.
     */
    protected boolean loadingAutoHide = true;

    public DialogDelegate(Activity activity, LiveRoomHost host) {
        super(activity, host);
    }


    /**
     * Returns null here, so every loading-view step is skipped unless a subclass overrides it.
     */
    public FACommonLoadingView getLoadingView() {
        return null;
    }


    /**
     * 显示dialog
     */
    protected Dialog showDialog(int width, int height, boolean isDimBehind, boolean isTransparent) {
        // Uses bottom gravity.
        return showDialog(width, height, Gravity.BOTTOM, isDimBehind, isTransparent);
    }

    /**
     * 显示dialog
     */
    protected Dialog showDialog(int width, int height, int gravity, boolean isDimBehind, boolean isTransparent) {
        // Removing the listeners first means dismissing the old dialog does not run
        // onDialogDismissed, which would re-show a hidden dialog, remove this class name from
        // knownIds and post close events for a dialog that is just being replaced.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        // 无论是否是空的，都dismiss掉。防止多个窗口
        dismissDialog();

        // The subclass must return a non-null view. Detaching it from a previous parent lets a
        // reused view be set as the content of the new dialog.
        View view = createContentView();
        // 判空
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        dialog = createDialog(view, width, height, gravity, isDimBehind, isTransparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShown();
            }
        });
        // Registering the dialog lets a later-shown dialog find and hide it.
        DialogTracker.addDialog(dialog);
        return dialog;
    }

    protected Dialog createDialog(View content, int width, int height, int gravity, boolean isDimBehind,
                                  boolean isTransparent) {
        return createDialog(content, width, height, gravity, isDimBehind, isTransparent, R.style.fa_Dorvatia_LiveRoom_Dialog);
    }

    /**
     * 创建dialog
     *
     * @param width
     *            宽度
     */
    protected Dialog createDialog(View content, int width, int height, int gravity, boolean isDimBehind,
                                  boolean isTransparent, int dialogStyle) {
        Dialog dialog = new Dialog(activity, dialogStyle);
        // A touch outside the window cancels the dialog, which then runs the dismiss listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        if (!isDimBehind) {
            // The dim flag is only ever cleared; when isDimBehind is true, the style decides
            // whether the background dims.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        wlp.gravity = gravity;
        // Width and height go straight into the window attributes, so either pixel sizes or the
        // MATCH_PARENT and WRAP_CONTENT constants can be passed.
        wlp.width = width;
        wlp.height = height;
        window.setAttributes(wlp);
        if (isTransparent) {
            // Color 0 is fully transparent ARGB, so only the content view's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    /**
     * 创建dialog的content
     */
    protected abstract View createContentView();

    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        // Does nothing when no dialog was ever shown; calling it on an already dismissed dialog is
        // allowed by Dialog.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    protected void onDialogDismissed() {
        if (getLoadingView() != null) {
            getLoadingView().stopLoading();
        }
        // Restores the dialog that onDialogShown hid, then clears the slot so it is restored only
        // once.
        Dialog d = DialogTracker.getCurrentDialog();
        if (d != null) {
            d.show();
            DialogTracker.setCurrentDialog(null);
        }
        RoomState.knownIds.remove(getClass().getName());
        EventBus.getDefault().post(new DialogClosedEvent());
        // Posts the dialog field, which is still this delegate's dialog because showDialog
        // detached the listeners of any dialog it replaced.
        EventBus.getDefault().post(new DialogDismissEvent(dialog));
    }

    protected void onDialogShown() {
        // Both the loading view and loadingAutoHide must be present and true, and
        // shouldHideLoading must return true, before startLoading is called.
        if (getLoadingView() != null && loadingAutoHide) {
            if (shouldHideLoading()) {
                getLoadingView().startLoading();
            }
        }
        // Every other showing tracked dialog is hidden, but each one overwrites the current slot,
        // so with two or more only the last one visited is re-shown on dismiss.
        Set<Dialog> dialogs = DialogTracker.getDialogs();
        for (Dialog d : dialogs) {
            if (d.isShowing() && d != dialog) {
                d.hide();
                DialogTracker.setCurrentDialog(d);
            }
        }
        EventBus.getDefault().post(new DialogEvent(dialog));
        RoomState.knownIds.add(getClass().getName());
    }

    public boolean shouldHideLoading() {
        return true;
    }

    public boolean isDialogShowing() {
        // Checks isShowing because a dismissed dialog stays referenced in the field.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        DialogTracker.clear();
    }

    /**
     * Follows the EventBus onEventMainThread convention, so it runs on the main thread for each
     * DismissDialogRequestEvent while this object is registered.
     */
    public void onEventMainThread(DismissDialogRequestEvent event){
        dismissDialog();
    }
}
