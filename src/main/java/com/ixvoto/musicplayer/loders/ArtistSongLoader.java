package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of one artist, album by album in track order.
 */
public class ArtistSongLoader {

    /**
     * The songs of the artist artistId, read fresh on each call (empty when there are none).
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE, " + MediaStore.Audio.Media.TRACK));
    }
}
