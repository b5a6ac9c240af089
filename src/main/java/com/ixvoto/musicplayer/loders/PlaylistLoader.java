package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.MusicPlayer;
import com.ixvoto.musicplayer.models.Playlist;

import java.util.ArrayList;

/**
 * Lists the playlists for the Playlists tab: the built-in lists (when shown), then Favourites,
 * then the user's playlists stored in the media provider.
 */
public class PlaylistLoader {

    public static final String FAVOURITES = "Favourites";

    /**
     * When defaultIncluded, "Recently Added" (-1), "Recently Played" (-2) and "Most Played" (-3)
     * come first. Favourites is made in the media provider when it is missing.
     */
    public static ArrayList<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        if (defaultIncluded) {
            playlists.add(new Playlist(-1, "Recently Added"));
            playlists.add(new Playlist(-2, "Recently Played"));
            playlists.add(new Playlist(-3, "Most Played"));
        }
        ArrayList<Playlist> stored = getStoredPlaylists(context);
        Playlist favourites = null;
        for (Playlist playlist : stored) {
            if (FAVOURITES.equals(playlist.name)) {
                favourites = playlist;
                break;
            }
        }
        if (favourites == null) {
            favourites = new Playlist(MusicPlayer.createPlaylist(context, FAVOURITES), FAVOURITES);
        } else {
            stored.remove(favourites);
        }
        playlists.add(favourites);
        playlists.addAll(stored);
        return playlists;
    }

    /**
     * The playlists stored in the media provider, sorted by name.
     */
    private static ArrayList<Playlist> getStoredPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE");
        if (cursor == null) {
            return playlists;
        }
        try {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }
}
