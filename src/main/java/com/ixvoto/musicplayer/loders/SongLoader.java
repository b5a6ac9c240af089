package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads songs from the media provider. Only rows with is_music != 0 count as songs.
 */
public class SongLoader {

    /**
     * The song columns, in the order the song cursors of the loaders give them.
     */
    static final String[] SONG_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID
    };

    static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    /**
     * Case-insensitive title order.
     */
    static final String TITLE_ORDER = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";

    /**
     * Every song of the library, sorted by title.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null, TITLE_ORDER));
    }

    /**
     * Songs whose title contains query, at most limit of them, sorted by title.
     */
    public static ArrayList<Song> searchSongs(Context context, String query, int limit) {
        ArrayList<Song> songs = getSongsForCursor(makeSongCursor(context,
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + query + "%"}, TITLE_ORDER));
        while (songs.size() > limit) {
            songs.remove(songs.size() - 1);
        }
        return songs;
    }

    /**
     * Reads every row of a song cursor (the columns of SONG_COLUMNS, looked up by name) and closes
     * it. A null cursor gives an empty list.
     */
    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        return getSongsForCursor(cursor, MediaStore.Audio.Media._ID);
    }

    /**
     * As getSongsForCursor(Cursor), with the song id read from idColumn (a playlist member cursor
     * keeps it in audio_id).
     */
    static ArrayList<Song> getSongsForCursor(Cursor cursor, String idColumn) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        try {
            int id = cursor.getColumnIndexOrThrow(idColumn);
            int title = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int album = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int track = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
            int artistId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
            int albumId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(id), cursor.getLong(albumId), cursor.getLong(artistId),
                        cursor.getString(title), cursor.getString(artist), cursor.getString(album),
                        cursor.getInt(duration), cursor.getInt(track)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Queries the songs (is_music != 0) that also match selection, if one is given.
     */
    static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String where = IS_MUSIC;
        if (selection != null) {
            where = where + " AND (" + selection + ")";
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, where, selectionArgs, sortOrder);
    }
}
