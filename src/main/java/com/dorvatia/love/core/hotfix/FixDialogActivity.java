/*
 * Shows a restart prompt after a hot-fix patch, and the fix level passed in the launching intent
 * decides whether and how the prompt appears. createIntent packs the level, and onCreate reads it
 * and calls showDialog, which finishes at once for level 1 or below. Level 2 offers restart or
 * wait; level 3 offers only restart and cannot be dismissed. Restarting schedules the splash
 * screen through AlarmManager two seconds ahead and posts a RestartEvent on the default EventBus.
 */
package com.dorvatia.love.core.hotfix;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvatia.love.common.base.BaseActivity;
import com.dorvatia.love.core.hotfix.event.RestartEvent;
import com.dorvatia.love.modul.splash.ui.SplashActivity;
import com.zaltatro.common.AppHelper;

import de.greenrobot.event.EventBus;

/**
 * 热修复弹窗界面
 */
public class FixDialogActivity extends BaseActivity {

    private int level;
    private AlertDialog dialog;

    /**
     * The level must be put under the same "level" key that onCreate reads.
     */
    public static Intent createIntent(Context context, int fixlevel) {
        Intent intent = new Intent(context, FixDialogActivity.class);
        intent.putExtra("level", fixlevel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank View is the content, so the only visible UI is the dialog.
        setContentView(new View(this));
        // A missing extra becomes 0, so showDialog finishes the activity immediately.
        level = getIntent().getIntExtra("level", 0);
        showDialog();
    }

    public void showDialog() {
        if (level <= 1) { //低于二级不弹框
            finish();
            return;
        }
        // The dialog is built once and then reused by later calls to showDialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("重启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(FixDialogActivity.this, SplashActivity.class);
                    // These flags make the splash screen start in a fresh task and discard the
                    // existing activity stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    //2秒后重新打开
                    PendingIntent restartIntent = PendingIntent.getActivity(AppHelper.getApplication(), 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) AppHelper.getApplication().getSystemService(Context.ALARM_SERVICE);
                    // RTC uses wall-clock time and does not wake the device, so the restart can
                    // wait until the device is awake.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
                    //退出应用
                    dialog.cancel();
                    // The cancel() call just before this fires the OnCancelListener, so the
                    // activity finishes even at level 3, where user cancellation is blocked.
                    EventBus.getDefault().post(new RestartEvent());
                }
            });
            // A level above 3 gets only the restart button, with no message, and stays cancelable.
            if (level == 2) {
                builder.setMessage("已经紧急修复一个严重问题，是否重启应用?");
                builder.setNegativeButton("先等会", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            } else if (level == 3) {
                builder.setMessage("已经紧急修复一个严重问题，需要立即重启应用");
                // Back presses and outside taps are ignored, so the restart button is the only way
                // out.
                builder.setCancelable(false);
            }
            dialog = builder.create();
            // This listener handles back presses at level 2 and the cancel() made by the restart
            // button, and in both cases the host activity closes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Cancelling here closes the dialog window before the activity goes away, and it fires the
        // cancel listener's finish() on an activity that is already finishing.
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        super.onDestroy();
    }


}
