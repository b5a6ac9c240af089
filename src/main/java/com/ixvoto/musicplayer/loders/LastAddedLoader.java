package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs for the built-in "Recently Added" list: the songs added in the last four
 * weeks, newest first.
 */
public class LastAddedLoader {

    private static final long FOUR_WEEKS_SECONDS = 4L * 7 * 24 * 60 * 60;

    public static ArrayList<Song> getLastAddedSongs(Context context) {
        // date_added is in seconds.
        long cutoff = System.currentTimeMillis() / 1000 - FOUR_WEEKS_SECONDS;
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                MediaStore.Audio.Media.DATE_ADDED + " > ?", new String[]{String.valueOf(cutoff)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + SongLoader.TITLE_ORDER));
    }
}
