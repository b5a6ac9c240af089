package com.ixvoto.musicplayer.loders;

import android.content.Context;
import android.provider.MediaStore;

import com.ixvoto.musicplayer.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of a playlist stored in the media provider, in play order.
 */
public class PlaylistSongLoader {

    private static final String[] MEMBER_COLUMNS = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * The member songs of playlistId; each Song's id is the member's audio_id.
     */
    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistId) {
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MEMBER_COLUMNS, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER),
                MediaStore.Audio.Playlists.Members.AUDIO_ID);
    }
}
