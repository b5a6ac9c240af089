package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.ixvoto.musicplayer.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the songs for "Most Played" and "Recently Played" from the play history, which MusicPlayer
 * fills through recordPlay. The history (song id, play count, last played) lives in a small
 * SQLite database of the app.
 */
public class TopTracksLoader {

    /**
     * At most this many songs are in each list.
     */
    private static final int LIST_SIZE = 100;

    /**
     * Records one play of songId: its count goes up by one and it becomes the last played song.
     */
    public static void recordPlay(Context context, long songId) {
        PlayHistory.get(context).recordPlay(songId);
    }

    /**
     * The most played songs, most plays first, as a cursor of SongLoader's song columns.
     */
    public static Cursor getTopTrackCursor() {
        return makeHistoryCursor(MyApp.getAppContext(),
                PlayHistory.PLAY_COUNT + " DESC, " + PlayHistory.LAST_PLAYED + " DESC");
    }

    /**
     * The recently played songs, last played first, as a cursor of SongLoader's song columns.
     */
    public static Cursor getRecentCursor() {
        return getRecentCursor(MyApp.getAppContext());
    }

    public static Cursor getRecentCursor(Context context) {
        return makeHistoryCursor(context, PlayHistory.LAST_PLAYED + " DESC");
    }

    /**
     * Reads the history ids in the given order, looks the songs up in the media provider and
     * gives them in history order. Songs that have left the library are left out.
     */
    private static Cursor makeHistoryCursor(Context context, String orderBy) {
        MatrixCursor result = new MatrixCursor(SongLoader.SONG_COLUMNS);
        List<Long> ids = PlayHistory.get(context).songIds(orderBy, LIST_SIZE);
        if (ids.isEmpty()) {
            return result;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        selection.append(")");
        Cursor songs = SongLoader.makeSongCursor(context, selection.toString(), args, null);
        if (songs == null) {
            return result;
        }
        LongSparseArray<Object[]> rows = new LongSparseArray<>();
        try {
            while (songs.moveToNext()) {
                rows.put(songs.getLong(0), new Object[]{songs.getLong(0), songs.getString(1), songs.getString(2),
                        songs.getString(3), songs.getInt(4), songs.getInt(5), songs.getLong(6), songs.getLong(7)});
            }
        } finally {
            songs.close();
        }
        for (long id : ids) {
            Object[] row = rows.get(id);
            if (row != null) {
                result.addRow(row);
            }
        }
        return result;
    }

    /**
     * The play history database: one row per song that has been played.
     */
    static class PlayHistory extends SQLiteOpenHelper {
        static final String TABLE = "play_history";
        static final String SONG_ID = "song_id";
        static final String PLAY_COUNT = "play_count";
        static final String LAST_PLAYED = "last_played";

        private static PlayHistory sInstance;
        private final Context appContext;

        private PlayHistory(Context appContext) {
            super(appContext, "play_history.db", null, 1);
            this.appContext = appContext;
        }

        /**
         * One helper per application context.
         */
        static synchronized PlayHistory get(Context context) {
            Context appContext = context.getApplicationContext();
            if (sInstance == null || sInstance.appContext != appContext) {
                if (sInstance != null) {
                    sInstance.close();
                }
                sInstance = new PlayHistory(appContext);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + SONG_ID + " INTEGER PRIMARY KEY, "
                    + PLAY_COUNT + " INTEGER NOT NULL, " + LAST_PLAYED + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        /**
         * The last played time is kept strictly rising, so two plays within the same millisecond
         * still keep their order.
         */
        synchronized void recordPlay(long songId) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                long now = System.currentTimeMillis();
                Cursor latest = db.rawQuery("SELECT MAX(" + LAST_PLAYED + ") FROM " + TABLE, null);
                try {
                    if (latest.moveToFirst() && !latest.isNull(0)) {
                        now = Math.max(now, latest.getLong(0) + 1);
                    }
                } finally {
                    latest.close();
                }
                String[] args = new String[]{String.valueOf(songId), String.valueOf(now)};
                db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + SONG_ID + ", " + PLAY_COUNT + ", "
                        + LAST_PLAYED + ") VALUES (?, 0, ?)", args);
                db.execSQL("UPDATE " + TABLE + " SET " + PLAY_COUNT + " = " + PLAY_COUNT + " + 1, "
                        + LAST_PLAYED + " = ? WHERE " + SONG_ID + " = ?", new String[]{args[1], args[0]});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * The song ids of the history in the given order, at most limit of them.
         */
        List<Long> songIds(String orderBy, int limit) {
            List<Long> ids = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{SONG_ID}, null, null, null, null,
                    orderBy, String.valueOf(limit));
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
            return ids;
        }
    }
}
