// Stand-in for Android's media provider (authority "media", the provider behind MediaStore) on the
// Robolectric host, where it does not exist. SQLite-backed; answers the MediaStore audio, album,
// artist, playlist and playlist-member URIs with the real column names.
package com.ixvoto.musicplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * The media library of the device: songs in table {@code audio}, playlists and their members, and
 * the albums and artists derived from the songs by views. Projection, selection, selection
 * arguments and sort order go to SQLite as given. Registered by {@link HostStandIns#install}.
 */
public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int ALBUMS = 2;
    private static final int ARTISTS = 3;
    private static final int PLAYLISTS = 4;
    private static final int MEMBERS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
    }

    private Helper helper;

    /**
     * The database, kept in the app's databases folder so that every provider made in one run
     * sees the same library.
     */
    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                    + " duration INTEGER, track INTEGER, _data TEXT, _display_name TEXT,"
                    + " composer TEXT, _size INTEGER, mime_type TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                    + " is_music INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                    + " date_modified INTEGER DEFAULT (strftime('%s','now')))");
            db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL,"
                    + " play_order INTEGER NOT NULL DEFAULT 0)");
            // A song or a playlist that goes takes its member rows with it.
            db.execSQL("CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
            db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
            db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, artist FROM audio"
                    + " WHERE is_music != 0 GROUP BY album_id");
            db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
            db.execSQL("CREATE VIEW audio_playlists_members AS SELECT m._id AS _id, m.audio_id,"
                    + " m.playlist_id, m.play_order, a.title, a.artist, a.artist_id, a.album,"
                    + " a.album_id, a.duration, a.track"
                    + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only one version exists.
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /**
     * The table or view a URI reads or writes, and the row restriction its path carries (a
     * playlist) as a selection with one argument, or null.
     */
    private static final class Target {
        final String table;
        final String where;
        final String arg;

        Target(String table, String where, String arg) {
            this.table = table;
            this.where = where;
            this.arg = arg;
        }

        String selection(String selection) {
            return DatabaseUtils.concatenateWhere(where, selection);
        }

        String[] args(String[] selectionArgs) {
            if (arg == null) {
                return selectionArgs;
            }
            return selectionArgs == null ? new String[]{arg}
                    : DatabaseUtils.appendSelectionArgs(new String[]{arg}, selectionArgs);
        }
    }

    private static Target target(Uri uri, boolean forWrite) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new Target("audio", null, null);
            case ALBUMS:
                return new Target("album_info", null, null);
            case ARTISTS:
                return new Target("artist_info", null, null);
            case PLAYLISTS:
                return new Target("playlists", null, null);
            case MEMBERS:
                return new Target(forWrite ? "audio_playlists_map" : "audio_playlists_members",
                        "playlist_id = ?", uri.getPathSegments().get(3));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = target(uri, false);
        Cursor cursor = helper.getReadableDatabase().query(t.table, projection,
                t.selection(selection), t.args(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Nothing asks the library for a URI's type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        String table;
        if (match == AUDIO) {
            table = "audio";
            // As the media scanner does: one id per artist name and per album name.
            row.put("artist_id", idFor(db, "artist_id", "artist", row.getAsString("artist")));
            row.put("album_id", idFor(db, "album_id", "album", row.getAsString("album")));
        } else if (match == PLAYLISTS) {
            table = "playlists";
        } else if (match == MEMBERS) {
            table = "audio_playlists_map";
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        long id = db.insert(table, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The id already given to this name in the audio table, or the next free one.
     */
    private static long idFor(SQLiteDatabase db, String idColumn, String nameColumn, String name) {
        Cursor c = db.query("audio", new String[]{idColumn}, nameColumn + " IS ?",
                new String[]{name}, null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db,
                "SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != PLAYLISTS) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        Target t = target(uri, true);
        int count = helper.getWritableDatabase().update(t.table, values, t.selection(selection),
                t.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != PLAYLISTS && match != MEMBERS) {
            throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        Target t = target(uri, true);
        int count = helper.getWritableDatabase().delete(t.table, t.selection(selection),
                t.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * The only files opened through this provider are album art
     * (content://media/external/audio/albumart/&lt;albumId&gt;). The library holds no pictures, so
     * each is missing, as for an album whose files carry no art.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No album art for " + uri);
    }
}
