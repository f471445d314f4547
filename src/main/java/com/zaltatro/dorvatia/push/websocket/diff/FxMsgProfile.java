/*
 * Holds the table name, MIME types, column names and create statement of the message table, plus
 * the content URI that callers pass to the content resolver. FxContentProvider fills FX_MSG_URI
 * when it starts, and readMsgURI fills it itself if it is still unset, using the same manifest
 * look-up for this provider's authority.
 */
package com.zaltatro.dorvatia.push.websocket.diff;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;

public class FxMsgProfile implements BaseColumns {
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/msg";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/msg";
    public static final String FX_MSG = "fxmessage";
    public static Uri FX_MSG_URI;
    public static final String TABLE_NAME = "fxmsg";

    public static Uri readMsgURI() {
        Context context;
        if (FX_MSG_URI == null) {
            context = FAPushAgent.get().getApplication();
            if (context != null) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                    for (ProviderInfo provider : info.providers) {
                        if (provider.name.equals(FxContentProvider.class.getName())) {
                            FX_MSG_URI = Uri.withAppendedPath(Uri.parse("content://" + provider.authority + "/" + FX_MSG), FxContentProvider.class.getName());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null when no provider entry matches this class or the look-up throws; the next
        // call then searches again.
        return FX_MSG_URI;
    }

    public static final String COLUMN_TAG = "tag";
    /**
     * Package-private, unlike the other column names, so only code in this package can use them.
     */
    static final String COLUMN_MSGID = "msgid";
    static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_ADDTIME = "addtime";

    /**
     * msgid is declared INTEGER and UNIQUE, so a second row with the same id is rejected; addtime
     * holds System.currentTimeMillis() values that FxMsgDao's cleanup compares against its
     * cut-off.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_TAG + " TEXT NOT NULL ,"
            + COLUMN_MSGID + " INTEGER NOT NULL ,"
            + COLUMN_MESSAGE + " TEXT NOT NULL,"
            + COLUMN_ADDTIME + " INTEGER NOT NULL,"
            + "UNIQUE(" + COLUMN_MSGID + ")" +
            ");";
}
