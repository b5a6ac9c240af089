package com.ixvoto.musicplayer;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvoto.musicplayer.activities.MainActivity;
import com.ixvoto.musicplayer.fragments.AlbumDetailFragment;
import com.ixvoto.musicplayer.fragments.ArtistMusicFragment;
import com.ixvoto.musicplayer.fragments.FolderDetailFragment;
import com.ixvoto.musicplayer.fragments.MainFragment;
import com.ixvoto.musicplayer.fragments.PlaylistDetailFragment;
import com.ixvoto.musicplayer.fragments.SelectSongFragment;
import com.ixvoto.musicplayer.loders.PlaylistLoader;
import com.ixvoto.musicplayer.loders.PlaylistSongLoader;
import com.ixvoto.musicplayer.models.Playlist;
import com.ixvoto.musicplayer.models.Song;
import com.ixvoto.musicplayer.utils.MyUtil;
import com.ixvoto.musicplayer.utils.NavigationUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens (jobs 10 to 14): album, artist, folder, playlist and Add songs. Song ids
 * follow the library file: Tidewater 1-3, Lanterns 4-6, Glass Houses 7-9, Winter Suite 10-12.
 */
public class DetailScreensTest extends AppTestBase {

    /**
     * Job 10: navigate_album + album_id lists the album's songs in track order; a tap plays the
     * tapped song with the album as the queue.
     */
    @Test
    public void albumListsItsSongsAndTapPlaysFromThere() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)
                .setAction("navigate_album").putExtra("album_id", 4L));
        RecyclerView list = list(waitForList(activity, AlbumDetailFragment.class, R.id.recyclerview),
                R.id.recyclerview);
        assertEquals(Arrays.asList("I. First Snow", "II. Frozen River", "III. Thaw"), titles(list, 0));
        assertPlays(list, 1, "II. Frozen River", 10, 11, 12);
    }

    /**
     * Job 10, Up on the album screen opened the way the Albums tab opens it: in selection mode
     * (long press) Up only leaves selection mode; a second Up leaves the screen for the library.
     */
    @Test
    public void albumUpLeavesSelectionModeThenTheScreen() throws Exception {
        com.ixvoto.musicplayer.utils.PreferencesUtility.getInstance(app).setShortClipFilter(true);
        MainActivity activity = startMain();
        NavigationUtils.navigateToAlbum(activity, 3, null, false);
        idle(300);
        AlbumDetailFragment album = waitForList(activity, AlbumDetailFragment.class, R.id.recyclerview);
        assertEquals(Arrays.asList("Glass Houses", "Neon Orchard"), titles(list(album, R.id.recyclerview), 0));
        assertPlays(list(album, R.id.recyclerview), 0, "Glass Houses", 8, 9);
        longPress(list(album, R.id.recyclerview), 0);
        View footer = album.getView().findViewById(R.id.linear_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("1 Selected", AlbumDetailFragment.toolbar.getTitle().toString());

        up(album);
        assertEquals(View.GONE, footer.getVisibility());
        assertSame(album, find(activity, AlbumDetailFragment.class));

        up(album);
        assertNull(find(activity, AlbumDetailFragment.class));
        assertNotNull(find(activity, MainFragment.class));
    }

    /**
     * Job 11: navigate_artist + artist_id lists the artist's songs; a tap plays from there.
     */
    @Test
    public void artistListsItsSongsAndTapPlaysFromThere() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)
                .setAction("navigate_artist").putExtra("artist_id", 2L));
        RecyclerView list = list(waitForList(activity, ArtistMusicFragment.class, R.id.recycler_view_songs),
                R.id.recycler_view_songs);
        assertEquals(Arrays.asList("Intro (Glass)", "Glass Houses", "Neon Orchard"), titles(list, 0));
        assertPlays(list, 2, "Neon Orchard", 7, 8, 9);
    }

    /**
     * Job 12: the folder screen (opened as the Folders tab opens it) lists that folder's songs
     * after its ad row; a tap plays from there, the ad row left out of the queue; Up (the mended
     * slip: it threw a ClassCastException and did nothing) goes back to the library.
     */
    @Test
    public void folderListsItsSongsTapPlaysAndUpGoesBack() throws Exception {
        MainActivity activity = startMain();
        NavigationUtils.navigateToFolder(activity, "/storage/emulated/0/Music/Mira Solano");
        idle(300);
        FolderDetailFragment folder = waitForList(activity, FolderDetailFragment.class, R.id.recyclerview);
        RecyclerView list = list(folder, R.id.recyclerview);
        assertEquals(Arrays.asList("Intro (Glass)", "Glass Houses", "Neon Orchard"), titles(list, 1));
        assertPlays(list, 2, "Glass Houses", 7, 8, 9);

        up(folder);
        assertNull(find(activity, FolderDetailFragment.class));
        assertNotNull(find(activity, MainFragment.class));
    }

    /**
     * Job 12, menu Refresh: the rows are rebuilt as the first load builds them, every song after
     * the ad row.
     */
    @Test
    public void folderRefreshKeepsEverySongAfterTheAdRow() throws Exception {
        MainActivity activity = startMain();
        NavigationUtils.navigateToFolder(activity, "/storage/emulated/0/Music/Mira Solano");
        idle(300);
        RecyclerView list = list(waitForList(activity, FolderDetailFragment.class, R.id.recyclerview), R.id.recyclerview);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idle(300);
        assertEquals(Arrays.asList("Intro (Glass)", "Glass Houses", "Neon Orchard"), titles(list, 1));
    }

    /**
     * Job 13: a user playlist lists its songs in play order after the ad row; a tap plays from
     * there with the playlist as the queue.
     */
    @Test
    public void playlistListsItsSongsAndTapPlaysFromThere() {
        MainActivity activity = startMain();
        long id = playlist("Road Trip", 5, 2, 9);
        openPlaylist(activity, "navigate_playlist", "Road Trip", id);
        RecyclerView list = list(waitForList(activity, PlaylistDetailFragment.class, R.id.recyclerview),
                R.id.recyclerview);
        assertEquals(Arrays.asList("Slow Tide Return", "Tidewater", "Neon Orchard"), titles(list, 1));
        assertPlays(list, 2, "Tidewater", 5, 2, 9);
    }

    /**
     * Job 13 rules: the footer's Remove takes the ticked songs out of the playlist and leaves
     * selection mode; Rename renames it in the provider and the toolbar; a built-in list refuses
     * Rename.
     */
    @Test
    public void playlistRemoveRenameAndBuiltInRefusal() {
        MainActivity activity = startMain();
        long id = playlist("Road Trip", 5, 2, 9);
        openPlaylist(activity, "navigate_playlist", "Road Trip", id);
        PlaylistDetailFragment detail = waitForList(activity, PlaylistDetailFragment.class, R.id.recyclerview);
        final RecyclerView list = list(detail, R.id.recyclerview);
        longPress(list, 1);
        tap(list, 3);
        assertEquals("2 Selected", PlaylistDetailFragment.toolbar.getTitle().toString());
        detail.getView().findViewById(R.id.linear_delete).performClick();
        waitUntil("the reload", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(2L), ids(PlaylistSongLoader.getSongsInPlaylist(app, id)));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.linear_footer).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_rename);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Night Drive");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(200);
        assertEquals("Night Drive", PlaylistDetailFragment.toolbar.getTitle().toString());
        assertEquals("Night Drive", nameOf(id));

        openPlaylist(activity, "navigate_playlist_lastadded", "Recently Added", -1);
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        assertEquals("Can't rename default playlist..", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Jobs 13 and 14, and the mended slip: an empty playlist shows the empty view; Add songs
     * opens the song picker, where select-all ticks every song and a tap on a row unticks it;
     * Add puts the ticked songs in the playlist and goes back, where the list shows again in
     * place of the empty view.
     */
    @Test
    public void addSongsToAnEmptyPlaylistShowsTheListAgain() {
        MainActivity activity = startMain();
        long id = MusicPlayer.createPlaylist(app, "Road Trip");
        final PlaylistDetailFragment detail = openPlaylist(activity, "navigate_playlist", "Road Trip", id);
        final View main = detail.getView().findViewById(R.id.relative_main);
        final View empty = detail.getView().findViewById(R.id.linear_empty_list);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.popup_song_add);
        idle(300);
        SelectSongFragment picker = waitForList(activity, SelectSongFragment.class, R.id.recyclerview);
        SelectSongFragment.chk_box_select_all.performClick();
        idle(100);
        assertEquals("12 Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
        RecyclerView songs = list(picker, R.id.recyclerview);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_main).performClick();
        assertEquals("11 Selected", SelectSongFragment.txt_toolbar_title.getText().toString());
        assertFalse(SelectSongFragment.chk_box_select_all.isChecked());
        picker.getView().findViewById(R.id.btn_add_songs).performClick();
        idle(300);

        List<Long> added = ids(PlaylistSongLoader.getSongsInPlaylist(app, id));
        assertEquals(11, added.size());
        assertFalse("the unticked first song by title, Crossing at Dawn", added.contains(6L));
        assertSame(detail, find(activity, PlaylistDetailFragment.class));
        waitUntil("the list again", () -> main.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(13, list(detail, R.id.recyclerview).getAdapter().getItemCount());
    }

    /**
     * Taps the row, waits for playback and checks the playing song and the queue.
     */
    private static void assertPlays(RecyclerView list, int row, String title, long... queue) {
        tap(list, row);
        waitUntil("playback", MusicPlayer::isPlaying);
        assertEquals(title, MusicPlayer.getTrackName());
        assertArrayEquals(queue, MusicPlayer.getQueue());
    }

    /**
     * The song titles the list shows, from row first on.
     */
    private static List<String> titles(RecyclerView list, int first) {
        List<String> titles = new ArrayList<>();
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The toolbar's Up as the screen's menu receives it.
     */
    private static void up(Fragment screen) {
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) screen.getView().findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        idle(300);
    }

    private long playlist(String name, long... songs) {
        long id = MusicPlayer.createPlaylist(app, name);
        MusicPlayer.addToPlaylist(app, songs, id);
        return id;
    }

    /**
     * Opens the playlist the way the Playlists tab does and waits for its screen.
     */
    private static PlaylistDetailFragment openPlaylist(MainActivity activity, String action, String name, long id) {
        NavigationUtils.navigateToPlaylistDetail(activity, action, -1, name, 0, id, null);
        waitUntil("the playlist screen", () -> find(activity, PlaylistDetailFragment.class) != null);
        idle(300);
        return find(activity, PlaylistDetailFragment.class);
    }

    private static List<Long> ids(List<Song> songs) {
        List<Long> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.id);
        }
        return ids;
    }

    private String nameOf(long id) {
        for (Playlist playlist : PlaylistLoader.getPlaylists(app, false)) {
            if (playlist.id == id) {
                return playlist.name;
            }
        }
        return null;
    }

    /**
     * Job 12 for a user without ads: the folder has no ad row, and a tap on the first row plays
     * the first song with every song of the folder queued.
     */
    @Test
    public void folderWithoutAdsPlaysTheTappedFirstRow() throws Exception {
        MainActivity activity = startMain();
        MyUtil.isFreeAdd = true;
        NavigationUtils.navigateToFolder(activity, "/storage/emulated/0/Music/Mira Solano");
        idle(300);
        RecyclerView list = list(waitForList(activity, FolderDetailFragment.class, R.id.recyclerview), R.id.recyclerview);
        assertPlays(list, 0, "Intro (Glass)", 7, 8, 9);
    }

    /**
     * Job 10, menu Refresh after a song left the album, then Delete of a selected song: the rows
     * and a tap follow the songs now in it.
     */
    @Test
    public void albumRefreshAndDeleteFollowTheSongsNowInIt() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)
                .setAction("navigate_album").putExtra("album_id", 4L));
        AlbumDetailFragment album = waitForList(activity, AlbumDetailFragment.class, R.id.recyclerview);
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = 10", null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idle(300);
        assertEquals(Arrays.asList("II. Frozen River", "III. Thaw"), titles(list(album, R.id.recyclerview), 0));
        assertPlays(list(album, R.id.recyclerview), 0, "II. Frozen River", 11, 12);
        longPress(list(album, R.id.recyclerview), 0);
        album.getView().findViewById(R.id.linear_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
        assertEquals(Arrays.asList("III. Thaw"), titles(list(album, R.id.recyclerview), 0));
    }
}
