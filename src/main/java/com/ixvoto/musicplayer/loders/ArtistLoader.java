package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Artist;

import java.util.ArrayList;

/**
 * Reads artists, with their album and song counts, from the media provider's artist table.
 */
public class ArtistLoader {

    private static final String[] ARTIST_COLUMNS = new String[]{
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };

    private static final String ARTIST_ORDER = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE";

    /**
     * Every artist, sorted by name.
     */
    public static ArrayList<Artist> getAllArtists(Context context) {
        return getArtistsForCursor(makeArtistCursor(context, null, null));
    }

    /**
     * The artist with that id; an artist with an empty name and no songs when there is none.
     */
    public static Artist getArtist(Context context, long id) {
        ArrayList<Artist> artists = getArtistsForCursor(makeArtistCursor(context,
                MediaStore.Audio.Artists._ID + " = ?", new String[]{String.valueOf(id)}));
        return artists.isEmpty() ? new Artist(id, "", 0, 0) : artists.get(0);
    }

    /**
     * Artists whose name contains query, at most limit of them.
     */
    public static ArrayList<Artist> getArtists(Context context, String query, int limit) {
        ArrayList<Artist> artists = getArtistsForCursor(makeArtistCursor(context,
                MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + query + "%"}));
        while (artists.size() > limit) {
            artists.remove(artists.size() - 1);
        }
        return artists;
    }

    private static Cursor makeArtistCursor(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                ARTIST_COLUMNS, selection, selectionArgs, ARTIST_ORDER);
    }

    /**
     * Reads and closes the cursor; a null cursor gives an empty list.
     */
    private static ArrayList<Artist> getArtistsForCursor(Cursor cursor) {
        ArrayList<Artist> artists = new ArrayList<>();
        if (cursor == null) {
            return artists;
        }
        try {
            while (cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return artists;
    }
}
