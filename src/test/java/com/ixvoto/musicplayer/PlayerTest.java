package com.ixvoto.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.activities.NowPlayingActivity;
import com.ixvoto.musicplayer.activities.SettingsActivity;
import com.ixvoto.musicplayer.activities.SongDetailActivity;
import com.ixvoto.musicplayer.loders.AlbumLoader;
import com.ixvoto.musicplayer.loders.ArtistLoader;
import com.ixvoto.musicplayer.loders.SongLoader;
import com.ixvoto.musicplayer.loders.TopTracksLoader;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.subfragments.QuickControlsFragment;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.PreferencesUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screens (mini player, Now Playing, song details) and the playback engine's rules.
 * Library ids: 7 "Intro (Glass)" (15 s), 8 "Glass Houses", 9 "Neon Orchard" (3:44), all by
 * Mira Solano on the album "Glass Houses"; 10 "I. First Snow" (flac, 5:12).
 */
public class PlayerTest extends AppTestBase {

    /**
     * Plays the rows (0 marks an ad row) from the tapped row, as the song lists do.
     */
    private void play(int tapped, long... rows) {
        MusicPlayer.playAll(app, rows, tapped, -1, MyUtil.IdType.NA, false);
        idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Job 15: the mini player shows the playing song, its button pauses and resumes, and a tap on
     * the bar opens Now Playing.
     */
    @Test
    public void miniPlayerShowsSongTogglesAndOpensNowPlaying() {
        final MainActivity activity = startMain();
        waitUntil("the mini player", () -> find(activity, QuickControlsFragment.class) != null);
        play(1, 0, 9, 8);
        View bar = find(activity, QuickControlsFragment.class).getView();
        assertEquals("Neon Orchard", text(activity, R.id.qc_song_title));
        assertEquals("Mira Solano", text(activity, R.id.qc_song_artist));
        click(activity, R.id.qc_play_pause);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("Play", text(activity, R.id.qc_play_pause));
        click(activity, R.id.qc_play_pause);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(9, MusicPlayer.getCurrentAudioId());
        bar.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Job 16: Now Playing shows the song and its times, its buttons and seek bar drive the player,
     * and it leads to the song's album, artist and details.
     */
    @Test
    public void nowPlayingShowsSongAndDrivesPlayer() {
        play(1, 0, 9, 8);
        Activity screen = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        idle(600);
        assertEquals("Neon Orchard", text(screen, R.id.fp_song_title));
        assertEquals("Mira Solano", text(screen, R.id.fp_song_artist));
        assertEquals("3:44", text(screen, R.id.fp_total));
        click(screen, R.id.fp_play_pause);
        assertFalse(MusicPlayer.isPlaying());
        click(screen, R.id.fp_play_pause);
        assertTrue(MusicPlayer.isPlaying());
        click(screen, R.id.fp_next);
        assertEquals("Glass Houses", text(screen, R.id.fp_song_title));
        click(screen, R.id.fp_previous);
        assertEquals(9, MusicPlayer.getCurrentAudioId());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.fp_seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertEquals("1:00", text(screen, R.id.fp_elapsed));
        idle(100);
        assertTrue(MusicPlayer.position() >= 60000 && MusicPlayer.position() < 61000);

        MyApp.isBack = false;
        click(screen, R.id.fp_go_album);
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals("navigate_album", album.getAction());
        assertEquals(AlbumLoader.getAlbums(app, "Glass Houses", 1).get(0).id, album.getLongExtra("album_id", -1));
        assertTrue(MyApp.isBack);
        click(screen, R.id.fp_go_artist);
        Intent artist = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("navigate_artist", artist.getAction());
        assertEquals(ArtistLoader.getArtists(app, "Mira", 1).get(0).id, artist.getLongExtra("artist_id", -1));
        click(screen, R.id.fp_details);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(9, details.getLongExtra("audioId", -1));
    }

    /**
     * Job 17: the details screen shows the stored title, album, artist, duration, genre, format,
     * path and size of the song it is given.
     */
    @Test
    public void songDetailsShowTheSongsTags() {
        Intent intent = new Intent(app, SongDetailActivity.class).putExtra("audioId", 10L);
        Activity screen = Robolectric.buildActivity(SongDetailActivity.class, intent).setup().get();
        assertEquals("I. First Snow", text(screen, R.id.txt_song_name));
        assertEquals("Winter Suite", text(screen, R.id.txt_album_name));
        assertEquals("Northwind Quartet", text(screen, R.id.txt_artist));
        assertEquals("5:12", text(screen, R.id.txt_duration));
        assertEquals("Classical", text(screen, R.id.txt_genere_name));
        assertEquals("audio/flac", text(screen, R.id.txt_format));
        assertEquals("/storage/emulated/0/Music/Classical/01 I. First Snow.flac", text(screen, R.id.txt_location));
        assertEquals(String.format("%.02f", 34324096 / 1048576f) + " MB", text(screen, R.id.txt_size));
    }

    /**
     * Job 18: a list plays in order; at the end of a song the next one starts.
     */
    @Test
    public void queuePlaysInOrderAndGoesOn() {
        play(1, 0, 7, 8);
        assertEquals("Intro (Glass)", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
        idle(15000 + 200);
        assertEquals("Glass Houses", MusicPlayer.getTrackName());
        assertTrue(MusicPlayer.isPlaying());
    }

    /**
     * Job 18 rules, the queue: ad rows are dropped and the tapped song starts; a tapped ad row
     * starts the next song; previous goes back (restarts at the first entry); next stops at the
     * end of the queue, and the last song's end stops playback without wrapping.
     */
    @Test
    public void queueSkipsAdRowsAndStopsAtItsEnd() {
        long[] rows = {0, 7, 8, 9, 1, 2, 3, 4, 5, 6, 0, 10};
        play(2, rows);
        assertArrayEquals(new long[]{7, 8, 9, 1, 2, 3, 4, 5, 6, 10}, MusicPlayer.getQueue());
        assertEquals(8, MusicPlayer.getCurrentAudioId());
        MusicPlayer.previous();
        MusicPlayer.previous();
        assertEquals(7, MusicPlayer.getCurrentAudioId());
        MusicPlayer.next();
        assertEquals(8, MusicPlayer.getCurrentAudioId());
        play(10, rows);
        assertEquals(10, MusicPlayer.getCurrentAudioId());
        MusicPlayer.next();
        assertEquals(10, MusicPlayer.getCurrentAudioId());

        play(2, 0, 8, 7);
        idle(15000 + 200);
        assertEquals(7, MusicPlayer.getCurrentAudioId());
        assertFalse(MusicPlayer.isPlaying());
    }

    /**
     * Job 18 rules, play history: each start of a song counts once (a resume does not), and
     * "Most Played" and "Recently Played" list the songs by count and by last play.
     */
    @Test
    public void playsFeedMostAndRecentlyPlayed() {
        for (long id : new long[]{8, 10, 8, 8, 10, 9}) {
            play(0, id);
        }
        for (int i = 0; i < 4; i++) {
            MusicPlayer.playOrPause();
        }
        assertArrayEquals(new long[]{8, 10, 9}, ids(TopTracksLoader.getTopTrackCursor()));
        assertArrayEquals(new long[]{9, 10, 8}, ids(TopTracksLoader.getRecentCursor()));
    }

    private static long[] ids(android.database.Cursor cursor) {
        List<Song> songs = SongLoader.getSongsForCursor(cursor);
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /**
     * Records the playback parameters the player is given (Robolectric's MediaPlayer ignores them).
     * MusicPlayer keeps its one player in a static field, made under whichever shadow was current,
     * so the test using this names a package of its own in instrumentedPackages: that gives it a
     * Robolectric sandbox of its own, where MusicPlayer's player is made with this shadow.
     */
    @Implements(MediaPlayer.class)
    public static class RecordingMediaPlayer extends ShadowMediaPlayer {
        static final List<PlaybackParams> PARAMS = new ArrayList<>();

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            PARAMS.add(params);
        }
    }

    /**
     * Job 18 rules, speed: the Settings speed row (5 = 1.5x) is the rate the song plays at.
     */
    @Test
    @Config(shadows = RecordingMediaPlayer.class, instrumentedPackages = "com.ixvoto.musicplayer.speed")
    public void settingsSpeedIsApplied() {
        PreferencesUtility.getInstance(app).setSpeed(5);
        play(0, 8);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(1.5f, RecordingMediaPlayer.PARAMS.get(RecordingMediaPlayer.PARAMS.size() - 1).getSpeed(), 0.001f);
    }

    /**
     * Job 18 rules, auto-quit: switched off in Settings, the pending quit is cancelled; a time
     * chosen while a song plays counts from then, and when it runs out playback stops and the
     * app closes.
     */
    @Test
    public void autoQuitCountsFromTheChoiceAndOffCancelsIt() {
        MainActivity activity = startMain();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.switch_quit_app);
        click(settings, R.id.linear_quit_1); // 5 min
        play(1, 0, 10, 11, 12); // 5:12, 4:47, 4:25
        click(settings, R.id.switch_quit_app);
        idle(301000);
        assertTrue(MusicPlayer.isPlaying());
        assertFalse(activity.isFinishing());

        click(settings, R.id.switch_quit_app);
        click(settings, R.id.linear_quit_1);
        idle(301000);
        assertFalse(MusicPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 17: the details screen asks for the cover of its own song's album, not of the song that
     * plays.
     */
    @Test
    public void songDetailsLoadTheirOwnAlbumsCover() throws Exception {
        play(0, 8);
        Intent intent = new Intent(app, SongDetailActivity.class).putExtra("audioId", 10L);
        Activity screen = Robolectric.buildActivity(SongDetailActivity.class, intent).setup().get();
        Object request = screen.findViewById(R.id.img_song).getTag();  // Glide's request for the cover
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(MyUtil.getAlbumArtUri(AlbumLoader.getAlbums(app, "Winter Suite", 1).get(0).id).toString(),
                model.get(request));
    }
}
