package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

/**
 * Reads the songs of one artist, album by album in track order.
 */
public class ArtistSongLoader {

    /**
     * The songs of the artist artistId, read fresh on each call (empty when there are none). With
     * the short-clip filter on, songs of 20000 ms or less are left out, as on the album screen.
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        ArrayList<Song> songs = SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE, " + MediaStore.Audio.Media.TRACK));
        if (PreferencesUtility.getInstance(context).getShortCLipFilter()) {
            for (int i = songs.size() - 1; i >= 0; i--) {
                if (songs.get(i).duration <= 20000) {
                    songs.remove(i);
                }
            }
        }
        return songs;
    }
}
