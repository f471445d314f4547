/*
 * Shows a full-width bottom dialog with camera, album and cancel choices and starts the matching
 * picker. show stores the mode and the album limit, and onClick reads them, so the most recent
 * show decides what a click does. When the callback is a Fragment, the camera and the multi-picker
 * are started from it; otherwise from the activity. release dismisses the dialog and drops the
 * callback, after which show returns at once.
 */
package com.dorvatia.love.modul.mainframe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorvatia.love.R;
import com.dorvatia.love.core.utils.TakingUserImageUtil;
import com.dorvatia.love.modul.liveroom.events.BasePresenter;
import com.dorvatia.love.modul.photo.ui.PhotoMultiSelectActivity;
import com.dorvatia.love.modul.photo.ui.PhotoSelectActivity;

/**
 * The bottom choice between the camera and the album. LOGO_MODE takes one cropped picture (camera
 * answers with request 12, the album with request 16); PHOTO_MODE takes pictures for the gallery
 * (camera request 15, album request 17 with up to the given number). The results go to the
 * callback's onActivityResult.
 */
public class PhotoSelectDialog extends BasePresenter implements View.OnClickListener {

    /** An activity or a fragment: it starts the pickers and gets their results. */
    public interface PhotoSelectCallback {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public static final String LOGO_MODE = "LOGO_MODE";
    public static final String PHOTO_MODE = "PHOTO_MODE";

    private final Activity activity;
    private PhotoSelectCallback callback;
    private Dialog dialog;
    private String mode = LOGO_MODE;
    /**
     * -1 means no album limit is set, the value used with LOGO_MODE.
     */
    private int maxCount = -1;

    public PhotoSelectDialog(Activity activity, PhotoSelectCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    public void display(String mode, int maxCount) {
        show(mode, maxCount);
    }

    /**
     * @param maxCount the most pictures the album may return in PHOTO_MODE; -1 in LOGO_MODE
     */
    public void show(String mode, int maxCount) {
        if (activity == null || activity.isFinishing() || callback == null) {
            return;
        }
        this.mode = mode;
        this.maxCount = maxCount;
        // In PHOTO_MODE a limit of zero or less, for example a gallery with no room left, shows
        // nothing.
        if (PHOTO_MODE.equals(mode) && maxCount <= 0) {
            return;
        }
        // The dialog is built once and reused; release sets it to null, so the next show builds a
        // new one.
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.cp_photo_select_dialog, null, false);
            view.findViewById(R.id.cp_photo_select_camera_tv).setOnClickListener(this);
            view.findViewById(R.id.cp_photo_select_album_tv).setOnClickListener(this);
            view.findViewById(R.id.cp_photo_select_cancel_tv).setOnClickListener(this);
            dialog = new Dialog(activity, R.style.fa_Dorvatia_Custom_Dialog);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The screen width in pixels together with bottom gravity makes the dialog a
                // full-width sheet at the screen's foot.
                params.width = activity.getResources().getDisplayMetrics().widthPixels;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                window.setGravity(Gravity.BOTTOM);
            }
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every choice closes the dialog, cancel included; cancel does nothing more.
        if (dialog != null) {
            dialog.dismiss();
        }
        int id = v.getId();
        boolean logo = LOGO_MODE.equals(mode);
        if (id == R.id.cp_photo_select_camera_tv) {
            // Starting from the fragment sends the picker's result to the fragment's
            // onActivityResult instead of the activity's.
            if (callback instanceof Fragment) {
                TakingUserImageUtil.startCamera((Fragment) callback, logo);
            } else {
                TakingUserImageUtil.startCamera(activity, logo);
            }
        } else if (id == R.id.cp_photo_select_album_tv) {
            if (logo) {
                // In LOGO_MODE the album picks one picture with the default crop options and
                // always goes through the callback, answering with request 16.
                callback.startActivityForResult(PhotoSelectActivity.createIntent(activity, false,
                    TakingUserImageUtil.defaultCropOptions(activity)), 16);
            } else if (callback instanceof Fragment) {
                // maxCount caps how many pictures may be chosen; the result comes back with
                // request 17.
                PhotoMultiSelectActivity.start((Fragment) callback, 0, maxCount, 17);
            } else {
                PhotoMultiSelectActivity.start(activity, 0, maxCount, 17);
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * With callback set to null, later calls to show return at once.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        callback = null;
    }
}
