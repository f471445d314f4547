/*
 * Lazily created singleton that builds an implicit Intent from an action plus optional extras,
 * data and type, package, flags and categories, then starts it. The launch methods return true
 * once startActivity returns without throwing. They return false for a null context, an empty
 * action or any exception. launchAction is launchActionFull with no extras, package or categories.
 */
package com.dorvatia.love.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 启动Intent的辅助类
 */
public class IntentLauncher {

    /**
     * volatile lets double-checked locking publish the instance only after it is fully built, so
     * no thread sees it half made.
     */
    private static volatile IntentLauncher instance;

    public static IntentLauncher getInstance() {
        if (instance == null) {
            synchronized (IntentLauncher.class) {
                if (instance == null) {
                    instance = new IntentLauncher();
                }
            }
        }
        return instance;
    }

    private HashMap<String, String> valueMap = new HashMap<>();

    public boolean launchAction(Context context, String action, Uri uri, String type, Integer flag) {
        return launchActionFull(context, action, null, uri, type, null, flag);
    }


    public boolean launchActionFull(Context context, String action, Bundle bundle, Uri uri, String type,
                                    String pkg, Integer intentFlag, String... categorys) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            if (bundle != null)
                intent.putExtras(bundle);
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    TextUtils.equals(uri.getScheme(), "file")) {
                String path = uri.getPath();
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider"
                        , new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // Data and type are set together because setData and setType each clear the other;
            // null values leave both unset.
            intent.setDataAndType(uri, type);
            if (!TextUtils.isEmpty(pkg))
                intent.setPackage(pkg);
            if (null != intentFlag)
                intent.addFlags(intentFlag);
            if (null != categorys && categorys.length > 0) {
                for (String category : categorys) {
                    intent.addCategory(category);
                }
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
