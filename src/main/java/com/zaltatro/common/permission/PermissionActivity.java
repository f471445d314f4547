/*
 * Asks for runtime permissions, or opens the app details settings page, and returns the outcome to
 * a listener kept in a static map under a request id. request and openSettings store the
 * PermissionRequest or ComebackListener and then start this activity with that id. The result
 * callbacks take the entry out of the map, finish the activity, and then call deliver or
 * onComeback.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A see-through screen that asks the system for permissions (or opens the app's settings page)
 * for a request made where no activity result can be received, and hands the answer back.
 */
public class PermissionActivity extends Activity {
    private static final String KEY_ID = "permission_request_id";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SETTING = "setting";
    private static final int CODE = 0x5e1;

    /**
     * Guarded by the class lock. Entries stay until their result arrives, and because the map is
     * static they outlive the activity instance.
     */
    private static final Map<Integer, Object> PENDING = new HashMap<>();
    private static int nextId;

    static synchronized void request(Context context, String[] permissions, PermissionRequest request) {
        // Ids start at 1, so the default 0 read from a missing extra matches no entry.
        int id = ++nextId;
        PENDING.put(id, request);
        context.startActivity(intent(context, id).putExtra(KEY_PERMISSIONS, permissions));
    }

    static synchronized void openSettings(Context context, SettingRequest.ComebackListener listener) {
        int id = ++nextId;
        PENDING.put(id, listener);
        context.startActivity(intent(context, id).putExtra(KEY_SETTING, true));
    }

    private static Intent intent(Context context, int id) {
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(KEY_ID, id);
        // Starting an activity from a context that is not an activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static synchronized Object take(int id) {
        return PENDING.remove(id);
    }

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(KEY_ID, 0);
        // On recreation the system request is already in flight, so it is not started again. The
        // id is still read so the later result finds its entry.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra(KEY_SETTING, false)) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            try {
                startActivityForResult(settings, CODE);
            } catch (Exception e) {
                // If no settings screen can be started, the listener is called right away.
                comeback();
            }
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions == null ? new String[0] : permissions, CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied. Example: permissions [A, B] with results
            // [GRANTED] give granted [A] and denied [B].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        Object pending = take(id);
        // The entry is taken and the screen finished before the listener runs, so a listener that
        // starts a new request finds this one already closed.
        finish();
        if (pending instanceof PermissionRequest) {
            ((PermissionRequest) pending).deliver(granted, denied);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings page counts as coming back, whatever the request or result
        // code.
        comeback();
    }

    private void comeback() {
        Object pending = take(id);
        finish();
        if (pending instanceof SettingRequest.ComebackListener) {
            ((SettingRequest.ComebackListener) pending).onComeback();
        }
    }
}
