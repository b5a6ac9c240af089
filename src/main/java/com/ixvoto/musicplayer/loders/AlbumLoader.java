package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Album;

import java.util.ArrayList;

/**
 * Reads albums from the media provider's album table.
 */
public class AlbumLoader {

    private static final String[] ALBUM_COLUMNS = new String[]{
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST
    };

    private static final String ALBUM_ORDER = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE";

    /**
     * Every album, sorted by title.
     */
    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbumsForCursor(makeAlbumCursor(context, null, null));
    }

    /**
     * The album with that id; an album with an empty title and artist when there is none.
     */
    public static Album getAlbum(Context context, long id) {
        ArrayList<Album> albums = getAlbumsForCursor(makeAlbumCursor(context,
                MediaStore.Audio.Albums._ID + " = ?", new String[]{String.valueOf(id)}));
        return albums.isEmpty() ? new Album(id, "", "") : albums.get(0);
    }

    /**
     * Albums whose title contains query, at most limit of them.
     */
    public static ArrayList<Album> getAlbums(Context context, String query, int limit) {
        ArrayList<Album> albums = getAlbumsForCursor(makeAlbumCursor(context,
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + query + "%"}));
        while (albums.size() > limit) {
            albums.remove(albums.size() - 1);
        }
        return albums;
    }

    private static Cursor makeAlbumCursor(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                ALBUM_COLUMNS, selection, selectionArgs, ALBUM_ORDER);
    }

    /**
     * Reads and closes the cursor; a null cursor gives an empty list.
     */
    private static ArrayList<Album> getAlbumsForCursor(Cursor cursor) {
        ArrayList<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return albums;
    }
}
