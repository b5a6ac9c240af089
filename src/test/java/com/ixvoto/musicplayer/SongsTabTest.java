package com.ixvoto.musicplayer;

import android.support.v7.widget.RecyclerView;

import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.fragments.SongsFragment;
import com.ixvoto.musicplayer.models.Song;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SongsTabTest extends AppTestBase {

    @Test
    public void tapInSongsTabPlaysThatSong() {
        MainActivity activity = startMain();
        SongsFragment songs = waitForList(activity, SongsFragment.class, R.id.recyclerview);
        RecyclerView list = list(songs, R.id.recyclerview);
        tap(list, 2);
        waitUntil("playback", MusicPlayer::isPlaying);
        // Row 0 is an ad row, so the second song of the list (by title) is at row 2.
        assertEquals("Glass Houses", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.getQueue().length == 12);
    }
}
