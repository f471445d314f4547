/*
 * Deduplicates incoming push messages by their msgid extra, storing each new one as a row through
 * the content provider. hasMessage is the entry point: it looks the id up, inserts it when absent,
 * and then runs the cleanup check. Once more than 15 days have passed since the last recorded
 * cleanup, rows added more than 2 days ago are deleted on the push agent's IO thread.
 */
package com.zaltatro.dorvatia.push.websocket.diff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.dorvatia.allinone.base.push.agent.FAPushAgent;
import com.zaltatro.dorvatia.allinone.base.push.service.FAPushMessage;

public class FxMsgDao {
	private static final String SP_KEY = "FX_MESSAGE_CLEAR_TIME";
	private static final long TIME = 1296000000;// 15 days
	private static final long CACHE_TIME = 172800000;// 2 days

	public static boolean hasMessage(FAPushMessage message) {
		String msgId = message.getExtra().get(FxMsgProfile.COLUMN_MSGID);
		// A message without a msgid is neither recorded nor reported as seen, and skips the
		// cleanup check.
		if (!TextUtils.isEmpty(msgId)) {
			Cursor cursor = null;
			try {
				cursor = FAPushAgent.get().getApplication().getContentResolver().query(
					FxMsgProfile.readMsgURI(), new String[] { FxMsgProfile.COLUMN_MSGID }, FxMsgProfile.COLUMN_MSGID + "=?", new String[] { msgId }, null);
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				} else {
					// The first sighting returns false after being recorded; later sightings of
					// the same id return true.
					insert(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				clearTask();
			}
		}
		return false;
	}

	public static void insert(FAPushMessage message) {
		String msgId = message.getExtra().get(FxMsgProfile.COLUMN_MSGID);
		ContentValues values = new ContentValues();
		values.put(FxMsgProfile.COLUMN_MSGID, msgId);
		values.put(FxMsgProfile.COLUMN_TAG, message.getMessageType());
		values.put(FxMsgProfile.COLUMN_MESSAGE, message.getExtra().toString());
		values.put(FxMsgProfile.COLUMN_ADDTIME, System.currentTimeMillis());
		try {
			FAPushAgent.get().getApplication().getContentResolver().insert(FxMsgProfile.readMsgURI(), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void clearTask() {
		// The stored time starts at 0, so the first check after install always posts a cleanup.
		long beginTime = FAPushAgent.get().getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).getLong(SP_KEY, 0);
		if (System.currentTimeMillis() - beginTime > TIME) {
			FAPushAgent.get().runtime().postTaskToIOThread(new Runnable() {
				@Override
				public void run() {
					try {
						FAPushAgent.get().getApplication().getContentResolver().delete(
							FxMsgProfile.readMsgURI(), FxMsgProfile.COLUMN_ADDTIME + "<?", new String[] { (System.currentTimeMillis() - CACHE_TIME) + "" });
						FAPushAgent.get().getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE)
							.edit().putLong(SP_KEY, System.currentTimeMillis()).apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
