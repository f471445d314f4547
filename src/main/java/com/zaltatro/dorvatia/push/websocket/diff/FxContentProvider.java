/*
 * Exposes one SQLite table of push messages through a content provider. At creation it finds its
 * own authority in the package's manifest data, registers the collection and item URI patterns,
 * and publishes the full URI into FxMsgProfile with the provider class name appended as a last
 * segment. Query, insert and delete first strip that last segment, match the rest, and then work
 * on the table through the shared FxDatabaseHelper. Batch and bulk calls wrap the base class's
 * per-row dispatch in one transaction.
 */
package com.zaltatro.dorvatia.push.websocket.diff;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FxContentProvider extends ContentProvider {
	/**
	 * Static, so patterns registered by readProviderInfo are shared by all instances; URIs that
	 * fit no pattern fall to the default branches.
	 */
	private static final UriMatcher mMatcher = new UriMatcher(-1);
	private FxDatabaseHelper helper;
	private static final int TYPE_MSG = 0;
	private static final int TYPE_MSG_ITEM = 1;
	/**
	 * Maps a full incoming URI string to its trimmed form; entries are only ever added, one per
	 * distinct string.
	 */
	private ConcurrentHashMap<String, Uri> mUriCache;

	private void readProviderInfo() {
		Context context = getContext();
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_PROVIDERS);
				for (ProviderInfo provider : info.providers) {
					// The authority comes from the manifest entry whose class is this provider,
					// not from a constant.
					if (provider.name.equals(FxContentProvider.class.getName())) {
						String authority = provider.authority;
						mMatcher.addURI(authority, FxMsgProfile.FX_MSG, TYPE_MSG);
						mMatcher.addURI(authority, FxMsgProfile.FX_MSG + "/#", TYPE_MSG_ITEM);
						FxMsgProfile.FX_MSG_URI = Uri.withAppendedPath(Uri.parse("content://" + authority + "/" + FxMsgProfile.FX_MSG),
								FxContentProvider.class.getName());
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreate() {
		// Must run first, since the matcher has no patterns until it does.
		readProviderInfo();
		mUriCache = new ConcurrentHashMap<String, Uri>();
		helper = FxDatabaseHelper.getHelper(getContext());
		// A false return marks the provider as failed to start; applyBatch and bulkInsert also
		// check for a null helper.
		return helper != null;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		if (helper == null) {
			return null;
		}
		ContentProviderResult[] results;
		SQLiteDatabase db = helper.getWritableDatabase();
		// super.applyBatch routes each operation back to this provider's methods, which reuse the
		// singleton helper's database, so they run inside this transaction; if one throws,
		// setTransactionSuccessful is skipped and endTransaction rolls every change back.
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return results;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (helper == null) {
			return 0;
		}
		int size;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The base implementation calls insert once per ContentValues and returns
			// values.length, so the count includes rows whose insert returned null.
			size = super.bulkInsert(uri, values);
			db.setTransactionSuccessful();
		} finally {
			// Errors from ending the transaction are only logged, so the count is still returned.
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Reports zero changed rows for every URI; no row is touched.
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		uri = removeProviderPathSegment(uri);
		int uriType = mMatcher.match(uri);
		switch (uriType) {
			case TYPE_MSG:
			// Item URIs are handled like the collection: the caller's selection alone picks the
			// rows.
			case TYPE_MSG_ITEM:
				Cursor cursor = null;
				try {
					SQLiteDatabase db = helper.getWritableDatabase();
					if (db.isOpen()) {
						cursor = db.query(FxMsgProfile.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null when the database is not open or the query threw.
				return cursor;
			default:
				Log.e("TAG", "unknow uri=" + uri.toString());
				break;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		uri = removeProviderPathSegment(uri);
		switch (mMatcher.match(uri)) {
			case TYPE_MSG_ITEM:
				return FxMsgProfile.CONTENT_TYPE_ITEM;
			case TYPE_MSG:
				return FxMsgProfile.CONTENT_TYPE;
			default:
				break;
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri retUri = null;
		uri = removeProviderPathSegment(uri);
		int uriType = mMatcher.match(uri);
		long id = 0;
		switch (uriType) {
			case TYPE_MSG:
			case TYPE_MSG_ITEM:
				try {
					SQLiteDatabase db = helper.getWritableDatabase();
					if (db.isOpen()) {
						id = db.insert(FxMsgProfile.TABLE_NAME, null, values);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// db.insert returns -1 when the row is rejected, for example a repeated msgid
				// under the UNIQUE constraint, so the caller then gets null.
				if (id > 0) {
					retUri = ContentUris.withAppendedId(FxMsgProfile.readMsgURI(), id);
				}
				break;
			default:
				Log.e("TAG", "unknow uri=" + uri.toString());
				return null;
		}
		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		uri = removeProviderPathSegment(uri);
		int uriType = mMatcher.match(uri);
		switch (uriType) {
			case TYPE_MSG:
			case TYPE_MSG_ITEM:
				try {
					SQLiteDatabase db = helper.getWritableDatabase();
					if (db.isOpen()) {
						// Returns the number of rows removed; a null selection removes every row
						// in the table.
						return db.delete(FxMsgProfile.TABLE_NAME, selection, selectionArgs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			default:
				Log.e("TAG", "unknow uri=" + uri.toString());
				return 0;
		}
	}

	// Drops the last path segment (the provider class name appended to the URI).
	private Uri removeProviderPathSegment(Uri uri) {
		String str = uri.toString();
		Uri retUri = mUriCache.get(str);
		if (retUri == null) {
			try {
				String newString = str.substring(0, str.lastIndexOf("/"));
				retUri = Uri.parse(newString);
				mUriCache.put(str, retUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retUri;
	}
}
