/*
 * Builds the intent that opens LoginActivity and starts it from a Context or a Fragment. create
 * gives a fresh builder, and setRequestCode chains on it. launch and launchNewTask send the same
 * six extras and differ only in the intent flags they add. A request code of 0 means a plain
 * start; any other value starts for a result when the origin can receive one.
 */
package com.dorvatia.love.modul.user.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorvatia.love.modul.user.ui.LoginActivity;

public class LoginLauncher {
    /**
     * 0 means no result is wanted; non-Activity contexts ignore this value.
     */
    private int requestCode = 0;
    private int source = 0;
    /**
     * Sent as booleans under their own extra keys; all start false.
     */
    private boolean forceAccountLogin, forceMobileQuickLogin, accountLoginFirst,openToKugou;
    private String mobileQuickNumber;

    public static LoginLauncher create() {
        return new LoginLauncher();
    }

    private LoginLauncher() {
    }

    public LoginLauncher setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Adds no flags beyond the one a non-Activity context needs.
     */
    public void launch(Context context) {
        launchWith(context);
    }

    /**
     * Adds CLEAR_TOP and usually NEW_TASK, as launchNewTaskWith sets them.
     */
    public void launchNewTask(Context context) {
        launchNewTaskWith(context);
    }

    /**
     * origin must be a Fragment or a Context; anything else fails the Context cast.
     */
    private void launchWith(Object origin) {
        Intent intent = new Intent();
        intent.putExtra("key.login.source", source);
        intent.putExtra("key.force.account.login", forceAccountLogin);
        intent.putExtra("key.force.mobile.quick.login", forceMobileQuickLogin);
        intent.putExtra("key.mobile.quick.number", mobileQuickNumber);
        intent.putExtra("key.account.login.first", accountLoginFirst);
        intent.putExtra("key.open.to.kugou", openToKugou);
        if (origin instanceof Fragment) {
            Fragment fragment = (Fragment) origin;
            // The Fragment's activity supplies the package for the explicit intent, and the
            // Fragment starts it so that a result returns to the Fragment.
            intent.setClass(fragment.getActivity(), LoginActivity.class);
            if (requestCode != 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        } else {
            Context context = (Context) origin;
            intent.setClass(context, LoginActivity.class);
            // a non-Activity context needs a new task
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // origin and context are the same object here, so both casts reach the same
                // Activity.
                if (requestCode != 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    ((Activity) origin).startActivity(intent);
                }
            }
        }
    }

    /**
     * Worked case: an Activity with request code 5 gets CLEAR_TOP only and starts for a result;
     * with code 0 it gets CLEAR_TOP and NEW_TASK and starts plainly.
     */
    private void launchNewTaskWith(Object origin) {
        Intent intent = new Intent();
        intent.putExtra("key.login.source", source);
        intent.putExtra("key.force.account.login", forceAccountLogin);
        intent.putExtra("key.force.mobile.quick.login", forceMobileQuickLogin);
        intent.putExtra("key.mobile.quick.number", mobileQuickNumber);
        intent.putExtra("key.account.login.first", accountLoginFirst);
        intent.putExtra("key.open.to.kugou", openToKugou);
        // The Fragment path adds no flags, the same as in launchWith.
        if (origin instanceof Fragment) {
            Fragment fragment = (Fragment) origin;
            intent.setClass(fragment.getActivity(), LoginActivity.class);
            if (requestCode != 0) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivity(intent);
            }
        } else {
            Context context = (Context) origin;
            intent.setClass(context, LoginActivity.class);
            // CLEAR_TOP is added for every Context, Activities included, and NEW_TASK unless an
            // Activity asks for a result, which differs from launchWith.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity) || requestCode == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (!(context instanceof Activity)) {
                context.startActivity(intent);
            } else {
                if (requestCode != 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    ((Activity) origin).startActivity(intent);
                }
            }
        }
    }
}
