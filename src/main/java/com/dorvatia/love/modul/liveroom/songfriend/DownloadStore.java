/*
 * Keeps song download records in one SQLite table, one row per song hash, and maps rows to
 * DownloadItem and back. Every read goes through one private query that fills items by column
 * position. save inserts a row or wholly replaces the row with the same hash, so the last save of
 * an item wins. SongDownloadManager calls it both from its callers' threads and from its worker
 * thread.
 */
package com.dorvatia.love.modul.liveroom.songfriend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The song downloads, kept in a small SQLite table keyed by the song hash.
 */
public class DownloadStore extends SQLiteOpenHelper {
    private static final String TABLE = "song_download";
    /**
     * This order fixes the cursor indexes read in query: hash is 0 and sing_time is 15. Reordering
     * the array means changing those indexes too.
     */
    private static final String[] COLUMNS = {"hash", "name", "singer", "display_name", "path", "url",
            "status", "progress", "size", "bit_rate", "duration", "song_id", "album_id", "multi_track",
            "mix_song_id", "sing_time"};

    public DownloadStore(Context context) {
        // SQLiteOpenHelper opens the file lazily, so the database and the table from onCreate are
        // created only on the first getReadableDatabase or getWritableDatabase call.
        super(context, "song_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (hash TEXT PRIMARY KEY, name TEXT, singer TEXT,"
                + " display_name TEXT, path TEXT, url TEXT, status INTEGER, progress INTEGER, size INTEGER,"
                + " bit_rate INTEGER, duration INTEGER, song_id INTEGER, album_id INTEGER,"
                + " multi_track INTEGER, mix_song_id INTEGER, sing_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadItem> queryAll() {
        return query(null, null);
    }

    /**
     * Returns null when no row has that hash. The primary key allows at most one match, so index 0
     * is the only possible result.
     */
    public DownloadItem query(String hash) {
        List<DownloadItem> items = query("hash = ?", new String[]{hash});
        return items.isEmpty() ? null : items.get(0);
    }

    private List<DownloadItem> query(String where, String[] args) {
        List<DownloadItem> items = new ArrayList<>();
        // A null where clause returns every row, which is how queryAll works.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem(c.getString(0));
                item.setName(c.getString(1));
                item.setSinger(c.getString(2));
                item.setDisplayName(c.getString(3));
                item.setPath(c.getString(4));
                item.setUrl(c.getString(5));
                item.setStatus(c.getInt(6));
                item.setProgress(c.getLong(7));
                item.setSize(c.getLong(8));
                item.setBitRate(c.getInt(9));
                item.setDuration(c.getInt(10));
                item.setSongId(c.getInt(11));
                item.setAlbumId(c.getInt(12));
                item.setMultiTrack(c.getInt(13));
                item.setMixSongId(c.getLong(14));
                item.setSingTime(c.getLong(15));
                items.add(item);
            }
        } finally {
            // Closed in finally, so an exception while reading rows still frees the cursor.
            c.close();
        }
        return items;
    }

    public void save(DownloadItem item) {
        ContentValues v = new ContentValues();
        v.put("hash", item.getHash());
        v.put("name", item.getName());
        v.put("singer", item.getSinger());
        v.put("display_name", item.getDisplayName());
        v.put("path", item.getPath());
        v.put("url", item.getUrl());
        v.put("status", item.getStatus());
        v.put("progress", item.getProgress());
        v.put("size", item.getSize());
        v.put("bit_rate", item.getBitRate());
        v.put("duration", item.getDuration());
        v.put("song_id", item.getSongId());
        v.put("album_id", item.getAlbumId());
        v.put("multi_track", item.getMultiTrack());
        v.put("mix_song_id", item.getMixSongId());
        v.put("sing_time", item.getSingTime());
        // CONFLICT_REPLACE turns an insert for an existing hash into a replacement of the whole
        // row. Every column is written from the item, including fields the caller never set, which
        // go in as zero or null.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String hash) {
        // Deleting a hash that has no row changes nothing.
        getWritableDatabase().delete(TABLE, "hash = ?", new String[]{hash});
    }
}
