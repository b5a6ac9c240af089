package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of one album, in track order.
 */
public class AlbumSongLoader {

    /**
     * The songs of the album albumId, a fresh list on each call (empty when it has none).
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + SongLoader.TITLE_ORDER));
    }
}
